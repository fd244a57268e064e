package nl.briberio.nativeh96;

import org.json.JSONObject;

/**
 * Forwards a completed request together with the flag captured at creation.
 */
public final class TvLoadCallback implements NativeApi.Callback {
    public final NativeTvActivity activity;
    public final boolean flag;

    public TvLoadCallback(NativeTvActivity activity, boolean flag) {
        this.activity = activity;
        this.flag = flag;
    }

    @Override
    public final void complete(JSONObject json, Exception error) {
        NativeTvActivity.onPreferencesSaved(error, this.activity, json, this.flag);
    }
}
