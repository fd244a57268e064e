// Stand-in for the (obfuscated, unnamed) Media3 ListenerSet the app reaches through player fields: a add, e send, d release.
package v;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.concurrent.CopyOnWriteArraySet;

public final class ListenerSet<T> {
    public interface Event<T> {
        void invoke(T listener);
    }

    private final CopyOnWriteArraySet<T> listeners = new CopyOnWriteArraySet<>();
    private final ArrayDeque<Event<T>> queue = new ArrayDeque<>();
    /**
     * Fixed to the main looper; Media3's ListenerSet runs on the looper it is built with.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean flushing, released;

    public void a(T listener) {
        if (!released) listeners.add(listener);
    }

    /** sendEvent; the event flag is not used. */
    public void e(int eventFlag, Event<T> event) {
        queueEvent(event);
        flushEvents();
    }

    public void d() {
        released = true;
        listeners.clear();
    }

    public void queueEvent(Event<T> event) {
        queue.add(event);
    }

    // Events run on the main looper in queue order; events queued by a listener run after the current one.
    public void flushEvents() {
        if (Looper.myLooper() != handler.getLooper()) {
            handler.post(this::flushEvents);
            return;
        }
        if (flushing) return;
        flushing = true;
        try {
            for (Event<T> event; (event = queue.poll()) != null; )
                for (T listener : listeners) if (!released) event.invoke(listener);
        } finally {
            flushing = false;
        }
    }
}
