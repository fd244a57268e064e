// Stand-in for the (obfuscated) Guava ImmutableList used by the app: m is of(element).
package I0;

import java.util.AbstractList;

public abstract class ImmutableList<E> extends AbstractList<E> {
    public static <E> RegularImmutableList<E> m(E element) {
        return new RegularImmutableList<>(new Object[] {element});
    }
}
