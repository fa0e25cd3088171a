// Stand-in for AndroidX's shrunk androidx.appcompat.widget.q0 (here q0_2), which can't be had under
// that name: only the member ThreadTrafficTagger calls, handing on to android.net.TrafficStats.
package androidx.appcompat.widget;

import android.net.TrafficStats;

public final class q0_2 {

    /** The calling thread's current traffic stats tag. */
    public static int b() {
        return TrafficStats.getThreadStatsTag();
    }

    private q0_2() { }
}
