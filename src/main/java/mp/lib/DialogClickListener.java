/*
 * Handles clicks in a card-entry dialog held by the owner. For view id 4, it takes the confirm
 * form from the owner and goes on only when the form is an l and the owner's dialog j exists. It
 * then checks each card field against the dialog's views and stores every value into the form,
 * encrypting the first four with the Braintree object when there is one. Finally it either passes
 * the form to owner.a or passes the invalid field names to owner.b. Id 5 cancels the dialog, and
 * id 1005 passes the state-selection key to owner.a.
 */
package mp.lib;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.braintreegateway.encryption.Braintree;

final class DialogClickListener implements View.OnClickListener {
    private cg owner;

    DialogClickListener(cg owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case 4:
                mp.lib.model.a form = this.owner.h("confirm");
                if (form != null && this.owner.j != null) {
                    if (form instanceof mp.lib.model.l) {
                        mp.lib.model.l cardForm = (mp.lib.model.l) form;
                        // The three arrays are parallel: index i gives a field name, its view id,
                        // and whether its value is encrypted. Both zip fields read view 1007.
                        String[] fieldNames = {"card_holder_name", "card_number", "card_expiration_date", "card_cvv", "card_holder_state", "card_holder_zip", "card_holder_zip_numeric", "card_holder_city", "card_holder_address"};
                        int[] viewIds = {1001, 1002, 1003, 1004, 1005, 1007, 1007, 1006, 1008};
                        boolean[] encrypted = {true, true, true, true, false, false, false, false, false};
                        // With no Braintree object, every value is stored as typed.
                        Braintree braintree = this.owner.g != null ? this.owner.g.a() : null;
                        // Besides blocking submission, hasError makes sure only the first invalid
                        // field takes focus. The validators get the same flag through !hasError.
                        boolean hasError = false;
                        String invalidFields = "";
                        for (int i = 0; i < 9; i++) {
                            // Fields that the form does not define are skipped entirely.
                            mp.lib.model.a.a_2 field = cardForm.a(fieldNames[i]);
                            if (field != null) {
                                TextView textView = (TextView) this.owner.j.findViewById(viewIds[i]);
                                boolean failed = false;
                                String value = "";
                                // The state value comes from the owner's __state__ entry and not
                                // from a text view.
                                if (viewIds[i] == 1005) {
                                    value = this.owner.e("__state__");
                                    // an empty state selection ends the field checks
                                    if (value != null && value.equals("")) {
                                        // Because of this break, the fields after state (both
                                        // zips, city and address) are neither checked nor stored.
                                        break;
                                    }
                                } else if (textView != null) {
                                    value = textView.getText().toString();
                                }
                                // Expiry, number and CVV go through their own checks even when
                                // empty, so an empty one fails there and never reaches the
                                // required or optional branches.
                                if (!TextUtils.isEmpty(value) || viewIds[i] == 1003 || viewIds[i] == 1002 || viewIds[i] == 1004) {
                                    if (viewIds[i] == 1003) {
                                        if (!cg.d(textView, !hasError)) {
                                            hasError = true;
                                            invalidFields = invalidFields + fieldNames[i] + " ";
                                            failed = true;
                                        }
                                    } else if (viewIds[i] == 1002) {
                                        if (!cg.isValidCardNumber(textView, !hasError)) {
                                            hasError = true;
                                            invalidFields = invalidFields + fieldNames[i] + " ";
                                            failed = true;
                                        } else {
                                            // Spaces are removed only after the number passes, so
                                            // "4111 1111" is stored as "41111111".
                                            value = value.replace(" ", "");
                                        }
                                    } else if (viewIds[i] == 1004) {
                                        if (!cg.isValidCvv(textView, !hasError)) {
                                            hasError = true;
                                            invalidFields = invalidFields + fieldNames[i] + " ";
                                            failed = true;
                                        }
                                    }
                                    // The pattern from field.b() is checked only if the specific
                                    // check passed, so each field adds its name to invalidFields
                                    // at most once.
                                    if (!failed && !cg.matchesPattern(textView, field.b(), !hasError)) {
                                        hasError = true;
                                        invalidFields = invalidFields + fieldNames[i] + " ";
                                    }
                                    // The value is stored even when it failed; hasError alone
                                    // stops the submission afterwards.
                                    String stored = (!encrypted[i] || braintree == null) ? value : braintree.a(value);
                                    form.a(new mp.lib.model.a.a_2(fieldNames[i], stored, field.d(), field.b()));
                                } else if (!field.d()) {
                                    form.a(new mp.lib.model.a.a_2(fieldNames[i], null, false, field.b()));
                                } else {
                                    if (textView != null) {
                                        textView.setError(en.a(textView.getContext(), "cc_error_required", new String[0]));
                                        if (!hasError) {
                                            textView.requestFocus();
                                        }
                                    }
                                    hasError = true;
                                    invalidFields = invalidFields + fieldNames[i] + " ";
                                }
                            }
                        }
                        // The form is submitted only when no field failed, and the owner's i is
                        // set before owner.a receives the form.
                        if (!hasError) {
                            cg.logEvent(this.owner, "Confirm clicked");
                            this.owner.i = "Add card displayed";
                            this.owner.a(form);
                        } else {
                            // invalidFields is a space-separated list with a trailing space, for
                            // example "card_number card_cvv ".
                            this.owner.b("Add card declined", invalidFields);
                        }
                    }
                }
                return;
            case 5:
                // Without a dialog there is nothing to cancel.
                if (this.owner.j != null) {
                    this.owner.j.cancel();
                    return;
                }
                return;
            case 1005:
                this.owner.a("fortumo:dialog/state");
                return;
            default:
                return;
        }
    }
}
