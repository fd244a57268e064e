/*
 * Sends clicks on the player's controls to NativePlayerActivity static handlers. The integer mode,
 * fixed at construction, alone decides which handler runs, so one class serves every control.
 */
package nl.briberio.nativeh96;

import android.view.View;

public final class PlayerClickListener implements View.OnClickListener {
    public final NativePlayerActivity activity;
    /**
     * Mode 1 goes to the post-play next handler and 0 to post-play watch. Modes 2 to 8 go, in that
     * order, to play/pause, stop, seek back, seek forward, mute, audio track and subtitle.
     */
    public final int mode;

    /**
     * Mode 0 to 8 map to specific buttons; any other value falls through to the record button's
     * handler.
     */
    public PlayerClickListener(NativePlayerActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Every case ends in break, so exactly one handler runs per click, and the clicked view is
        // passed through unchanged.
        switch (this.mode) {
            case 1: {
                NativePlayerActivity.onPostPlayNextClick(this.activity, view);
                break;
            }
            case 2: {
                NativePlayerActivity.onPlayPauseClick(this.activity, view);
                break;
            }
            case 3: {
                NativePlayerActivity.onStopButtonClick(this.activity, view);
                break;
            }
            case 4: {
                NativePlayerActivity.onSeekBackClick(this.activity, view);
                break;
            }
            case 5: {
                NativePlayerActivity.onSeekForwardClick(this.activity, view);
                break;
            }
            case 6: {
                NativePlayerActivity.onMuteButtonClick(this.activity, view);
                break;
            }
            case 7: {
                NativePlayerActivity.onAudioTrackButtonClick(this.activity, view);
                break;
            }
            case 8: {
                NativePlayerActivity.onSubtitleButtonClick(this.activity, view);
                break;
            }
            case 0: {
                NativePlayerActivity.onPostPlayWatchClick(this.activity, view);
                break;
            }
            default: {
                NativePlayerActivity.onRecordButtonClick(this.activity, view);
            }
        }
    }
}
