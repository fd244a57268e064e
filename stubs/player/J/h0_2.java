// Stand-in for the (obfuscated) Media3 ShuffleOrder.DefaultShuffleOrder used by the app: b the shuffled indices, a its random.
package J;

import java.util.Random;

public final class h0_2 {
    public final int[] b;
    public final Random a;

    public h0_2(int[] shuffled, Random random) {
        this.b = shuffled;
        this.a = random;
    }

    /** cloneAndInsert(0, count): the new items take indices 0..count-1, the old ones shift up. */
    public h0_2 a(int count) {
        int[] shuffled = new int[b.length + count];
        // New items lead the order unshuffled; Media3 inserts them at random positions.
        for (int i = 0; i < shuffled.length; i++) shuffled[i] = i < count ? i : b[i - count] + count;
        return new h0_2(shuffled, new Random(a.nextLong()));
    }
}
