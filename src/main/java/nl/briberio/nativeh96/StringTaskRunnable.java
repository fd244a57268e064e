/*
 * Defers one of four NativeTvActivity actions that each take two strings, chosen by mode; modes 0
 * to 2 are explicit and any other value runs runSelectedAction.
 */
package nl.briberio.nativeh96;

public final class StringTaskRunnable implements Runnable {
    public final int mode;
    public final NativeTvActivity activity;
    public final String first,second;
    public StringTaskRunnable(NativeTvActivity activity,String first,String second,int mode){this.mode=mode;this.activity=activity;this.first=first;this.second=second;}
    @Override public final void run(){switch(mode){case 0:NativeTvActivity.loadSelectionNow(activity,first,second);break;case 1:NativeTvActivity.loadListItems(activity,first,second);break;case 2:NativeTvActivity.invokeRefreshCatalogNow(activity,first,second);break;default:NativeTvActivity.runSelectedAction(activity,first,second);break;}}
}
