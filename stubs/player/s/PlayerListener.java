// Stand-in for the (obfuscated) Media3 Player.Listener used by the app; every callback is a default no-op.
package s;

import java.util.List;

import u.CueGroup;
import u.b_2;

public interface PlayerListener {
    default void onAvailableCommandsChanged(Commands commands) {}
    default void onEvents(Player player, PlayerEvents events) {}
    default void onMediaItemTransition(MediaItem mediaItem, int reason) {}
    default void onPlaybackParametersChanged(PlaybackParameters parameters) {}
    default void onPlaybackSuppressionReasonChanged(int reason) {}
    default void onPlayerErrorChanged(PlaybackException error) {}
    default void onRepeatModeChanged(int repeatMode) {}
    default void onShuffleModeEnabledChanged(boolean enabled) {}
    default void onSkipSilenceEnabledChanged(boolean enabled) {}
    default void onTimelineChanged(Timeline timeline, int reason) {}
    default void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) {}
    default void onVideoSizeChanged(VideoSize videoSize) {}
    default void onVolumeChanged(float volume) {}
    default void onSurfaceSizeChanged(int width, int height) {}
    default void onRenderedFirstFrame() {}
    default void onCues(List<b_2> cues) {}
    default void onCues(CueGroup cueGroup) {}
    default void onMetadata(Metadata metadata) {}
    default void onAudioSessionIdChanged(int audioSessionId) {}
    default void onIsLoadingChanged(boolean isLoading) {}
    default void onLoadingChanged(boolean isLoading) {}
    default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {}
    default void onMediaMetadataChanged(MediaMetadata mediaMetadata) {}
    default void onIsPlayingChanged(boolean isPlaying) {}
    default void onPositionDiscontinuity(int reason) {}
    default void onPositionDiscontinuity(PositionInfo oldPosition, PositionInfo newPosition, int reason) {}
    default void onTracksChanged(Tracks tracks) {}
    default void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {}
    default void onPlaybackStateChanged(int playbackState) {}
    default void onPlayerError(PlaybackException error) {}
}
