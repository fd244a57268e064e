/*
 * Predicate that picks one of two tests by kind, with filterArg as the fixed reference value: kind
 * 0 checks each item against a Set through NativePreferences, and any other kind compares it with
 * a reference NativeItem.
 */
package nl.briberio.nativeh96;

import java.util.Set;
import java.util.function.Predicate;

public final class ItemFilter implements Predicate {
    public final int kind;
    public final Object filterArg;

    public ItemFilter(int kind, Object filterArg) {
        this.kind = kind;
        this.filterArg = filterArg;
    }

    @Override
    public final boolean test(Object object) {
        int kind = this.kind;
        Object filterArg = this.filterArg;
        switch (kind) {
            case 0:
                return NativePreferences.isNotInFavorites((Set)filterArg, (NativeItem) object);
            default:
                return NativeTvActivity.compareSearchItems((NativeItem) filterArg, (NativeItem) object);
        }
    }
}
