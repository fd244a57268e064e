// Stand-in for the (obfuscated) Media3 ExoPlayerImpl used by the app: no renderer; it keeps the state the app reads, moves the
// position with the clock while playing and tells its listeners of every change on the main looper.
package z;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Pair;
import android.view.Surface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import M.k_2;
import androidx.media3.exoplayer.ExoPlayer;
import s.Format;
import s.PlaybackException;
import s.PlayerListener;
import s.PositionInfo;
import s.TrackGroup;
import s.TrackGroupInfo;
import s.Tracks;
import v.ListenerSet;
import v.Util;

public final class ExoPlayerImpl extends A_2 implements ExoPlayer, PlayerComponents {
    /** playbackInfo */
    public Y h0 = new Y();
    /** internalPlayer */
    public final F_2 l;
    public final ListenerSet<PlayerListener> m = new ListenerSet<>();
    /** shuffleOrder */
    public J.h0_2 M = new J.h0_2(new int[0], new Random());
    /** mediaSourceHolderSnapshots */
    public final ArrayList<z_2> p = new ArrayList<>();
    /** useLazyPreparation */
    public final boolean q = true;
    /** mediaSourceFactory */
    public final J.q_2 r;
    /** pendingOperationAcks */
    public int I;
    /** volume */
    public float Z = 1f;
    /** currentCueGroup */
    public u.CueGroup b0 = u.CueGroup.b;
    public final WakeLockManager B = new WakeLockManager(), C = new WakeLockManager(), D = new WakeLockManager();
    /** handler on the application (main) looper */
    public final v.s_2 j = new v.s_2(new Handler(Looper.getMainLooper()));
    /** bandwidthMeter */
    public final N.e_2 u_3;
    /** ownedSurface */
    public Surface R;
    private final i_2 loadControl;
    private final Runnable tick = this::update;
    private k_2 parameters = k_2.DEFAULT;
    private boolean playWhenReady, wasReady, tracksReported;
    // The position is positionMs at clockMs (elapsedRealtime), advancing while playing; the loader thread reads it too.
    private volatile long positionMs, clockMs;
    private volatile boolean advancing;
    private volatile J.a_2 media;

    public ExoPlayerImpl(o_2 builder) {
        loadControl = (i_2) builder.f.get();
        r = (J.q_2) builder.d.get();
        u_3 = builder.g != null ? (N.e_2) builder.g.get() : new N.h_2(builder.context, new HashMap<>());
        ((N.h_2) u_3).c.f.add(new N.d_2(s_3));
        l = new F_2(this, loadControl);
        // As Media3 does from API 31: the media metrics listener is registered on the application looper.
        if (android.os.Build.VERSION.SDK_INT >= 31) new Handler(Looper.getMainLooper()).post(new nl.briberio.nativeh96.NativeMediaSessionTask(builder.context, true, this, new A.v_2()));
    }

    /** maskPlaybackState */
    public static Y F(Y playbackInfo, int state) {
        Y info = playbackInfo.copy();
        info.e = state;
        return info;
    }

    /** verifyApplicationThread */
    public void W() {
        // Only the main looper passes here; Media3 checks against the builder's application
        // looper, which may be another one.
        if (Looper.myLooper() != Looper.getMainLooper()) throw new IllegalStateException("Player is accessed on the wrong thread");
    }

    /** getCurrentTimeline */
    public s.Timeline w() {
        return h0.a;
    }

