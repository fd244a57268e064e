/*
 * Drives the native player screen's reaction to player callbacks for one playback request,
 * identified by a generation, a session id and the player prepared for it. Each handled callback
 * first drops itself if the activity has since moved to another request or swapped in another
 * player. It then reads and updates state kept in NativePlayerActivity through static accessors:
 * the pending seek, audio choices, buffering timestamps, retry counters, the stream extension and
 * the status text. Errors, ended live streams and some audio selections post delayed tasks on the
 * activity's handler. The static helpers at the end restart playback or hide the title for a given
 * listener.
 */
package nl.briberio.nativeh96;

import X.ExoPlayerImpl;

import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import androidx.media3.exoplayer.ExoPlayer;

import java.util.Iterator;
import java.util.List;

import s.AudioAttributes;
import s.Commands;
import s.DeviceInfo;
import s.Format;
import s.MediaItem;
import s.MediaMetadata;
import s.Metadata;
import s.PlaybackException;
import s.PlaybackParameters;
import s.Player;
import s.PlayerEvents;
import s.PlayerListener;
import s.PositionInfo;
import s.Timeline;
import s.TrackGroupInfo;
import s.TrackSelectionParameters;
import s.Tracks;
import s.VideoSize;
import u.CueGroup;
import z.PlayerComponents;

/**
 * One instance belongs to a single prepared player, so callbacks arriving after a newer request or
 * player has taken over are recognised and ignored.
 */
class PlaybackListener implements PlayerListener {
    /**
     * Set on the first onIsPlayingChanged(true) and never cleared in this class; rebuffers only
     * count toward offering the adaptive stream once this is true, so start-up buffering is
     * ignored.
     */
    private boolean qualityPlaybackStarted;
    final NativePlayerActivity activity;
    /**
     * Compared, together with sessionId, by isCurrentRequest in every handled callback and handed
     * on to the delayed tasks this listener posts.
     */
    final int generation;
    final String sessionId;
    /**
     * Compared by identity with the activity's current player, so events from a player that was
     * replaced under the same request are dropped.
     */
    final ExoPlayer preparedPlayer;

    public PlaybackListener(NativePlayerActivity activity, int generation, String sessionId, ExoPlayer preparedPlayer) {
        this.activity = activity;
        this.generation = generation;
        this.sessionId = sessionId;
        this.preparedPlayer = preparedPlayer;
    }

    /**
     * From here on, every override with an empty body ignores its event; only the is-playing,
     * position-discontinuity, tracks, play-when-ready, playback-state and error callbacks act.
     */
    @Override
    public void onAvailableCommandsChanged(Commands commands) {
    }


