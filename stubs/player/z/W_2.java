// Stand-in for the (obfuscated) Media3 MediaSourceList.MediaSourceHolder used by the app: a media source, b uid.
package z;

public final class W_2 {
    public final J.a_2 a;
    public final Object b = new Object();

    public W_2(J.a_2 mediaSource, boolean useLazyPreparation) {
        this.a = mediaSource;
    }
}
