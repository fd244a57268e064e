package nl.briberio.nativeh96;

/**
 * Each mode from 0 to 14 calls one NativeTvActivity action. Any other value, including negative
 * ones, runs checkUpdateSources. Changing a number moves every caller that passes it.
 */
public final class ActivityIndexRunnable implements Runnable {
    public final int mode; public final NativeTvActivity activity;
    public ActivityIndexRunnable(NativeTvActivity activity,int mode){this.mode=mode;this.activity=activity;}
    @Override public final void run(){switch(mode){case 14:NativeTvActivity.showOverlayMenu(activity);break;case 13:NativeTvActivity.invokeFocusGrid(activity);break;case 12:NativeTvActivity.showHomeScreen(activity);break;case 11:NativeTvActivity.startVoiceSearchAction(activity);break;case 10:NativeTvActivity.showHomeCallback(activity);break;case 9:NativeTvActivity.forwardNavigationOverlayTap(activity);break;case 8:NativeTvActivity.refreshHomeRows(activity);break;case 7:NativeTvActivity.buildNavigationOverlayCallback(activity);break;case 6:NativeTvActivity.runNavigationOverlayAction(activity);break;case 5:NativeTvActivity.openRadioCatalog(activity);break;case 4:NativeTvActivity.invokeShowFavorites(activity);break;case 3:NativeTvActivity.forwardNavigationOverlayAction(activity);break;case 2:NativeTvActivity.runSavePreferences(activity);break;case 1:NativeTvActivity.pollActivationFrom(activity);break;case 0:NativeTvActivity.invokeShowSettings(activity);break;default:NativeTvActivity.checkUpdateSources(activity);break;}}
}
