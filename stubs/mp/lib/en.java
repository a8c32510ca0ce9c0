/*
 * Stand-in for part of the card and carrier payment SDK, which no registry reached here serves.
 * A billing service is not rebuilt: only the members that the SDK's two real files call.
 */
package mp.lib;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** The SDK's texts. */
public final class en {
    private static final Map<String, String> TEXTS = new HashMap<String, String>();

    static {
        TEXTS.put("cc_error_required", "This field is required");
        TEXTS.put("cc_error_card_number", "Invalid card number");
        TEXTS.put("cc_error_expiration_date", "Invalid expiration date");
        TEXTS.put("cc_error_cvv", "Invalid security code");
        TEXTS.put("cc_error_invalid", "Invalid value");
    }

    /** The text of the key, with the args formatted in; the key itself when it has none. */
    public static String a(Context context, String key, String[] args) {
        String text = TEXTS.get(key);
        return text == null ? key : String.format(text, (Object[]) args);
    }
}
