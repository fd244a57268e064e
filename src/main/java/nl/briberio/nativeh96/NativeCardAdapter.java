package nl.briberio.nativeh96;

import android.view.KeyEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

// Builds the item cards and guide rows; the static members are the targets of the card listeners.
final class NativeCardAdapter {

    static final class Holder {
    }

    static void onFavoriteClick(NativeCardAdapter adapter, NativeItem item, View view) {}

    static void onGuideDayClick(NativeCardAdapter adapter, NativeItem item, View view) {}

    static void onGuideAxisClick(NativeCardAdapter adapter, NativeItem item, View view) {}

    static void onSeriesClick(NativeCardAdapter adapter, NativeItem item, View view) {}

    static void selectItemView(NativeCardAdapter adapter, NativeItem item, View view) {}

    static void onProgrammeClick(NativeCardAdapter adapter, NativeItem item, View view) {}

    static void onRowClick(NativeCardAdapter adapter, NativeItem item, View view) {}

    static boolean handleItemLongClick(NativeCardAdapter adapter, NativeItem item, View view) {
        return false;
    }

    static boolean onProgrammeLongClick(NativeCardAdapter adapter, NativeItem item, View view) {
        return false;
    }

    static void animateFocusScale(View view, boolean hasFocus) {}

    static void notifyFocusCleared(NativeCardAdapter adapter) {}

    static void alignGuideScrollerPostLayout(NativeCardAdapter adapter, HorizontalScrollView scroller) {}

    static void alignGuideScrollerNow(NativeCardAdapter adapter, HorizontalScrollView scroller) {}

    static void bindItemRow(NativeItem item, Holder holder, LinearLayout row) {}

    static boolean onGuideRowKey(LinearLayout row, View view, int keyCode, KeyEvent event) {
        return false;
    }
}
