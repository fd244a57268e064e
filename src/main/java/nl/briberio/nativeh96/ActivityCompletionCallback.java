/*
 * Hands a finished request's JSON result or error to one of three static activity handlers, picked
 * by the mode set at construction. The constructor captures the activity, a generation number, two
 * strings and two untyped values. complete later passes them on to the handler, so the creator
 * must pair each mode with matching types.
 */
package nl.briberio.nativeh96;

import android.app.Activity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class ActivityCompletionCallback implements NativeApi.Callback {
    public final int generation;
    public final String title;
    public final String subtitle;
    public final Object payload;
    public final Serializable extra;
    public final Activity activity;
    /**
     * Modes 1 and 0 need a NativePlayerActivity and a String payload and extra. Every other value
     * needs a NativeTvActivity, a List payload and an ArrayList extra. A mismatch fails with
     * ClassCastException only inside complete.
     */
    public final int mode;

    public ActivityCompletionCallback(Activity activity, int generation, String title, String subtitle, Object payload, Serializable extra, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.generation = generation;
        this.title = title;
        this.subtitle = subtitle;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
    public final void complete(JSONObject json, Exception error) {
        switch (this.mode) {
            case 1: {
                NativePlayerActivity activity = (NativePlayerActivity)this.activity;
                NativePlayerActivity.onSessionEnsured(this.generation, error, this.title, this.subtitle, (String)this.payload, (String)this.extra, activity, json);
                break;
            }
            case 0: {
                NativePlayerActivity activity = (NativePlayerActivity)this.activity;
                NativePlayerActivity.queuePrepareResult(this.generation, error, this.title, this.subtitle, (String)this.payload, (String)this.extra, activity, json);
                break;
            }
            default: {
                NativeTvActivity activity = (NativeTvActivity)this.activity;
                NativeTvActivity.onHomeLoaded(activity, this.generation, this.title, this.subtitle, (List)this.payload, (ArrayList)this.extra, json, error);
            }
        }
    }
}