    /** getCurrentMediaItemIndex */
    public int t() {
        // Always 0 here, as one item is played; Media3 returns the current item's index.
        return 0;
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /** getPlayWhenReady */
    public boolean A() {
        return playWhenReady;
    }

    /** getTrackSelectionParameters */
    public k_2 D() {
        return parameters;
    }

    /** setTrackSelectionParameters; the audio tracks are reported again with the new selection. */
    public void P(k_2 parameters) {
        this.parameters = parameters;
        m.queueEvent(o -> o.onTrackSelectionParametersChanged(parameters));
        J.a_2 source = media;
        if (source != null && source.audio != null) m.queueEvent(o -> o.onTracksChanged(tracks()));
        m.flushEvents();
    }

    /** getCurrentWindowIndexInternal */
    public int y(Y playbackInfo) {
        return 0;
    }

    /** getCurrentPosition in ms; safe on any thread. */
    public long u() {
        long position = positionMs;
        return advancing ? position + Math.max(0, Math.min(SystemClock.elapsedRealtime() - clockMs, limitMs() - position)) : position;
    }

    /** maskWindowPositionMsOrGetPeriodPositionUs: the period of the window and the position in us. */
    public Pair<z_2, Long> H(c0_2 timeline, int windowIndex, long positionMs) {
        return Pair.create(timeline.p() ? h0.b : timeline.holders.get(windowIndex), Util.L(positionMs));
    }

    /** maskTimelineAndPosition */
    public Y G(Y playbackInfo, s.Timeline timeline, Pair<z_2, Long> periodPosition) {
        Y info = playbackInfo.copy();
        info.a = timeline;
        info.b = info.k = periodPosition.first;
        info.q = info.s_3 = periodPosition.second;
        info.r = 0;
        return info;
    }

    /** getCurrentPositionUsInternal */
    public long v(Y playbackInfo) {
        return playbackInfo.s_3;
    }

    /** updatePlaybackInfo: takes the new info and tells the listeners what changed. */
    public void U(Y info, int timelineChangeReason, boolean positionDiscontinuity, int discontinuityReason, long discontinuityWindowStartPositionUs, int ignoredMediaItemIndex, boolean repeatCurrentMediaItem) {
        Y old = h0;
        h0 = info;
        // Only the first playlist entry is taken; Media3 plays every entry in turn.
        J.a_2 source = p.isEmpty() ? null : p.get(0).source;
        tracksReported &= source == media;
        media = source;
        positionMs = Util.W(info.s_3);
        clockMs = SystemClock.elapsedRealtime();
        if (old.a != info.a) m.queueEvent(o -> o.onTimelineChanged(info.a, timelineChangeReason));
        if (positionDiscontinuity) m.queueEvent(o -> o.onPositionDiscontinuity(new PositionInfo(Util.W(old.s_3)), new PositionInfo(Util.W(info.s_3)), discontinuityReason));
        int state = info.e;
        if (old.e != state) m.queueEvent(o -> o.onPlaybackStateChanged(state));
        update();
    }

    /** prepare: buffering until the loader has enough; an empty playlist ends at once. */
    public void J() {
        if (h0.e != 1) return;
        int state = media == null ? 4 : 2;
        h0.e = state;
        m.queueEvent(o -> o.onPlaybackStateChanged(state));
        l.m.e(F_2.MSG_PREPARE);
        update();
    }

    /** updatePlayWhenReady */
    public void T(int reason, boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            m.queueEvent(o -> o.onPlayWhenReadyChanged(playWhenReady, reason));
        }
        update();
    }

    /** getContentPosition in ms */
    public long q(Y playbackInfo) {
        return playbackInfo == h0 ? u() : Util.W(playbackInfo.s_3);
    }

    /** getDuration in ms, C.TIME_UNSET while unknown or live */
    public long z() {
        J.a_2 source = media;
        return source == null || source.durationUs == Util.TIME_UNSET ? Util.TIME_UNSET : source.durationUs / 1000;
    }

    /** isPlayingAd */
    public boolean E() {
        // This stub has no ads; Media3 gives true while an ad plays.
        return false;
    }

    /** getContentBufferedPosition in ms */
    public long p() {
        return limitMs();
    }

    /** stopInternal: back to idle, reporting the error first if there is one. */
    public void R(PlaybackException error) {
        if (error != null) {
            m.queueEvent(o -> o.onPlayerErrorChanged(error));
            m.queueEvent(o -> o.onPlayerError(error));
        }
        l.m.e(F_2.MSG_STOP);
        positionMs = u();
        clockMs = SystemClock.elapsedRealtime();
        if (h0.e != 1) {
            h0.e = 1;
            m.queueEvent(o -> o.onPlaybackStateChanged(1));
        }
        update();
    }

    /** removeSurfaceCallbacks: no surface is ever attached. */
    public void L() {
    }

    @Override
    public boolean g() {
        return h0.e == 3 && playWhenReady;
    }

