/*
 * Stateless focus listener that hands each focus change to the card adapter's focus scale
 * animation.
 */
package nl.briberio.nativeh96;

import android.view.View;

public final class NativeCardFocusListener implements View.OnFocusChangeListener {
    public final void onFocusChange(View view, boolean hasFocus) {
        NativeCardAdapter.animateFocusScale(view, hasFocus);
    }
}
