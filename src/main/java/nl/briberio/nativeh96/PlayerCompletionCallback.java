package nl.briberio.nativeh96;

import org.json.JSONObject;

/**
 * Routes a finished request to the subtitle track failure handler with the captured code.
 */
public final class PlayerCompletionCallback implements NativeApi.Callback {
    public final NativePlayerActivity activity;
    public final int code;

    public PlayerCompletionCallback(NativePlayerActivity activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public final void complete(JSONObject json, Exception error) {
        // Called for both success and error; the handler receives json and error to decide which.
        NativePlayerActivity.onSubtitleTracksFailed(this.code, error, this.activity, json);
    }
}
