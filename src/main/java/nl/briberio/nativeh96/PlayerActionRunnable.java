/*
 * Packs one deferred player action into a Runnable: the constructor stores a target, an int, a
 * Serializable and an extra object, and run picks a static NativePlayerActivity or
 * PlaybackListener method by kind, casting the stored values to that method's parameter types.
 */
package nl.briberio.nativeh96;

import androidx.media3.exoplayer.ExoPlayer;

import java.io.Serializable;

import org.json.JSONObject;

public final class PlayerActionRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final int intArg;
    public final Serializable stringArg;
    public final Object extra;

    /**
     * Callers must pass values whose types match the casts for the chosen kind; a mismatch only
     * shows up as a ClassCastException when run executes.
     */
    public PlayerActionRunnable(Object target, int intArg, Serializable stringArg, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.intArg = intArg;
        this.stringArg = stringArg;
        this.extra = extra;
    }

    /**
     * Builds kind 3 (load an external subtitle file); note trackId goes into stringArg and serial
     * into intArg, the reverse of the argument order.
     */
    public PlayerActionRunnable(NativePlayerActivity activity, String trackId, int serial, String url) {
        kind = 3;
        this.target = activity;
        this.stringArg = trackId;
        this.intArg = serial;
        this.extra = url;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                NativePlayerActivity.onExternalSubtitleLoaded((NativePlayerActivity) this.target, this.intArg, (String) this.stringArg, (ExternalSubtitles) this.extra);
                return;
            case 1:
                PlaybackListener.hideTitleIfCurrent((PlaybackListener) this.target, this.intArg, (String) this.stringArg, (ExoPlayer) this.extra);
                return;
            case 2:
                // For kind 2 the stringArg field carries an Exception, not a String, and the
                // target is passed third.
                NativePlayerActivity.onSubtitleTracksLoaded(this.intArg, (Exception) this.stringArg, (NativePlayerActivity) this.target, (JSONObject) this.extra);
                return;
            case 3:
                NativePlayerActivity.loadExternalSubtitleFile((NativePlayerActivity) this.target, (String) this.stringArg, this.intArg, (String) this.extra);
                return;
            // Every kind outside 0 to 3 lands here, with stringArg read as a String and extra as
            // an Exception.
            default:
                NativePlayerActivity.onExternalSubtitleLoadFailed((NativePlayerActivity) this.target, this.intArg, (String) this.stringArg, (Exception) this.extra);
                return;
        }
    }
}
