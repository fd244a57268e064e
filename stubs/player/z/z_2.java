// Stand-in for the (obfuscated) Media3 MediaSourceHolderSnapshot used by the app; its uid a also serves as the period id.
package z;

public final class z_2 {
    public final Object a;
    final J.a_2 source;

    public z_2(Object uid, J.a_2 source) {
        this.a = uid;
        this.source = source;
    }
}
