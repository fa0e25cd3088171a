// Stand-in for Google Play services' listener holder (shrunk k4.i): holds a listener under its key
// (a_2) and hands notifiers (b_2) to it on the holder's looper.
package k4;

import android.os.Handler;
import android.os.Looper;

public final class i_2 {
    private final Handler handler;
    private volatile Object listener;
    public volatile a_2 c;

    public i_2(Looper looper, Object listener, String tag) {
        this.handler = new Handler(looper);
        this.listener = listener;
        this.c = new a_2(listener, tag);
    }

    // Drops the listener and its key: later notifiers get b() instead of a().
    public void a() {
        listener = null;
        c = null;
    }

    // Posts the notifier to the looper; the listener is read when it runs.
    public void b(final b_2 notifier) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Object current = listener;
                if (current == null) {
                    notifier.b();
                } else {
                    notifier.a(current);
                }
            }
        });
    }

    // A listener's key: the same listener object under the same tag.
    public static final class a_2 {
        private final Object listener;
        private final String tag;

        public a_2(Object listener, String tag) {
            this.listener = listener;
            this.tag = tag;
        }

        // The key's id, which calls to the service carry.
        public String a() {
            return tag + "@" + System.identityHashCode(listener);
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof a_2 && ((a_2) other).listener == listener && ((a_2) other).tag.equals(tag);
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(listener) * 31 + tag.hashCode();
        }
    }

    public interface b_2 {
        void a(Object listener);

        // The listener was gone when the notifier ran.
        void b();
    }
}
