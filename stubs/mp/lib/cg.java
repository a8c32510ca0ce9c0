/*
 * Stand-in for part of the card and carrier payment SDK, which no registry reached here serves.
 * A billing service is not rebuilt: only the members that the SDK's two real files call, and
 * show(), which opens the card dialog that DialogClickListener serves.
 */
package mp.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/** The card dialog's owner. */
public class cg {
    static final String TAG = "mp.lib";
    /** The card form's fields with their text views in the dialog. */
    private static final String[] FIELD_NAMES = {"card_holder_name", "card_number", "card_expiration_date", "card_cvv",
            "card_holder_city", "card_holder_zip", "card_holder_zip_numeric", "card_holder_address"};
    private static final int[] FIELD_VIEW_IDS = {1001, 1002, 1003, 1004, 1006, 1007, 1007, 1008};

    private final Activity activity;
    private final mp.lib.model.l form;
    private final String[] states;
    private final Map<String, String> values = new HashMap<String, String>();
    public final EncryptionKey g;
    public Dialog j;
    public String i;
    /** The form that the dialog submitted, or null. */
    public mp.lib.model.a submitted;

    public cg(Activity activity, mp.lib.model.l form, EncryptionKey g, String[] states) {
        this.activity = activity;
        this.form = form;
        this.g = g;
        this.states = states;
    }

    /** Opens the card dialog: a text field per form field, the state button, confirm and cancel. */
    public void show() {
        DialogClickListener listener = new DialogClickListener(this);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (int n = 0; n < FIELD_NAMES.length; n++) {
            if (form.a(FIELD_NAMES[n]) != null && layout.findViewById(FIELD_VIEW_IDS[n]) == null) {
                EditText text = new EditText(activity);
                text.setId(FIELD_VIEW_IDS[n]);
                text.setHint(FIELD_NAMES[n]);
                layout.addView(text);
            }
        }
        if (form.a("card_holder_state") != null) {
            layout.addView(button(1005, "State", listener));
        }
        layout.addView(button(4, "Confirm", listener));
        layout.addView(button(5, "Cancel", listener));
        j = new Dialog(activity);
        j.setContentView(layout);
        j.show();
    }

    private Button button(int id, String label, DialogClickListener listener) {
        Button button = new Button(activity);
        button.setId(id);
        button.setText(label);
        button.setOnClickListener(listener);
        return button;
    }

    public mp.lib.model.a h(String action) {
        return form;
    }

    /** A value set by the dialog: "__state__" is the state picked, null before a pick. */
    public String e(String key) {
        return values.get(key);
    }

    /** Submits the form and closes the dialog. */
    public void a(mp.lib.model.a form) {
        submitted = form;
        j.dismiss();
    }

    /** Opens the list of states; the one picked becomes e("__state__"). */
    public void a(String action) {
        new AlertDialog.Builder(activity).setItems(states, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                values.put("__state__", states[which]);
            }
        }).show();
    }

    public void b(String event, String detail) {
        Log.i(TAG, event + ": " + detail);
    }

    static void logEvent(cg owner, String event) {
        Log.i(TAG, event);
    }

    private static boolean fail(TextView view, String key, boolean focus) {
        view.setError(en.a(view.getContext(), key, new String[0]));
        if (focus) {
            view.requestFocus();
        }
        return false;
    }

    /** Card number: 12 to 19 digits once spaces are dropped, passing the Luhn check. */
    static boolean isValidCardNumber(TextView view, boolean focus) {
        String digits = view.getText().toString().replace(" ", "");
        if (!digits.matches("[0-9]{12,19}")) {
            return fail(view, "cc_error_card_number", focus);
        }
        int sum = 0;
        for (int n = 0; n < digits.length(); n++) {
            int digit = digits.charAt(digits.length() - 1 - n) - '0';
            if (n % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0 || fail(view, "cc_error_card_number", focus);
    }

    /** Expiry: MM/YY, month 1 to 12, not before the current month. */
    static boolean d(TextView view, boolean focus) {
        String text = view.getText().toString();
        if (!text.matches("[0-9]{2}/[0-9]{2}")) {
            return fail(view, "cc_error_expiration_date", focus);
        }
        int month = Integer.parseInt(text.substring(0, 2));
        int year = 2000 + Integer.parseInt(text.substring(3));
        Calendar now = Calendar.getInstance();
        int thisMonth = now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1;
        if (month < 1 || month > 12 || year * 12 + month < thisMonth) {
            return fail(view, "cc_error_expiration_date", focus);
        }
        return true;
    }

    /** CVV: 3 or 4 digits. */
    static boolean isValidCvv(TextView view, boolean focus) {
        return view.getText().toString().matches("[0-9]{3,4}") || fail(view, "cc_error_cvv", focus);
    }

    /** The text matches the field's pattern; no pattern passes. */
    static boolean matchesPattern(TextView view, String pattern, boolean focus) {
        if (TextUtils.isEmpty(pattern)) {
            return true;
        }
        return view.getText().toString().matches(pattern) || fail(view, "cc_error_invalid", focus);
    }
}
