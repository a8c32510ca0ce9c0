/*
 * Stand-in for part of the card and carrier payment SDK, which no registry reached here serves.
 * A billing service is not rebuilt: only the members that the SDK's two real files call.
 */
package mp;

import android.content.Context;
import android.content.Intent;

public class MpUtils {
    /** The action of the payment status broadcast. */
    public static final String PAYMENT_STATUS_ACTION = "mp.PAYMENT_STATUS_CHANGED";

    /** True when the app declares a receiver for the payment status broadcast. */
    public static boolean isPaymentBroadcastEnabled(Context context) {
        Intent intent = new Intent(PAYMENT_STATUS_ACTION).setPackage(context.getPackageName());
        return !context.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty();
    }
}
