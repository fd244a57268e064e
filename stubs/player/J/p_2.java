// Stand-in for the (obfuscated) Media3 supplier lambdas used by the app: kinds 2-4 supply the captured object, 5 whether the internal player is released.
package J;

import java.util.function.Supplier;

public final class p_2 implements Supplier<Object> {
    private final int kind;
    private final Object value;

    public p_2(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public Object get() {
        return kind == 5 ? ((z.F_2) value).J_3 : value;
    }
}
