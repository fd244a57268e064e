// Stand-in for the (obfuscated) Media3 DefaultAllocator used by the app: a, the only member it calls, is the number of bytes
// allocated. The stand-in player's loader holds each piece of media it loaded (hold) until the playing position has passed
// its end (release), as Media3's sample queues do, and drops all when loading starts over or stops (reset).
package N;

import java.util.ArrayDeque;

public final class f_2 {
    // The held pieces in load order, each {end of the piece in us, its bytes}.
    private final ArrayDeque<long[]> pieces = new ArrayDeque<>();
    private long bytes;

    /** Holds a loaded piece of media that ends at endUs. */
    public synchronized void hold(long endUs, long count) {
        pieces.add(new long[] {endUs, count});
        bytes += count;
    }

    /** Releases the pieces that the playing position has passed. */
    public synchronized void release(long positionUs) {
        while (!pieces.isEmpty() && pieces.peek()[0] <= positionUs) bytes -= pieces.remove()[1];
    }

    /** Releases everything: loading starts over or stops. */
    public synchronized void reset() {
        pieces.clear();
        bytes = 0;
    }

    public synchronized int a() {
        return (int) Math.min(Integer.MAX_VALUE, bytes);
    }
}
