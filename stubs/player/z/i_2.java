// Stand-in for the (obfuscated) Media3 DefaultLoadControl used by the app: the player's loader asks it whether to keep loading.
package z;

public class i_2 {
    static final long MAX_BUFFER_US = 50_000_000;
    private final N.f_2 allocator;
    final int bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs;
    private final int targetBufferBytes;

    public i_2(N.f_2 allocator, int bufferForPlaybackMs, int bufferForPlaybackAfterRebufferMs, int targetBufferBytes) {
        this.allocator = allocator;
        this.bufferForPlaybackMs = bufferForPlaybackMs;
        this.bufferForPlaybackAfterRebufferMs = bufferForPlaybackAfterRebufferMs;
        this.targetBufferBytes = targetBufferBytes;
    }

    // Load while less than 50 s is buffered ahead and the byte target is not reached.
    public boolean shouldContinueLoading(G_2 parameters) {
        // Unlike DefaultLoadControl, there is no minimum-buffer rule and no hysteresis.
        return parameters.b < MAX_BUFFER_US && allocator.a() < targetBufferBytes;
    }

    public N.f_2 getAllocator() {
        return allocator;
    }
}
