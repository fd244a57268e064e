package nl.briberio.nativeh96;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

// Builds the item cards and guide rows; the static members are the targets of the card listeners.
final class NativeCardAdapter {
    static final String MARK = "favorite_mark";
    private static final int COLUMNS = 5;

    // A guide row's (or the catch-up list's) loaded programmes.
    static final class Holder {
        final NativeCardAdapter adapter;
        List<NativeItem> programmes;

        Holder(NativeCardAdapter adapter) {
            this.adapter = adapter;
        }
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
    // A guide: the first second of its day; its cards are the channels' rows.
    long dayStart;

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
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(activity.dp(156), ViewGroup.LayoutParams.WRAP_CONTENT);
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
        // Long press: programmes and episodes show their description, anything else toggles a favourite.
        card.setOnLongClickListener(new NativeCardLongClickListener(this, item, clickKind == 5 || "series".equals(item.kind) && !item.streamId.isEmpty() ? 1 : 0));
        card.setOnFocusChangeListener(new NativeCardFocusListener());
        card.setOnKeyListener(new NativeKeyListener(activity, 1));
        FrameLayout art = new FrameLayout(activity);
        art.setBackgroundResource(R.drawable.guide_row_background);
        ImageView image = new ImageView(activity);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        activity.imageLoader.load(item.image, image);
        art.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (!item.badges.isEmpty()) art.addView(text(TextUtils.join(" ", item.badges), 11, R.color.accent), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
        TextView mark = text("\u2605", 18, R.color.accent);
        mark.setTag(MARK);
        mark.setVisibility(item.favorite ? View.VISIBLE : View.GONE);
        mark.setOnClickListener(new NativeCardClickListener(this, item, 0));
        art.addView(mark, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        card.addView(art, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, activity.dp(76)));
        card.addView(text(item.title, 15, R.color.text));
        if (!item.subtitle.isEmpty()) card.addView(text(item.subtitle, 12, R.color.muted));
        if (item.progress > 0) {
            // Watch progress, or the part of the programme that has passed.
            LinearLayout bar = new LinearLayout(activity);
            bar.setBackgroundColor(activity.getColor(R.color.panel_focused));
            View done = new View(activity);
            done.setBackgroundColor(activity.getColor(R.color.accent));
            bar.addView(done, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, Math.min(1f, item.progress)));
            bar.addView(new View(activity), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, Math.max(0f, 1f - item.progress)));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, activity.dp(3));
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

    static void onGuideDayClick(NativeCardAdapter adapter, NativeItem item, View view) {
        adapter.activity.showGuideDay(item, view.getTag());
    }

    // "Nu" on the time axis: today, with the focus on what runs now.
    static void onGuideAxisClick(NativeCardAdapter adapter, NativeItem item, View view) {
        adapter.activity.showGuideDay(item, null);
    }

    // A series opens its episodes; the button in an episode's description marks it (not) watched.
    static void onSeriesClick(NativeCardAdapter adapter, NativeItem item, View view) {
        if (item.streamId.isEmpty()) adapter.activity.navigate(new DeferredTvCall(adapter.activity, null, null, item, 0), view);
        else adapter.activity.markWatched(item);
    }

    static void playItem(NativeCardAdapter adapter, NativeItem item, View view) {
        adapter.activity.play(item, adapter);
    }

    // A programme running now plays its channel live, a past one with an archive plays as catch-up.
    static void onProgrammeClick(NativeCardAdapter adapter, NativeItem item, View view) {
        long now = System.currentTimeMillis() / 1000;
        NativeTvActivity activity = adapter.activity;
        if (item.startTimestamp <= now && now < item.endTimestamp) activity.play(adapter.items.get(adapter.cards.indexOf(view.getParent())), adapter);
        else if (NativeTvActivity.isCatchupAvailable(item)) activity.play(item, adapter);
        else return;
        activity.focusTag = view.getTag();
    }

    static void onRowClick(NativeCardAdapter adapter, NativeItem item, View view) {
        adapter.activity.openEntry(item, view);
    }

    static boolean handleItemLongClick(NativeCardAdapter adapter, NativeItem item, View view) {
        if ("recording".equals(item.kind)) return adapter.activity.confirmDeleteRecording(item);
        return adapter.activity.toggleFavorite(adapter, item, view);
    }

    static boolean onProgrammeLongClick(NativeCardAdapter adapter, NativeItem item, View view) {
        return adapter.activity.showDescription(adapter, item);
    }

    static void animateFocusScale(View view, boolean hasFocus) {
        float scale = hasFocus ? 1.06f : 1f;
        view.animate().scaleX(scale).scaleY(scale).setDuration(120).start();
    }

