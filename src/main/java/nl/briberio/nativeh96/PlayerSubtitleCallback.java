/*
 * Once a subtitle selection request completes, passes its JSON answer or error to
 * onSubtitleSelectionResponse. With it go the request id, attempt count, choice and automatic
 * flag, all fixed at construction, so the handler sees the values from when the request was made.
 */
package nl.briberio.nativeh96;

import org.json.JSONObject;

public final class PlayerSubtitleCallback implements NativeApi.Callback {
    public final NativePlayerActivity activity;
    public final int requestId;
    public final boolean automatic;
    public final NativePlayerActivity.SubtitleChoice choice;
    public final int attempt;

    public PlayerSubtitleCallback(NativePlayerActivity activity, int requestId, boolean automatic, NativePlayerActivity.SubtitleChoice choice, int attempt) {
        this.activity = activity;
        this.requestId = requestId;
        this.automatic = automatic;
        this.choice = choice;
        this.attempt = attempt;
    }

    @Override
    public final void complete(JSONObject json, Exception error) {
        NativePlayerActivity.onSubtitleSelectionResponse(this.requestId, this.attempt, error, this.choice, this.activity, json, this.automatic);
    }
}
