// Stand-in for the (obfuscated) Media3 ExoPlayerImpl as seen by the app's media metrics task: s_3 is the analytics collector.
package z;

public abstract class A_2 extends X.ExoPlayerImpl {
    public final A.k_2 s_3 = new A.k_2();
}
