// Stand-in for the (obfuscated) Media3 Assertions and Log used by the app.
package v;

import android.util.Log;

public final class a_2 {
    private a_2() {
    }

    /** checkState */
    public static void i(boolean expression) {
        if (!expression) throw new IllegalStateException();
    }

    /** checkStateNotNull */
    public static <T> T j(T reference) {
        if (reference == null) throw new IllegalStateException();
        return reference;
    }

    public static void s(String tag, String message) {
        Log.i(tag, message);
    }

    public static void A(String tag, String message) {
        Log.w(tag, message);
    }
}
