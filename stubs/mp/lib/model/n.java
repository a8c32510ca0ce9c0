/*
 * Stand-in for part of the card and carrier payment SDK, which no registry reached here serves.
 * A billing service is not rebuilt: only the members that the SDK's two real files call.
 */
package mp.lib.model;

/** A transaction. */
public class n {
    private final int paymentType;
    private int billingStatus;

    public n(int paymentType, int billingStatus) {
        this.paymentType = paymentType;
        this.billingStatus = billingStatus;
    }

    public int e() {
        return billingStatus;
    }

    public void a(int billingStatus) {
        this.billingStatus = billingStatus;
    }

    public int j() {
        return paymentType;
    }
}
