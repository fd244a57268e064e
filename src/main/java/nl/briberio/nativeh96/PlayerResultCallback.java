package nl.briberio.nativeh96;

import org.json.JSONObject;

/**
 * Mode 0 routes to the post-play handler; every other mode routes to the now/next handler. Serial
 * and key tell which request the answer is for: generation and session id, or EPG request and
 * stream id.
 */
public final class PlayerResultCallback implements NativeApi.Callback {
    public final int serial;
    public final String key;
    public final NativePlayerActivity activity;
    public final int mode;

    public PlayerResultCallback(NativePlayerActivity activity, int serial, String key, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.serial = serial;
        this.key = key;
    }

    @Override
    public final void complete(JSONObject json, Exception error) {
        switch (this.mode) {
            // The default label is placed first, but mode 0 still reaches its own case.
            default: {
                NativePlayerActivity.onNowNextFetched(this.activity, this.serial, this.key, json, error);
                break;
            }
            case 0: {
                NativePlayerActivity.onPostPlayFetched(this.activity, this.serial, this.key, json, error);
            }
        }
    }
}
