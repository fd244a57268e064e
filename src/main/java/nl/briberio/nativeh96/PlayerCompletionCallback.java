package nl.briberio.nativeh96;

import org.json.JSONObject;

/**
 * Routes a finished subtitle track request to its handler with the captured serial.
 */
public final class PlayerCompletionCallback implements NativeApi.Callback {
    public final NativePlayerActivity activity;
    public final int serial;

    public PlayerCompletionCallback(NativePlayerActivity activity, int serial) {
        this.activity = activity;
        this.serial = serial;
    }

    @Override
    public final void complete(JSONObject json, Exception error) {
        // Called for both success and error; the handler receives json and error to decide which.
        NativePlayerActivity.onSubtitleTracksFetched(this.serial, error, this.activity, json);
    }
}
