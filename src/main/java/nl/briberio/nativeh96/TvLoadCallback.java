package nl.briberio.nativeh96;

import org.json.JSONObject;

/**
 * Forwards a completed request together with the announce choice captured at creation.
 */
public final class TvLoadCallback implements NativeApi.Callback {
    public final NativeTvActivity activity;
    public final boolean announce;

    public TvLoadCallback(NativeTvActivity activity, boolean announce) {
        this.activity = activity;
        this.announce = announce;
    }

    @Override
    public final void complete(JSONObject json, Exception error) {
        NativeTvActivity.onPreferencesSaved(error, this.activity, json, this.announce);
    }
}
