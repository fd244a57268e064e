// Stand-in for the (obfuscated) Media3 MediaSourceListUpdateMessage used by the app: the new sources and start position for the internal player.
package z;

import java.util.List;

public final class C_2 {
    final List<W_2> holders;
    final long positionUs;

    /**
     * Shuffle order and window index are dropped; Media3's message keeps them.
     */
    public C_2(List<W_2> holders, J.h0_2 shuffleOrder, int windowIndex, long positionUs) {
        this.holders = holders;
        this.positionUs = positionUs;
    }
}
