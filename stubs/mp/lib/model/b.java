/*
 * Stand-in for part of the card and carrier payment SDK, which no registry reached here serves.
 * A billing service is not rebuilt: only the members that the SDK's two real files call.
 */
package mp.lib.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** The payment manager. */
public class b {
    /** Pending transactions. */
    public static final List<n> b = new ArrayList<n>();

    public final Context d;
    public final PaymentListener e;
    public final k f;
    public final StatusRecheck g = new StatusRecheck();
    public final List<n> completed = new ArrayList<n>();

    public b(Context context, PaymentListener listener, k settings) {
        this.d = context;
        this.e = listener;
        this.f = settings;
    }

    static void store(b manager, n transaction) {
        manager.completed.add(transaction);
    }

    /** A pending transaction completed: finish it on the caller's thread. */
    public void complete(n transaction) {
        new PaymentCompletionTask(this, transaction).run();
    }
}
