/*
 * Holds three untyped values for a later call to one of three NativeTvActivity static handlers,
 * picked by mode when run executes.
 */
package nl.briberio.nativeh96;

import java.io.Serializable;

import org.json.JSONObject;

public final class DeferredTvCall implements Runnable {
    public final Serializable first;
    public final Object second;
    public final Object third;
    public final NativeTvActivity activity;
    /**
     * Mode 1 needs first and third to be Strings and second a JSONObject. Mode 0 needs an
     * Exception or null, then a JSONObject, then a NativeItem in third. Any other mode needs three
     * Strings. A wrong type fails with ClassCastException only when run is reached.
     */
    public final int mode;

    public DeferredTvCall(NativeTvActivity activity, Serializable first, Object second, Object third, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 1: {
                NativeTvActivity.invokeStartCatalogRefreshResult(this.activity, (String)this.first, (JSONObject)this.second, (String)this.third);
                break;
            }
            case 0: {
                NativeTvActivity.onSeriesResponse((Exception)this.first, (NativeItem)this.third, this.activity, (JSONObject)this.second);
                break;
            }
            default: {
                NativeTvActivity.invokeOpenCatalog(this.activity, (String)this.first, (String)this.second, (String)this.third);
            }
        }
    }
}
