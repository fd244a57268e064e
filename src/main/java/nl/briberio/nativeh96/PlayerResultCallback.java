package nl.briberio.nativeh96;

import org.json.JSONObject;

/**
 * Mode 0 routes to the post-play handler; every other mode routes to the now/next failure handler.
 */
public final class PlayerResultCallback implements NativeApi.Callback {
    public final int code;
    public final String message;
    public final NativePlayerActivity activity;
    public final int mode;

    public PlayerResultCallback(NativePlayerActivity activity, int code, String message, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.code = code;
        this.message = message;
    }

    @Override
    public final void complete(JSONObject json, Exception error) {
        switch (this.mode) {
            // The default label is placed first, but mode 0 still reaches its own case.
            default: {
                NativePlayerActivity.onNowNextFailed(this.activity, this.code, this.message, json, error);
                break;
            }
            case 0: {
                NativePlayerActivity.onPostPlayFetched(this.activity, this.code, this.message, json, error);
            }
        }
    }
}
