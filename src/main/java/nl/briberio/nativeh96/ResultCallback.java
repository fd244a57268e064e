/*
 * Adapts a NativeApi response to one of two NativeTvActivity handlers, forwarding the returned
 * JSON and error together with the stored activity and payload.
 */
package nl.briberio.nativeh96;

import org.json.JSONObject;

public final class ResultCallback implements NativeApi.Callback {
    public final int kind;
    public final NativeTvActivity activity;
    public final Object payload;

    public ResultCallback(NativeTvActivity activity, Object payload, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public final void complete(JSONObject data, Exception error) {
        switch (kind) {
            case 0:
                NativeTvActivity.startCatalogRefreshCallback(this.activity, (String) this.payload, data, error);
                return;
            // Every kind but 0 casts payload to NativeItem, while kind 0 casts it to String, so a
            // mismatched payload throws ClassCastException here.
            default:
                NativeTvActivity.invokeShowSeriesResult(error, (NativeItem) this.payload, this.activity, data);
                return;
        }
    }
}
