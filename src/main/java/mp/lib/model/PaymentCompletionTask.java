/*
 * Completes one transaction for manager b. Depending on the transaction's e() value, it may call
 * the manager's g.a() and transaction.a(3). It then removes the transaction from the static
 * collection b.b under that collection's lock, stores it through b.store, and passes it to the
 * manager's e callback. If any step throws, the callback is still called with the transaction.
 */
package mp.lib.model;

import mp.MpUtils;

final class PaymentCompletionTask implements Runnable {
    private b manager;
    private n transaction;

    PaymentCompletionTask(b manager, n transaction) {
        this.manager = manager;
        this.transaction = transaction;
    }

    @Override
    public final void run() {
        try {
            boolean statusTwo = this.transaction.e() == 2;
            boolean statusThree = this.transaction.e() == 3;
            // g.a() runs only when e() is neither 2 nor 3. Its exceptions are ignored so that the
            // later steps still run.
            if (!statusTwo && !statusThree) {
                try {
                    this.manager.g.a();
                } catch (Exception e) {
                }
            }
            if (this.transaction.j() == 1 && this.transaction.e() == 1) {
                // a(3) is called only when j() and e() both return 1, payment broadcasts are
                // disabled for the manager's d, and f.r() returns 0.
                if (!MpUtils.isPaymentBroadcastEnabled(this.manager.d) && this.manager.f.r() == 0) {
                    this.transaction.a(3);
                }
            } else {
                this.transaction.j();
            }
            synchronized (b.b) {
                b.b.remove(this.transaction);
            }
            b.store(this.manager, this.transaction);
            if (this.manager.e != null) {
                this.manager.e.a(this.transaction);
            }
        } catch (Exception e) {
            if (this.manager.e != null) {
                this.manager.e.a(this.transaction);
            }
        }
    }
}
