// Stand-in for the (obfuscated) Media3 SystemHandlerWrapper used by the app: a is the wrapped Handler.
package v;

import android.os.Handler;

public final class s_2 {
    public final Handler a;

    public s_2(Handler handler) {
        this.a = handler;
    }

    /** obtainMessage(what, obj); b() on the result sends it. */
    public Message a(int what, Object obj) {
        return new Message(a.obtainMessage(what, obj));
    }

    /** post */
    public boolean c(Runnable runnable) {
        return a.post(runnable);
    }

    /** sendEmptyMessage */
    public boolean e(int what) {
        return a.sendEmptyMessage(what);
    }

    public static final class Message {
        private final android.os.Message message;

        Message(android.os.Message message) {
            this.message = message;
        }

        public void b() {
            message.sendToTarget();
        }
    }
}
