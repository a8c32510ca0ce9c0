/*
 * Checks how the payment manager b finishes a transaction n. Each test builds a manager whose
 * listener appends to told and puts a transaction into the static pending list b.b. It then calls
 * complete and reads the outcome from e(), b.b, the manager's completed list and its recheck count
 * g.requests.
 */
package mp.lib.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Payment completion as the SDK's payment manager runs it; the test plays the app's listener. */
@RunWith(RobolectricTestRunner.class)
public class PaymentCompletionTaskTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Every transaction the manager passes to its listener, in order; told::add serves as that
     * listener.
     */
    private final List<n> told = new ArrayList<n>();

    private b manager(k settings) {
        return new b(context, told::add, settings);
    }

    private static n pending(int type, int status) {
        n transaction = new n(type, status);
        // Locks on the list object itself, the one static list that every manager shares.
        synchronized (b.b) {
            b.b.add(transaction);
        }
        return transaction;
    }

    @Test
    public void pendingCardPaymentCompletes() {
        b manager = manager(new k(0));
        n transaction = pending(1, 1);
        manager.complete(transaction);

        assertEquals(3, transaction.e());
        assertFalse(b.b.contains(transaction));
        assertEquals(List.of(transaction), manager.completed);
        assertEquals(List.of(transaction), told);
        assertEquals(1, manager.g.requests);
    }

    @Test
    public void statusRules() {
        b manager = manager(new k(1));
        // Under k(1), a transaction at status 2 keeps that status and asks for no recheck. One at
        // status 1 keeps status 1 and asks for one, which brings this manager's count to 1.
        n failed = pending(1, 2);
        manager.complete(failed);
        assertEquals(2, failed.e());
        assertEquals(0, manager.g.requests);

        n stillPending = pending(1, 1);
        manager.complete(stillPending);
        assertEquals(1, stillPending.e());
        assertEquals(1, manager.g.requests);
    }

    @Test
    public void listenerIsToldWhenCompletionFails() {
        // With null settings the listener still hears of the transaction, yet it is never added to
        // completed.
        b manager = manager(null);
        n transaction = pending(1, 1);
        manager.complete(transaction);

        assertEquals(List.of(transaction), told);
        assertTrue(manager.completed.isEmpty());
    }
}
