package nl.briberio.nativeh96;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

// Builds the item cards and guide rows; the static members are the targets of the card listeners.
final class NativeCardAdapter {
    static final String MARK = "favorite_mark";
    private static final int COLUMNS = 5;

    static final class Holder {
    }

    final NativeTvActivity activity;
    final List<NativeItem> items;
    private final int clickKind;
    // Cards with an action open it through the navigation; the others use the click kind.
    final List<Runnable> actions;
    final ArrayList<View> cards = new ArrayList<>();
    // A list read from the database plays on through its kind, country and group; other lists pass their items.
    String queueKind, queueCountry, queueGroup;
    // In a list of favourites, a card whose favourite is removed leaves the list.
    boolean favoritesOnly;

    NativeCardAdapter(NativeTvActivity activity, List<NativeItem> items, int clickKind, List<Runnable> actions) {
        this.activity = activity;
        this.items = items;
        this.clickKind = clickKind;
        this.actions = actions;
    }

    // A titled row that scrolls sideways; the focused card scrolls into view.
    LinearLayout row(String title) {
        LinearLayout line = new LinearLayout(activity);
        for (int i = 0; i < items.size(); i++) line.addView(card(i), cardParams());
        HorizontalScrollView scroller = new HorizontalScrollView(activity);
        scroller.setHorizontalScrollBarEnabled(false);
        scroller.addView(line);
        return titled(title, scroller);
    }

    // The whole list, in lines of five cards.
    LinearLayout grid(String title) {
        LinearLayout grid = new LinearLayout(activity);
        grid.setOrientation(LinearLayout.VERTICAL);
        LinearLayout line = null;
        for (int i = 0; i < items.size(); i++) {
            if (i % COLUMNS == 0) grid.addView(line = new LinearLayout(activity));
            line.addView(card(i), cardParams());
        }
        return titled(title, grid);
    }

    private LinearLayout titled(String title, View cardsView) {
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        if (title != null) box.addView(activity.heading(title, 20));
        box.addView(cardsView);
        box.post(new NativeFocusTask(0, this));
        return box;
    }

    private LinearLayout.LayoutParams cardParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(activity.dp(156), -2);
        params.setMargins(activity.dp(8), activity.dp(8), activity.dp(8), activity.dp(8));
        return params;
    }

    private View card(int index) {
        NativeItem item = items.get(index);
        // A series opens its episodes.
        int kind = clickKind == 4 && "series".equals(item.kind) && item.streamId.isEmpty() ? 3 : clickKind;
        View.OnClickListener click = actions != null ? new NativeCardClickListener(activity, actions.get(index), 7) : new NativeCardClickListener(this, item, kind);
        LinearLayout card = new LinearLayout(activity);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundResource(R.drawable.focus_card);
        card.setPadding(activity.dp(8), activity.dp(8), activity.dp(8), activity.dp(6));
        card.setFocusable(true);
        card.setTag(item.semanticKey());
        card.setContentDescription(item.title);
        card.setOnClickListener(click);
        card.setOnLongClickListener(new NativeCardLongClickListener(this, item, 0));
        card.setOnFocusChangeListener(new NativeCardFocusListener());
        card.setOnKeyListener(new NativeKeyListener(activity, 1));
        FrameLayout art = new FrameLayout(activity);
        art.setBackgroundResource(R.drawable.guide_row_background);
        ImageView image = new ImageView(activity);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        activity.imageLoader.load(item.image, image);
        art.addView(image, new FrameLayout.LayoutParams(-1, -1));
        if (!item.badges.isEmpty()) art.addView(text(TextUtils.join(" ", item.badges), 11, R.color.accent), new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.START));
        TextView mark = text("\u2605", 18, R.color.accent);
        mark.setTag(MARK);
        mark.setVisibility(item.favorite ? View.VISIBLE : View.GONE);
        mark.setOnClickListener(new NativeCardClickListener(this, item, 0));
        art.addView(mark, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        card.addView(art, new LinearLayout.LayoutParams(-1, activity.dp(76)));
        card.addView(text(item.title, 15, R.color.text));
        if (!item.subtitle.isEmpty()) card.addView(text(item.subtitle, 12, R.color.muted));
        if (item.progress > 0) {
            // Watch progress, or the part of the programme that has passed.
            LinearLayout bar = new LinearLayout(activity);
            bar.setBackgroundColor(activity.getColor(R.color.panel_focused));
            View done = new View(activity);
            done.setBackgroundColor(activity.getColor(R.color.accent));
            bar.addView(done, new LinearLayout.LayoutParams(0, -1, Math.min(1f, item.progress)));
            bar.addView(new View(activity), new LinearLayout.LayoutParams(0, -1, Math.max(0f, 1f - item.progress)));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, activity.dp(3));
            params.topMargin = activity.dp(4);
            card.addView(bar, params);
        }
        cards.add(card);
        return card;
    }

    private TextView text(String value, int size, int color) {
        TextView view = new TextView(activity);
        view.setText(value);
        view.setTextSize(size);
        view.setTextColor(activity.getColor(color));
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setPadding(activity.dp(4), activity.dp(2), activity.dp(4), 0);
        return view;
    }

    // The mark sits on the card's artwork.
    static void onFavoriteClick(NativeCardAdapter adapter, NativeItem item, View view) {
        adapter.activity.toggleFavorite(adapter, item, (View) view.getParent().getParent());
    }

    static void onGuideDayClick(NativeCardAdapter adapter, NativeItem item, View view) {}

    static void onGuideAxisClick(NativeCardAdapter adapter, NativeItem item, View view) {}

    static void onSeriesClick(NativeCardAdapter adapter, NativeItem item, View view) {}

    static void selectItemView(NativeCardAdapter adapter, NativeItem item, View view) {
        adapter.activity.play(item, adapter);
    }

    static void onProgrammeClick(NativeCardAdapter adapter, NativeItem item, View view) {}

    static void onRowClick(NativeCardAdapter adapter, NativeItem item, View view) {
        adapter.activity.openEntry(item, view);
    }

    static boolean handleItemLongClick(NativeCardAdapter adapter, NativeItem item, View view) {
        return adapter.activity.toggleFavorite(adapter, item, view);
    }

    static boolean onProgrammeLongClick(NativeCardAdapter adapter, NativeItem item, View view) {
        return false;
    }

    static void animateFocusScale(View view, boolean hasFocus) {
        float scale = hasFocus ? 1.06f : 1f;
        view.animate().scaleX(scale).scaleY(scale).setDuration(120).start();
    }

    // A new list takes the focus when nothing on the page has it, or when it holds the card the user came back to.
    static void notifyFocusCleared(NativeCardAdapter adapter) {
        NativeTvActivity activity = adapter.activity;
        View target = null;
        for (View card : adapter.cards) {
            if (card.getTag().equals(activity.focusTag) && card.isAttachedToWindow()) target = card;
        }
        if (target == null && activity.content.findFocus() == null) {
            for (View card : adapter.cards) if (target == null && card.isAttachedToWindow()) target = card;
        }
        if (target == null) return;
        if (target.getTag().equals(activity.focusTag)) activity.focusTag = null;
        target.requestFocus();
    }

    static void alignGuideScrollerPostLayout(NativeCardAdapter adapter, HorizontalScrollView scroller) {}

    static void alignGuideScrollerNow(NativeCardAdapter adapter, HorizontalScrollView scroller) {}

    static void bindItemRow(NativeItem item, Holder holder, LinearLayout row) {}

    static boolean onGuideRowKey(LinearLayout row, View view, int keyCode, KeyEvent event) {
        return false;
    }
}
