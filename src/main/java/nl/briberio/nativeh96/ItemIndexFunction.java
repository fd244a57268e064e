/*
 * Maps each NativeItem to the int from NativeTvActivity.guideRowIndex, for use where a
 * ToIntFunction is expected.
 */
package nl.briberio.nativeh96;

import java.util.function.ToIntFunction;

public final class ItemIndexFunction implements ToIntFunction {
    @Override
    public final int applyAsInt(Object object) {
        return NativeTvActivity.guideRowIndex((NativeItem) object);
    }
}