    @Override
    public boolean f() {
        J.a_2 source = media;
        return source != null && !source.live && source.durationUs != Util.TIME_UNSET;
    }

    @Override
    public void i(int command, long positionMs) {
        long duration = z();
        long target = Math.max(0, duration == Util.TIME_UNSET ? positionMs : Math.min(positionMs, duration));
        PositionInfo from = new PositionInfo(u());
        this.positionMs = target;
        clockMs = SystemClock.elapsedRealtime();
        h0.s_3 = Util.L(target);
        m.queueEvent(o -> o.onPositionDiscontinuity(from, new PositionInfo(target), 1));
        l.m.a(F_2.MSG_SEEK_TO, Util.L(target)).b();
        update();
    }

    /** Called by the loader from its thread when it loaded more. */
    void wake() {
        j.a.removeCallbacks(tick);
        j.a.post(tick);
    }

    /** Called on the main looper when the loader learned (more) about the media; its tracks are known from the first call. */
    void sourceChanged() {
        m.queueEvent(o -> o.onTimelineChanged(h0.a, 1));
        if (!tracksReported) m.queueEvent(o -> o.onTracksChanged(tracks()));
        tracksReported = true;
        update();
    }

    // Derives the state from the position and what is loaded: ended once all is loaded and played, ready with enough
    // buffered ahead, else buffering. While playing, a tick is due when the position reaches the loaded end.
    private void update() {
        J.a_2 source = media;
        long position = u();
        positionMs = position;
        clockMs = SystemClock.elapsedRealtime();
        h0.s_3 = Util.L(position);
        int state = h0.e;
        if (state != 1 && source != null) {
            long ahead = source.bufferedEndUs / 1000 - position;
            long needed = state == 3 ? 1 : wasReady ? loadControl.bufferForPlaybackAfterRebufferMs : loadControl.bufferForPlaybackMs;
            h0.q = source.bufferedEndUs;
            if (source.done && position >= limitMs()) state = 4;
            else if (position >= source.bufferedStartUs / 1000 && (source.done || ahead >= needed)) state = 3;
            else state = 2;
        }
        if (state != h0.e) {
            wasReady |= state == 3;
            h0.e = state;
            int changed = state;
            m.queueEvent(o -> o.onPlaybackStateChanged(changed));
        }
        boolean playing = state == 3 && playWhenReady;
        if (playing != advancing) {
            advancing = playing;
            m.queueEvent(o -> o.onIsPlayingChanged(playing));
        }
        j.a.removeCallbacks(tick);
        if (playing) j.a.postDelayed(tick, Math.max(20, limitMs() - position));
        m.flushEvents();
    }

    private long limitMs() {
        J.a_2 source = media;
        if (source == null) return 0;
        return (source.durationUs == Util.TIME_UNSET ? source.bufferedEndUs : Math.min(source.bufferedEndUs, source.durationUs)) / 1000;
    }

    private Tracks tracks() {
        J.a_2 source = media;
        TrackGroup group = source == null ? null : source.audio;
        if (group == null) return new Tracks(Collections.emptyList());
        boolean[] selected = new boolean[group.formats.length];
        selected[selectedAudio(group)] = true;
        return new Tracks(Collections.singletonList(new TrackGroupInfo(group, selected)));
    }

    // An override wins; otherwise the earliest preferred language, then non-descriptive, then the playlist default.
    private int selectedAudio(TrackGroup group) {
        M.j values = parameters.values;
        if (values.override != null && values.override.mediaTrackGroup == group && !values.override.trackIndices.isEmpty())
            return values.override.trackIndices.get(0);
        int best = 0, bestScore = -1;
        for (int i = 0; i < group.formats.length; i++) {
            Format format = group.formats[i];
            String language = format.language == null ? "" : format.language.toLowerCase(Locale.ROOT);
            int rank = values.k.size();
            while (rank > 0 && !language.startsWith(values.k.get(values.k.size() - rank))) rank--;
            int score = rank * 4 + ((format.roleFlags & 0x200) == 0 ? 2 : 0) + (format.selectionFlags & 1);
            if (score > bestScore) {
                best = i;
                bestScore = score;
            }
        }
        return best;
    }
}