    // A new list takes the focus when nothing on the page has it, or when it holds the card the user came back to.
    static void focusNewList(NativeCardAdapter adapter) {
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

    // Guide rows and axis: 4 dp a minute.
    int width(long seconds) {
        return activity.dp((int) (seconds / 15));
    }

    // The guide's rows on screen, the one below them and the row of the programme to focus again load their day.
    void loadVisibleRows() {
        boolean above = false;
        for (int i = 0; i < cards.size(); i++) {
            NativeItem channel = items.get(i);
            boolean visible = cards.get(i).getGlobalVisibleRect(new Rect());
            if (!channel.epgLoading && (visible || above || String.valueOf(activity.focusTag).startsWith(channel.semanticKey() + "@"))) activity.loadGuideRow(this, i);
            above = visible;
        }
    }

    // Once laid out, the guide shows now (on another day the same hour) and loads the rows in view.
    static void alignGuideScrollerPostLayout(NativeCardAdapter adapter, HorizontalScrollView scroller) {
        if (!scroller.isAttachedToWindow()) return;
        if (!scroller.isLaidOut()) {
            scroller.postOnAnimation(new NativeCardScrollTask(adapter, scroller, 0));
            return;
        }
        alignGuideScrollerNow(adapter, scroller);
        adapter.loadVisibleRows();
    }

    // Half an hour before now is at the left edge.
    static void alignGuideScrollerNow(NativeCardAdapter adapter, HorizontalScrollView scroller) {
        scroller.scrollTo(adapter.width(Math.max(0, Math.floorMod(System.currentTimeMillis() / 1000 - adapter.dayStart, 86400L) - 1800)), 0);
    }

    // A loaded guide row: the day's programmes on the time axis, the one running now marked; without any, the channel
    // as "Nog niet bekend". A catch-up list goes to its page.
    static void bindItemRow(NativeItem item, Holder holder, LinearLayout row) {
        NativeCardAdapter guide = holder.adapter;
        NativeTvActivity activity = guide.activity;
        if (row == null) {
            activity.showProgrammes(item, guide);
            return;
        }
        long now = System.currentTimeMillis() / 1000, at = guide.dayStart, end = at + 86400;
        ArrayList<NativeItem> programmes = new ArrayList<>();
        for (NativeItem programme : holder.programmes) if (programme.endTimestamp > at && programme.startTimestamp < end) programmes.add(programme);
        if (programmes.isEmpty()) {
            NativeItem none = new NativeItem();
            none.title = activity.t("Nog niet bekend");
            none.startTimestamp = at;
            none.endTimestamp = end;
            programmes.add(none);
        }
        View focus = null;
        for (NativeItem programme : programmes) {
            long from = Math.max(programme.startTimestamp, at), to = Math.min(programme.endTimestamp, end);
            if (to <= from) continue;
            if (from > at) row.addView(new View(activity), new LinearLayout.LayoutParams(guide.width(from - at), ViewGroup.LayoutParams.MATCH_PARENT));
            boolean running = programme.startTimestamp <= now && now < programme.endTimestamp;
            TextView cell = guide.text(programme.title + "\n" + (running ? activity.t("Nu") + " \u00b7 " : "")
                    + String.format(Locale.ROOT, "%tR - %tR", programme.startTimestamp * 1000, programme.endTimestamp * 1000), 13, running ? R.color.accent : R.color.text);
            cell.setSingleLine(false);
            cell.setMaxLines(2);
            cell.setFocusable(true);
            cell.setBackgroundResource(R.drawable.focus_card);
            cell.setTag(item.semanticKey() + "@" + programme.startTimestamp);
            cell.setContentDescription(programme.title);
            cell.setOnClickListener(new NativeCardClickListener(guide, programme, 5));
            cell.setOnLongClickListener(new NativeCardLongClickListener(guide, programme, 1));
            cell.setOnKeyListener(new NativeKeyListener(row, 0));
            row.addView(cell, new LinearLayout.LayoutParams(guide.width(to - from), ViewGroup.LayoutParams.MATCH_PARENT));
            at = to;
            if (cell.getTag().equals(activity.focusTag) || focus == null && running && guide.cards.indexOf(row) == 0 && activity.content.findFocus() == null) focus = cell;
        }
        if (focus == null) return;
        HorizontalScrollView scroller = (HorizontalScrollView) row.getParent().getParent();
        // Back at a programme its row stays where it is; the first focus keeps the guide at now.
        if (focus.getTag().equals(activity.focusTag)) activity.focusTag = null;
        else scroller.post(new NativeCardScrollTask(guide, scroller, 1));
        focus.requestFocus();
        guide.loadVisibleRows();
    }

    // LEFT/RIGHT move along a guide row, UP/DOWN to the programme at the same time in the row above or below (a row
    // still loading keeps the focus; past the first row it leaves the guide); BACK goes back.
    static boolean onGuideRowKey(LinearLayout row, View view, int keyCode, KeyEvent event) {
        NativeCardAdapter guide = ((Holder) row.getTag()).adapter;
        boolean along = keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT;
        if (!along && keyCode != KeyEvent.KEYCODE_DPAD_UP && keyCode != KeyEvent.KEYCODE_DPAD_DOWN) return NativeTvActivity.forwardShellKeyEvent(guide.activity, view, keyCode, event);
        int step = keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_UP ? -1 : 1;
        ViewGroup lines = (ViewGroup) row.getParent();
        ViewGroup next = along ? row : (ViewGroup) lines.getChildAt(lines.indexOfChild(row) + step);
        if (event.getAction() != KeyEvent.ACTION_DOWN || next == lines.getChildAt(0) || next == null) return along;
        View target = null, scroller = (View) lines.getParent();
        int left = scroller.getScrollX();
        if (along) {
            for (int i = row.indexOfChild(view) + step; target == null && i >= 0 && i < row.getChildCount(); i += step) if (row.getChildAt(i).isFocusable()) target = row.getChildAt(i);
        } else {
            // The programme at the middle of this one's part on screen; the guide stays at its time.
            int x = (Math.max(view.getLeft(), left) + Math.min(view.getRight(), left + scroller.getWidth())) / 2;
            for (int i = 0; i < next.getChildCount() && (target == null || target.getRight() <= x); i++) if (next.getChildAt(i).isFocusable()) target = next.getChildAt(i);
        }
        if (target != null) target.requestFocus();
        if (!along) scroller.scrollTo(left, 0);
        guide.loadVisibleRows();
        return true;
    }
}
