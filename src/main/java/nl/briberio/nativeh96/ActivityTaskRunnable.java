/*
 * Defers one of two NativeTvActivity item actions, passing along a title, subtitle, index and icon
 * captured at construction.
 */
package nl.briberio.nativeh96;

public final class ActivityTaskRunnable implements Runnable {
    public final NativeTvActivity activity; public final String title, subtitle, icon; public final int index, mode;
    /**
     * The two constructors differ only in whether index or icon comes fourth: this order sets mode
     * 1 (showItemsNow), the other sets mode 0 (runItemAction).
     */
    public ActivityTaskRunnable(NativeTvActivity activity,String title,String subtitle,int index,String icon){mode=1;this.activity=activity;this.title=title;this.subtitle=subtitle;this.index=index;this.icon=icon;}
    public ActivityTaskRunnable(NativeTvActivity activity,String title,String subtitle,String icon,int index){mode=0;this.activity=activity;this.title=title;this.subtitle=subtitle;this.icon=icon;this.index=index;}
    @Override public final void run(){if(mode==0){NativeTvActivity.runItemAction(activity,title,subtitle,index,icon);} else {NativeTvActivity.showItemsNow(activity,title,subtitle,index,icon);}}
}
