package nl.briberio.nativeh96;

import android.os.SystemClock;

/**
 * Lets a paused live stream keep buffering for up to an hour, then continue from that buffer after
 * resume.
 */
final class LivePauseLoadControl extends z.i_2 {
    static final long MAX_PAUSE_MS = 3600000;
    static final int DEFAULT_PLAYBACK_START_MS = 1000;
    static final int DEFAULT_REBUFFER_MS = 2000;
    private final int pauseByteLimit;
    private volatile boolean catchingUp;
    /**
     * -1 means no pause or no extended buffer is active; both are set from elapsedRealtime so
     * sleep does not break the hour.
     */
    private volatile long pauseStartedAt = -1;
    private volatile long extendedBufferStartedAt = -1;

    public LivePauseLoadControl(int pauseByteLimit) {
        this(pauseByteLimit, DEFAULT_PLAYBACK_START_MS, DEFAULT_REBUFFER_MS);
    }

    public LivePauseLoadControl(int pauseByteLimit, int bufferForPlaybackMs, int bufferForPlaybackAfterRebufferMs) {
        super(new N.f_2(), bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs, pauseByteLimit);
        this.pauseByteLimit = pauseByteLimit;
    }

    public void setLivePaused(boolean paused) {
        if (paused) {
            // Repeated pause calls keep the first start time.
            if (pauseStartedAt < 0) {
                pauseStartedAt = SystemClock.elapsedRealtime();
            }
            // The extended window starts only once, so pausing again during catch-up does not
            // extend it.
            if (extendedBufferStartedAt < 0) {
                extendedBufferStartedAt = pauseStartedAt;
            }
            catchingUp = false;
        } else if (pauseStartedAt >= 0) {
            pauseStartedAt = -1;
            // After resuming, keep the extended buffer while less than an hour has passed since it was
            // first granted. A further pause does not restart that hour.
            catchingUp = extendedBufferStartedAt >= 0 && (SystemClock.elapsedRealtime() - extendedBufferStartedAt) < MAX_PAUSE_MS;
            if (!catchingUp) {
                extendedBufferStartedAt = -1;
            }
        }
    }

    /** Ends the catch-up phase and drops the extended buffer window. */
    public void finishLiveCatchup() {
        if (!catchingUp) {
            return;
        }
        catchingUp = false;
        extendedBufferStartedAt = -1;
    }

    @Override
    public boolean shouldContinueLoading(z.G_2 loadingInfo) {
        // Read the volatile once so the check and the elapsed time use the same value.
        long extendedBufferStartedAt = this.extendedBufferStartedAt;
        if (extendedBufferStartedAt >= 0 && (pauseStartedAt >= 0 || catchingUp)) {
            long elapsed = SystemClock.elapsedRealtime() - extendedBufferStartedAt;
            if (elapsed < MAX_PAUSE_MS) {
                // Keep loading up to one hour of media, bounded by the byte limit.
                return loadingInfo.b < (MAX_PAUSE_MS * 1000)
                        && ((N.f_2) getAllocator()).a() < pauseByteLimit;
            }
            // Hour used up while still paused: stop loading rather than fall back, so the buffer
            // does not grow.
            if (pauseStartedAt >= 0) {
                return false;
            }
            // Hour used up after resume: end catch-up and return to the normal rules.
            finishLiveCatchup();
        }
        return super.shouldContinueLoading(loadingInfo);
    }
}
