// Stand-in for the (obfuscated) Guava RegularImmutableList used by the app: j is the empty list, i its size.
package I0;

public final class RegularImmutableList<E> extends ImmutableList<E> {
    public static final RegularImmutableList<Object> j = new RegularImmutableList<>(new Object[0]);
    public final int i;
    private final Object[] elements;

    RegularImmutableList(Object[] elements) {
        this.elements = elements;
        this.i = elements.length;
    }

    @SuppressWarnings("unchecked")
    @Override
    public E get(int index) {
        return (E) elements[index];
    }

    @Override
    public int size() {
        return i;
    }
}
