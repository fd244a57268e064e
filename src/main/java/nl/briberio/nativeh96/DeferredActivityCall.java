/*
 * Captures the arguments of a finished activity request so that the matching static handler can be
 * called later, from run, on whichever thread runs this Runnable. Each of the two constructors
 * fixes the mode, and with it the handler and the runtime types of firstValue and secondValue, so
 * a caller cannot mix them.
 */
package nl.briberio.nativeh96;

import android.app.Activity;

import java.util.List;

import org.json.JSONObject;

public final class DeferredActivityCall implements Runnable {
    public final int generation;
    public final String message;
    public final Exception error;
    public final JSONObject json;
    public final Activity activity;
    public final String label;
    public final Object firstValue;
    public final Object secondValue;
    public final int mode;

    /**
     * Mode 0: run gives the fields to onSessionRefreshed and casts both values back to String.
     */
    public DeferredActivityCall(int generation, Exception error, String message, String label, String firstValue, String secondValue, NativePlayerActivity activity, JSONObject json) {
        this.mode = 0;
        this.activity = activity;
        this.generation = generation;
        this.message = message;
        this.error = error;
        this.json = json;
        this.label = label;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    /**
     * Mode 1: run gives the fields to invokeLoadHomeResult and casts both values back to List.
     */
    public DeferredActivityCall(NativeTvActivity activity, int generation, String message, String label, Exception error, JSONObject json, List firstValue, List secondValue) {
        this.mode = 1;
        this.activity = activity;
        this.generation = generation;
        this.message = message;
        this.label = label;
        this.error = error;
        this.json = json;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    @Override
    public final void run() {
        // Arguments follow each handler's parameter order, not the field order. message and label
        // are both Strings, so swapping them would still compile.
        switch (this.mode) {
            case 1: {
                NativeTvActivity activity = (NativeTvActivity)this.activity;
                NativeTvActivity.invokeLoadHomeResult(activity, this.generation, this.message, this.label, this.error, this.json, (List)this.firstValue, (List)this.secondValue);
                break;
            }
            default: {
                NativePlayerActivity activity = (NativePlayerActivity)this.activity;
                NativePlayerActivity.onSessionRefreshed(this.generation, this.error, this.message, this.label, (String)this.firstValue, (String)this.secondValue, activity, this.json);
            }
        }
    }
}
