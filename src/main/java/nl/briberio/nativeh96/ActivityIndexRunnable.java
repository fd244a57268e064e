/*
 * Runs one of sixteen static NativeTvActivity actions on the given activity, chosen by an integer
 * mode fixed at construction, so a single Runnable class can be posted for many different actions.
 */
package nl.briberio.nativeh96;

public final class ActivityIndexRunnable implements Runnable {
    public final int mode; public final NativeTvActivity activity;
    public ActivityIndexRunnable(NativeTvActivity activity,int mode){this.mode=mode;this.activity=activity;}
    /**
     * Modes 0 to 14 each map to one action; any other value, negative ones included, falls through
     * to checkUpdateSources.
     */
    @Override public final void run(){switch(mode){case 14:NativeTvActivity.toggleMenu(activity);break;case 13:NativeTvActivity.restoreFocus(activity);break;case 12:NativeTvActivity.showHomeScreen(activity);break;case 11:NativeTvActivity.startVoiceSearchAction(activity);break;case 10:NativeTvActivity.goHome(activity);break;case 9:NativeTvActivity.closeMenuOnTap(activity);break;case 8:NativeTvActivity.refreshHomeRows(activity);break;case 7:NativeTvActivity.openMenu(activity);break;case 6:NativeTvActivity.showSearchDialog(activity);break;case 5:NativeTvActivity.openRadioCatalog(activity);break;case 4:NativeTvActivity.showFavorites(activity);break;case 3:NativeTvActivity.goBack(activity);break;case 2:NativeTvActivity.runSavePreferences(activity);break;case 1:NativeTvActivity.pollActivationFrom(activity);break;case 0:NativeTvActivity.showSettings(activity);break;default:NativeTvActivity.checkUpdateSources(activity);break;}}
}
