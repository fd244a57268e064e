package nl.briberio.nativeh96;

import org.json.JSONObject;

/**
 * Carries the request context of a subtitle selection so the response can be matched to it.
 */
public final class PlayerSubtitleCallback implements NativeApi.Callback {
    public final NativePlayerActivity activity;
    public final int requestId;
    public final boolean enabled;
    public final NativePlayerActivity.SubtitleChoice choice;
    public final int index;

    public PlayerSubtitleCallback(NativePlayerActivity activity, int requestId, boolean enabled, NativePlayerActivity.SubtitleChoice choice, int index) {
        this.activity = activity;
        this.requestId = requestId;
        this.enabled = enabled;
        this.choice = choice;
        this.index = index;
    }

    @Override
    public final void complete(JSONObject json, Exception error) {
        // The request id lets the handler tell whether this response belongs to the latest
        // request.
        NativePlayerActivity.onSubtitleSelectionResponse(this.requestId, this.index, error, this.choice, this.activity, json, this.enabled);
    }
}