    @Override
    public void onEvents(Player player, PlayerEvents playerEvents) {
    }

    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int reason) {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
    }

    @Override
    public void onPlayerErrorChanged(PlaybackException error) {
    }

    public void onPlaylistMetadataChanged(MediaMetadata mediaMetadata) {
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    @Override
    public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
    }

    @Override
    public void onTrackSelectionParametersChanged(TrackSelectionParameters trackSelectionParameters) {
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
    }

    @Override
    public void onVolumeChanged(float volume) {
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
    }

    @Override
    public void onRenderedFirstFrame() {
    }

    @Override
    @Deprecated
    public void onCues(List cues) {
    }

    @Override
    public void onCues(CueGroup cueGroup) {
    }

    @Override
    public void onMetadata(Metadata metadata) {
    }

    public void onDeviceInfoChanged(DeviceInfo deviceInfo) {
    }

    public void onDeviceVolumeChanged(int volume, boolean muted) {
    }

    public void onAudioAttributesChanged(AudioAttributes audioAttributes) {
    }

    @Override
    public void onAudioSessionIdChanged(int audioSessionId) {
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
    }

    public void onMaxSeekToPreviousPositionChanged(long maxSeekToPreviousPositionMs) {
    }

    public void onSeekBackIncrementChanged(long seekBackIncrementMs) {
    }

    public void onSeekForwardIncrementChanged(long seekForwardIncrementMs) {
    }

    @Override
    @Deprecated
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    @Deprecated
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    }

    @Override
    public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        // Stale-request check comes first and player identity second; returning before touching
        // anything keeps a late callback from changing the controls of a newer playback.
        if (!
                NativePlayerActivity.isCurrentRequest(this.activity, this.generation, this.sessionId)) {
            return;
        }
        if (NativePlayerActivity.getPlayer(this.activity) != this.preparedPlayer) {
            return;
        }
        // Set before updateControls runs, so the controls and any later buffering check already
        // see that playback has begun.
        if (isPlaying) {
            this.qualityPlaybackStarted = true;
        }
        NativePlayerActivity.updateControls(this.activity);
        // When playing stops only the controls refresh; handlePlaying runs just on the transition
        // to playing.
        if (isPlaying) {
            NativePlayerActivity.handlePlaying(this.activity);
        }
    }

    @Override
    @Deprecated
    public void onPositionDiscontinuity(int reason) {
    }

    @Override
    public void onPositionDiscontinuity(PositionInfo oldPosition, PositionInfo newPosition, int reason) {
        // Same two guards as the other handlers, combined in one condition.
        if (!NativePlayerActivity.isCurrentRequest(this.activity, this.generation, this.sessionId) || NativePlayerActivity.getPlayer(this.activity) != this.preparedPlayer) {
            return;
        }
        // Reason 1 is a seek; a landing close to the requested target completes the pending seek.
        if (reason == 1 && NativePlayerActivity.getPendingSeekMs(this.activity) >= 0 && Math.abs(newPosition.positionMs - NativePlayerActivity.getPendingSeekMs(this.activity)) < 2000L) {
            // A pending seek below zero means none is pending. Example: target 60000 and landing
            // at 61500 differs by 1500, under 2000, so the seek timeout is cancelled and the seek
            // cleared; landing at 62500 leaves both in place for the timeout to handle. The
            // timeout is removed first so it cannot fire after the seek has finished.
            NativePlayerActivity.getHandler(this.activity).removeCallbacks(NativePlayerActivity.getSeekTimeout(this.activity));
            NativePlayerActivity.clearPendingSeek(this.activity);
            NativePlayerActivity.setSeeking(this.activity, false);
            NativePlayerActivity.updateControls(this.activity);
        }
    }

    @Override
    public void onTracksChanged(Tracks tracks) {
        Format format;
        if (!
                NativePlayerActivity.isCurrentRequest(this.activity, this.generation, this.sessionId)) {
            return;
        }
        if (NativePlayerActivity.getPlayer(this.activity) != this.preparedPlayer) {
            return;
        }
        // Two log lines are built in one pass, while the activity's audio choice list is cleared
        // and rebuilt, so it reflects only the latest Tracks.
        StringBuilder selected = new StringBuilder();
        StringBuilder availableAudio = new StringBuilder();
        NativePlayerActivity.getAudioChoices(this.activity).clear();
        // Holds a selected descriptive choice only; if several are selected and descriptive, the
        // last one seen wins.
        NativePlayerActivity.AudioChoice selectedChoice = null;
        // Overwritten for every selected audio track, so the last selected audio track in
        // iteration order decides its value.
        boolean ac3Selected = false;
        // The first supported audio track that is not descriptive; it is the target of the
        // one-time switch below.
        NativePlayerActivity.AudioChoice first = null;
        Iterator<TrackGroupInfo> groupIterator = tracks.groups.iterator();
        while (groupIterator.hasNext()) {
            TrackGroupInfo group = groupIterator.next();
            for (int index = 0; index < group.length; index++) {
                format = group.mediaTrackGroup.formats[index];
                int type = group.mediaTrackGroup.type;
                // Type 1 is handled as audio; unsupported audio tracks still appear in the
                // available-audio log but are not offered as choices.
                if (type == 1) {
                    if (group.isTrackSupported(index)) {
                        // Each choice keeps the track group and index so selectAudio can point the
                        // player back at exactly this track.
                        NativePlayerActivity.AudioChoice choice = new NativePlayerActivity.AudioChoice(group.mediaTrackGroup, index, NativePlayerActivity.audioLabel(format), group.trackSelected[index], NativePlayerActivity.isDescriptive(format));
                        NativePlayerActivity.getAudioChoices(this.activity).add(choice);
                        if (!choice.descriptive && first == null) {
                            first = choice;
                        }
                        if (choice.selected && choice.descriptive) {
                            selectedChoice = choice;
                        }
                    }
                    if (availableAudio.length() > 0) {
                        availableAudio.append(" | ");
                    }
                    availableAudio.append(index).append(": selected=").append(group.trackSelected[index]).append(" supported=").append(group.isTrackSupported(index)).append(" mime=").append(NativePlayerActivity.safe(format.sampleMimeType)).append(" lang=").append(NativePlayerActivity.safe(format.language)).append(" label=").append(NativePlayerActivity.safe(format.label)).append(" roleFlags=").append(format.roleFlags).append(" selectionFlags=").append(format.selectionFlags).append(" channels=").append(format.channelCount);
                }
                // Any selected track of any type goes into the selected log; audio tracks add
                // channel count and sample rate.
                if (group.trackSelected[index]) {
                    if (selected.length() > 0) {
                        selected.append(" | ");
                    }
                    selected.append(NativePlayerActivity.trackTypeName(type)).append(" mime=").append(NativePlayerActivity.safe(format.sampleMimeType)).append(" codecs=").append(NativePlayerActivity.safe(format.codecs)).append(" lang=").append(NativePlayerActivity.safe(format.language));
                    if (type == 1) {
                        selected.append(" channels=").append(format.channelCount).append(" sampleRate=").append(format.sampleRate);
                        String mime = NativePlayerActivity.safe(format.sampleMimeType);
                        // Plain assignment rather than OR: a later selected audio track that is
                        // not in the AC-3 family resets this to false.
                        ac3Selected = "audio/ac3".equals(mime) || "audio/eac3".equals(mime) || "audio/eac3-joc".equals(mime);
                    }
                }
            }
        }
        // The audio button is refreshed from the rebuilt list before any automatic switch, so it
        // matches what the player reports right now.
        NativePlayerActivity.updateAudioButton(this.activity);
        // An empty selection is logged as "none".
        Log.i("EVTNativePlayer", "Selected tracks title=" + NativePlayerActivity.getCurrentItem(this.activity).title + " streamId=" + NativePlayerActivity.getCurrentItem(this.activity).streamId + " " + (selected.length() == 0 ? "none" : selected));
        if (availableAudio.length() > 0) {
            Log.i("EVTNativePlayer", "Available audio title=" + NativePlayerActivity.getCurrentItem(this.activity).title + " streamId=" + NativePlayerActivity.getCurrentItem(this.activity).streamId + " " + availableAudio);
        }
        // A descriptive audio track was selected while a regular one exists: switch once to the regular track.
        if (selectedChoice != null && first != null && !NativePlayerActivity.hasSwitchedAudio(this.activity) && NativePlayerActivity.getPlayer(this.activity) != null && !NativePlayerActivity.isReleased(this.activity)) {
            // The switch is marked before selectAudio so the tracks callback caused by the new
            // selection does not switch again; the return skips the AC-3 check for this round.
            NativePlayerActivity.markAudioSwitched(this.activity);
            NativePlayerActivity.selectAudio(this.activity, first);
            return;
        }
        // For live items with an AC-3 family track selected, this restarts once with the
        // "audiofix" extension; it is skipped when that extension is already set or when the
        // extension starts with "abr".
        if (ac3Selected && "live".equals(NativePlayerActivity.getCurrentItem(this.activity).kind) && !NativePlayerActivity.hasTriedAudioFix(this.activity) && !"audiofix".equals(NativePlayerActivity.getExtension(this.activity)) && !NativePlayerActivity.getExtension(this.activity).startsWith("abr") && !NativePlayerActivity.isReleased(this.activity)) {
            // Marked before the restart is queued so later tracks callbacks during the 100 ms
            // delay do not queue a second one.
            NativePlayerActivity.markAudioFixTried(this.activity);
            NativePlayerActivity.setExtension(this.activity, "audiofix");
            NativePlayerActivity.getStatusText(this.activity).setVisibility(View.VISIBLE);
            NativePlayerActivity.getStatusText(this.activity).setText("Beeld en geluid voorbereiden...");
            // The delayed task carries generation and session id so the restart can be dropped if
            // the request changed in the meantime.
            NativePlayerActivity.getHandler(this.activity).postDelayed(new DeferredActionRunnable(this, this.generation, this.sessionId, 0), 100L);
        }
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        if (!
                NativePlayerActivity.isCurrentRequest(this.activity, this.generation, this.sessionId)) {
            return;
        }
        if (NativePlayerActivity.getPlayer(this.activity) != this.preparedPlayer) {
            return;
        }
        // Reason 1: the user paused the live stream.
        if (!playWhenReady && NativePlayerActivity.isTimeshiftEnabled(this.activity) && "live".equals(NativePlayerActivity.getCurrentItem(this.activity).kind) && reason == 1) {
            NativePlayerActivity.markLivePaused(this.activity);
        }
        // Unlike markLivePaused, this ignores the reason and the timeshift setting: any live item
        // whose playWhenReady turns false while a player exists tells the load control it is
        // paused, and playWhenReady turning true clears it.
        if (NativePlayerActivity.getLoadControl(this.activity) != null) {
            NativePlayerActivity.getLoadControl(this.activity).setLivePaused(!playWhenReady && NativePlayerActivity.getCurrentItem(this.activity) != null && "live".equals(NativePlayerActivity.getCurrentItem(this.activity).kind) && NativePlayerActivity.getPlayer(this.activity) != null);
        }
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        if (!
                NativePlayerActivity.isCurrentRequest(this.activity, this.generation, this.sessionId)) {
            return;
        }
        if (NativePlayerActivity.getPlayer(this.activity) != this.preparedPlayer) {
            return;
        }
        // Example: a previous change stored at 10000 and now at 12500 give previousStateMs 2500; a
        // stored 0 is read as no earlier change and logs 0.
        long now = SystemClock.elapsedRealtime();
        long previousStateMs = NativePlayerActivity.getLastStateChangeMs(this.activity) == 0 ? 0L : now - NativePlayerActivity.getLastStateChangeMs(this.activity);
        // Stored before logging so the next state change measures from this one.
        NativePlayerActivity.setLastStateChangeMs(this.activity, now);
        Log.i("EVTNativePlayer", "State=" + NativePlayerActivity.playbackStateName(playbackState) + " previousStateMs=" + previousStateMs + " title=" + NativePlayerActivity.getCurrentItem(this.activity).title + " streamId=" + NativePlayerActivity.getCurrentItem(this.activity).streamId);
        // 3: ready
        if (playbackState == 3) {
            // onPlayerReady runs before the loading view is hidden and the title is shown.
            NativePlayerActivity.onPlayerReady(this.activity);
            NativePlayerActivity.hideLoading(this.activity);
            // The saved position is restored at most once, only when no explicit start position
            // was given and the saved value is above zero; the cast drops any fraction, so 90500.7
            // becomes 90500.
            if (!NativePlayerActivity.hasRestoredPosition(this.activity) && NativePlayerActivity.getStartPositionMs(this.activity) == 0 && NativePlayerActivity.getCurrentItem(this.activity).playbackPosition > 0.0d) {
                // Marked before seeking because the seek leads back to a ready state, which would
                // otherwise restore again.
                NativePlayerActivity.markPositionRestored(this.activity);
                ((ExoPlayerImpl) NativePlayerActivity.getPlayer(this.activity)).seekTo(5, (long) NativePlayerActivity.getCurrentItem(this.activity).playbackPosition);
            }
            // The status text shows the title on every ready state, including after seeks and
            // rebuffers.
            NativePlayerActivity.getStatusText(this.activity).setText(NativePlayerActivity.getCurrentItem(this.activity).title);
            // Hide the title shortly afterwards if this player is still the current one.
            NativePlayerActivity.getStatusText(this.activity).postDelayed(new PlayerActionRunnable(this, this.generation, this.sessionId, this.preparedPlayer, 1), 1800L);
            // Returns so the ready branch never falls through to the buffering or ended handling.
            NativePlayerActivity.updateControls(this.activity);
            return;
        }
        // 2: buffering
        if (playbackState == 2) {
            // Rebuffers are tracked only after playback has started once, for live items that
            // should be playing, and not while an "abr" extension is already in use.
            if (this.qualityPlaybackStarted && "live".equals(NativePlayerActivity.getCurrentItem(this.activity).kind) && ((PlayerComponents) NativePlayerActivity.getPlayer(this.activity)).getPlayWhenReady() && !NativePlayerActivity.getExtension(this.activity).startsWith("abr")) {
                // Three rebuffers at least 5 s apart within one minute offer the adaptive stream.
                NativePlayerActivity.getBufferingTimes(this.activity).removeIf(timestamp -> now - timestamp > 60000L);
                // Example: stored times 10000 and 40000 with now at 52000 keep both, since neither
                // is over 60000 old; the gap of 12000 exceeds 5000, so 52000 is added and the
                // third entry offers the adaptive stream. At now 42000 the gap is 2000 and nothing
                // is added.
                if (NativePlayerActivity.getBufferingTimes(this.activity).isEmpty()
                        || now - NativePlayerActivity.getBufferingTimes(this.activity).get(NativePlayerActivity.getBufferingTimes(this.activity).size() - 1) > 5000L) {
                    NativePlayerActivity.getBufferingTimes(this.activity).add(now);
                }
                if (NativePlayerActivity.getBufferingTimes(this.activity).size() >= 3) {
                    // The list is not cleared here, so every further qualifying rebuffer while
                    // three or more entries remain calls offerAdaptiveStream again.
                    NativePlayerActivity.offerAdaptiveStream(this.activity, this.generation, this.sessionId, this.preparedPlayer);
                }
            }
            // With timeshift on, the loading view stays hidden except during the initial load,
            // while the status text is shown either way.
            NativePlayerActivity.getLoadingView(this.activity).setVisibility(NativePlayerActivity.isTimeshiftEnabled(this.activity) && !NativePlayerActivity.isInitialLoading(this.activity) ? View.GONE : View.VISIBLE);
            NativePlayerActivity.getStatusText(this.activity).setVisibility(View.VISIBLE);
            NativePlayerActivity.getStatusText(this.activity).setText(NativePlayerActivity.getTranslator(this.activity).t("Stream laden..."));
            return;
        }
        // 4: ended
        if (playbackState == 4) {
            // A series episode that ends moves on to the next one when autoplay is on and one
            // exists, before any retry logic.
            if ("series".equals(NativePlayerActivity.getCurrentItem(this.activity).kind) && !NativePlayerActivity.isAutoplayDisabled(this.activity) && NativePlayerActivity.hasNextEpisode(this.activity)) {
                NativePlayerActivity.playNextEpisode(this.activity);
                return;
            }
            if ("live".equals(NativePlayerActivity.getCurrentItem(this.activity).kind) || "radio".equals(NativePlayerActivity.getCurrentItem(this.activity).kind)) {
                // Live and radio items get at most two reconnect attempts; the counter is
                // incremented before the delay is computed, so the waits are 1200 and then 2400
                // ms, and a third end shows the stopped message. The counter is not reset in this
                // class.
                if (NativePlayerActivity.getEndedRetries(this.activity) < 2 && !NativePlayerActivity.isReleased(this.activity)) {
                    NativePlayerActivity.setEndedRetries(this.activity, NativePlayerActivity.getEndedRetries(this.activity) + 1);
                    NativePlayerActivity.getStatusText(this.activity).setVisibility(View.VISIBLE);
                    NativePlayerActivity.getStatusText(this.activity).setText("Stream opnieuw verbinden...");
                    NativePlayerActivity.getHandler(this.activity).postDelayed(new PlayerStepRunnable(this, this.generation, 3), NativePlayerActivity.getEndedRetries(this.activity) * 1200L);
                    return;
                }
            }
            // Reached for other kinds of items, or once the ended retries are used up.
            NativePlayerActivity.getStatusText(this.activity).setVisibility(View.VISIBLE);
            NativePlayerActivity.getStatusText(this.activity).setText("De stream is gestopt.");
        }
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        if (!
                NativePlayerActivity.isCurrentRequest(this.activity, this.generation, this.sessionId)) {
            return;
        }
        if (NativePlayerActivity.getPlayer(this.activity) != this.preparedPlayer) {
            return;
        }
        Log.e("EVTNativePlayer", "Playback failed kind=" + NativePlayerActivity.getCurrentItem(this.activity).kind + " ext=" + NativePlayerActivity.getExtension(this.activity) + " streamId=" + NativePlayerActivity.getCurrentItem(this.activity).streamId, error);
        Log.e("EVTNativePlayer", "Playback failed request=" + NativePlayerActivity.describeRequest(error));
        // While the video is still being prepared, the same request is retried every 2000 ms; the
        // counter is checked before it is incremented, so at most 12 such restarts happen.
        if (NativePlayerActivity.isVideoPreparing(this.activity) && NativePlayerActivity.getPrepareRetries(this.activity) < 12 && !NativePlayerActivity.isReleased(this.activity)) {
            NativePlayerActivity.setPrepareRetries(this.activity, NativePlayerActivity.getPrepareRetries(this.activity) + 1);
            NativePlayerActivity.getStatusText(this.activity).setVisibility(View.VISIBLE);
            NativePlayerActivity.getStatusText(this.activity).setText(NativePlayerActivity.getTranslator(this.activity).t("Video wordt voorbereid..."));
            NativePlayerActivity.getHandler(this.activity).postDelayed(new PlayerStepRunnable(this, this.generation, 0), 2000L);
            return;
        }
        // A failing catch-up item is retried once in m3u8 form; the error counter is reset so that
        // attempt gets the full retry budget, and a later error skips this branch because the
        // extension is then m3u8.
        if ("catchup".equals(NativePlayerActivity.getCurrentItem(this.activity).kind) && !"m3u8".equals(NativePlayerActivity.getExtension(this.activity)) && !NativePlayerActivity.isReleased(this.activity)) {
            NativePlayerActivity.setExtension(this.activity, "m3u8");
            NativePlayerActivity.setErrorRetries(this.activity, 0);
            NativePlayerActivity.getStatusText(this.activity).setVisibility(View.VISIBLE);
            NativePlayerActivity.getStatusText(this.activity).setText("Uitzending openen...");
            NativePlayerActivity.getHandler(this.activity).postDelayed(new PlayerStepRunnable(this, this.generation, 1), 750L);
            return;
        }
        // Gives up and shows the activity's error message when the error is not retryable, two
        // retries were already made, or the activity is released.
        if (!NativePlayerActivity.isRetryableError(error) || NativePlayerActivity.getErrorRetries(this.activity) >= 2 || NativePlayerActivity.isReleased(this.activity)) {
            NativePlayerActivity.getStatusText(this.activity).setVisibility(View.VISIBLE);
            NativePlayerActivity.getStatusText(this.activity).setText(NativePlayerActivity.getErrorMessage(this.activity));
            return;
        }
        // Incremented before the delay is computed, so the two retries wait 1500 and then 3000 ms.
        NativePlayerActivity.setErrorRetries(this.activity, NativePlayerActivity.getErrorRetries(this.activity) + 1);
        NativePlayerActivity.getStatusText(this.activity).setVisibility(View.VISIBLE);
        NativePlayerActivity.getStatusText(this.activity).setText("Stream opnieuw verbinden...");
        NativePlayerActivity.getHandler(this.activity).postDelayed(new PlayerStepRunnable(this, this.generation, 2), NativePlayerActivity.getErrorRetries(this.activity) * 1500L);
    }

    /**
     * Runs after the 100 ms delay, so the request is checked again before playback restarts.
     */
    static void restartWithAudioFix(PlaybackListener listener, int generation, String sessionId) {
        if (NativePlayerActivity.isCurrentRequest(listener.activity, generation, sessionId)) {
            NativePlayerActivity.startPlayback(listener.activity, generation);
        }
    }

    /**
     * Checks player identity as well, so a title shown by a newer player is not hidden by a task
     * left over from this one.
     */
    static void hideTitleIfCurrent(PlaybackListener listener, int generation, String sessionId, ExoPlayer preparedPlayer) {
        if (NativePlayerActivity.isCurrentRequest(listener.activity, generation, sessionId) && NativePlayerActivity.getPlayer(listener.activity) == preparedPlayer) {
            NativePlayerActivity.getStatusText(listener.activity).setVisibility(View.GONE);
        }
    }

    // Delayed restarts: a video still being prepared, the catch-up format fallback, a retried
    // error and an ended live stream.
    static void restartWhilePreparing(PlaybackListener listener, int generation) { NativePlayerActivity.startPlayback(listener.activity, generation); }
    /**
     * Each passes the generation captured when the retry was scheduled straight to startPlayback,
     * with no request check at this level.
     */
    static void restartAsM3u8(PlaybackListener listener, int generation) { NativePlayerActivity.startPlayback(listener.activity, generation); }
    static void restartAfterError(PlaybackListener listener, int generation) { NativePlayerActivity.startPlayback(listener.activity, generation); }
    static void restartAfterEnd(PlaybackListener listener, int generation) { NativePlayerActivity.startPlayback(listener.activity, generation); }
}
