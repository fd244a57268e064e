// Stand-in for the TV box (device and remote control): hosts the real NativeTvActivity under Robolectric,
// reads remote-control commands from stdin and launches the activities the app asks for.
package nl.briberio.nativeh96;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "nl-w960dp-h540dp-land-television-mdpi")
public class TvBox {
    private ActivityController<NativeTvActivity> tv;
    private ActivityController<? extends Activity> player;
    private Intent pendingSpeech;
    private int toasts;

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(TvBox.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // A TV box has no touchscreen: its windows are never in touch mode, so the remote's focus shows.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        tv = Robolectric.buildActivity(NativeTvActivity.class).setup();
        waitFor(1000);
        System.out.println("TV box ready: key, click, longclick, type, say, screen, shot, wait, away, quit");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) continue;
            String command = line.split(" ", 2)[0];
            String argument = line.length() > command.length() ? line.substring(command.length() + 1).trim() : "";
            if (command.equals("quit")) break;
            try {
                handle(command, argument);
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
            waitFor(200);
            launchStarted();
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            System.out.println("ok");
        }
    }

    private void handle(String command, String argument) throws Exception {
        switch (command) {
            case "key": pressKey(argument); break;
            case "click": System.out.println(clickOn(argument, false) ? "clicked" : "not found: " + argument); break;
            case "longclick": System.out.println(clickOn(argument, true) ? "long clicked" : "not found: " + argument); break;
            case "type": type(argument); break;
            case "say": say(argument); break;
            case "screen": screen(); break;
            case "shot": shot(argument); break;
            case "wait": waitFor(Long.parseLong(argument)); break;
            case "away": away(Long.parseLong(argument)); break;
            default: System.out.println("unknown command: " + command);
        }
    }

    private Activity current() {
        return player != null ? player.get() : tv.get();
    }

    private Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private View root() {
        Dialog dialog = dialog();
        return dialog != null ? dialog.getWindow().getDecorView() : current().getWindow().getDecorView();
    }

    // Runs the main looper and the fake clock while real time passes, so background work completes.
    private void waitFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        if (player != null && player.get().isFinishing()) closePlayer();
    }

    // HOME: the user leaves the app for a while, then comes back to the screen that was showing.
    private void away(long millis) throws InterruptedException {
        ActivityController<? extends Activity> shown = player != null ? player : tv;
        // Only pause and stop run here; Android also calls onSaveInstanceState when an activity is
        // stopped in the background, and this harness leaves that out.
        shown.pause().stop();
        System.out.println("left the app");
        waitFor(millis);
        shown.restart().start().resume();
        System.out.println("back in the app");
    }

    private void pressKey(String name) {
        int code = KeyEvent.keyCodeFromString(name.startsWith("KEYCODE_") ? name : "KEYCODE_" + name);
        if (code == KeyEvent.KEYCODE_UNKNOWN) {
            System.out.println("unknown key: " + name);
            return;
        }
        Dialog dialog = dialog();
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent event = new KeyEvent(action, code);
            boolean handled = dialog != null ? dialog.dispatchKeyEvent(event) : current().dispatchKeyEvent(event);
            if (!handled && action == KeyEvent.ACTION_UP && code == KeyEvent.KEYCODE_BACK && dialog == null) current().onBackPressed();
            if (!handled && action == KeyEvent.ACTION_DOWN) moveFocus(code);
        }
    }

    // As the device's view root does: an arrow key that no view handled moves the focus that way.
    private void moveFocus(int code) {
        int direction = code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT
                : code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN : 0;
        if (direction == 0) return;
        View focused = root().findFocus();
        View next = focused == null ? root() : focused.focusSearch(direction);
        if (next != null) next.requestFocus(direction);
    }

    private static String label(View view) {
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        if (text == null || text.length() == 0) text = view.getContentDescription();
        return text == null ? "" : text.toString();
    }

    private static void visible(View view, List<View> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        out.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) visible(group.getChildAt(i), out);
        }
    }

    private boolean clickOn(String text, boolean longClick) {
        List<View> views = new ArrayList<>();
        visible(root(), views);
        for (View view : views) {
            if (view instanceof AdapterView && clickEntry((AdapterView<?>) view, text)) return true;
        }
        for (View view : views) {
            if (!label(view).contains(text)) continue;
            // Touching a text field focuses it, so type goes there.
            if (view instanceof EditText) return view.requestFocus();
            // A text inside a clickable container clicks the container.
            View target = view;
            while (!(longClick ? target.isLongClickable() : target.isClickable()) && target.getParent() instanceof View) target = (View) target.getParent();
            if (longClick ? target.performLongClick() : target.performClick()) return true;
        }
        return false;
    }

    private static boolean clickEntry(AdapterView<?> list, String text) {
        Adapter adapter = list.getAdapter();
        if (adapter == null) return false;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (String.valueOf(adapter.getItem(i)).contains(text)) {
                return list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
            }
        }
        return false;
    }

    private void type(String text) {
        List<View> views = new ArrayList<>();
        visible(root(), views);
        EditText field = null;
        for (View view : views) {
            if (view instanceof EditText && (field == null || view.isFocused())) field = (EditText) view;
        }
        if (field == null) {
            System.out.println("no text field");
            return;
        }
        // The field's whole text is replaced in one setText call, with no key events or input
        // method; typing on a device goes through the input method and inserts at the cursor.
        field.setText(text);
    }

    private void say(String text) {
        if (pendingSpeech == null) {
            System.out.println("no speech request");
            return;
        }
        ArrayList<String> results = new ArrayList<>();
        results.add(text);
        shadowOf(tv.get()).receiveResult(pendingSpeech, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, results));
        pendingSpeech = null;
    }

    private void screen() {
        Dialog dialog = dialog();
        System.out.println("== " + current().getClass().getSimpleName() + (dialog != null ? " (dialog showing)" : ""));
        print(current().getWindow().getDecorView(), 0);
        if (dialog != null) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView(), 0);
        }
    }

    private static void print(View view, int depth) {
        if (view.getVisibility() != View.VISIBLE) return;
        String label = label(view);
        if (view instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) System.out.println("  ".repeat(depth) + "- " + adapter.getItem(i));
        } else if (!label.isEmpty()) {
            System.out.println("  ".repeat(depth) + (view.isFocused() ? "> " : "") + label.replace('\n', ' ')
                    + (view instanceof EditText ? " [field]" : view.isClickable() ? " [button]" : ""));
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), label.isEmpty() ? depth : depth + 1);
        }
    }

    private void shot(String file) throws Exception {
        View decor = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            View view = dialog.getWindow().getDecorView();
            canvas.translate((decor.getWidth() - view.getWidth()) / 2f, (decor.getHeight() - view.getHeight()) / 2f);
            view.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }

    // Launches what the app started: the player from its Intent; other Intents are printed.
    private void launchStarted() throws InterruptedException {
        ShadowActivity shadow = shadowOf(current());
        Intent intent;
        while ((intent = shadow.getNextStartedActivity()) != null) {
            if (RecognizerIntent.ACTION_RECOGNIZE_SPEECH.equals(intent.getAction())) {
                pendingSpeech = intent;
                System.out.println("speech request: answer with say <text>");
            } else if (intent.getComponent() != null && intent.getComponent().getClassName().equals(NativePlayerActivity.class.getName())) {
                // Here the TV activity is paused and stopped before the player is created; on
                // Android the caller is paused, the new activity is created, started and resumed,
                // and only then is the caller stopped.
                tv.pause().stop();
                player = Robolectric.buildActivity(NativePlayerActivity.class, intent).setup();
                System.out.println("started NativePlayerActivity");
                waitFor(500);
            } else {
                System.out.println("intent: " + intent + " data=" + intent.getData() + " flags=" + intent.getFlags());
            }
        }
    }

    private void closePlayer() {
        // The player is destroyed before the TV activity comes back; Android instead pauses the
        // finishing activity, resumes the one below it, and stops and destroys the finishing one
        // after that.
        player.pause().stop().destroy();
        player = null;
        tv.restart().start().resume();
        System.out.println("back to NativeTvActivity");
    }
}
