// Stand-in for the (obfuscated) Media3 ExoPlayer.Builder used by the app: u buildCalled; d, f, g media source, load control and bandwidth meter suppliers.
package z;

import android.content.Context;

import java.util.function.Supplier;

public final class o_2 {
    final Context context;
    public boolean u;
    public Supplier<?> d, f, g;

    public o_2(Context context) {
        this.context = context;
    }
}
