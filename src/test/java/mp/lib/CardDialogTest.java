package mp.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.Base64;
import android.widget.TextView;

import com.jalrorel.game.icerage.Main;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Calendar;
import java.util.Locale;

import javax.crypto.Cipher;

import mp.lib.model.a;
import mp.lib.model.l;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The payment SDK's card dialog; the test plays the game that opens it. */
@RunWith(RobolectricTestRunner.class)
public class CardDialogTest {
    private static final String[] STATES = {"CA", "NY", "TX"};
    private final Activity activity = Robolectric.buildActivity(Main.class).setup().get();

    private static l cardForm(boolean stateRequired) {
        l form = new l();
        form.a(new a.a_2("card_holder_name", null, true, null));
        form.a(new a.a_2("card_number", null, true, null));
        form.a(new a.a_2("card_expiration_date", null, true, null));
        form.a(new a.a_2("card_cvv", null, true, null));
        form.a(new a.a_2("card_holder_state", null, stateRequired, null));
        form.a(new a.a_2("card_holder_zip", null, false, "[0-9]{5}"));
        return form;
    }

    private cg open(l form, String publicKey) {
        cg owner = new cg(activity, form, new EncryptionKey(publicKey), STATES);
        owner.show();
        return owner;
    }

    private static void type(cg owner, String name, String number, String expiry, String cvv) {
        text(owner, 1001).setText(name);
        text(owner, 1002).setText(number);
        text(owner, 1003).setText(expiry);
        text(owner, 1004).setText(cvv);
    }

    private static TextView text(cg owner, int id) {
        return (TextView) owner.j.findViewById(id);
    }

    private static void click(cg owner, int id) {
        owner.j.findViewById(id).performClick();
    }

    private static String nextYear() {
        return String.format(Locale.ROOT, "01/%02d", (Calendar.getInstance().get(Calendar.YEAR) + 1) % 100);
    }

    private static boolean logged(String message) {
        return ShadowLog.getLogsForTag(cg.TAG).stream().anyMatch(log -> log.msg.equals(message));
    }

    @Test
    public void confirmEncryptsAndSubmitsAValidCard() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        cg owner = open(cardForm(true), Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
        type(owner, "Ann Lee", "4111 1111 1111 1111", nextYear(), "123");
        click(owner, 1005);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        click(owner, 4);

        a form = owner.submitted;
        assertNotNull(form);
        assertFalse(owner.j.isShowing());
        assertTrue(logged("Confirm clicked"));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        String[][] expected = {{"card_holder_name", "Ann Lee"}, {"card_number", "4111111111111111"},
                {"card_expiration_date", nextYear()}, {"card_cvv", "123"}};
        for (String[] field : expected) {
            byte[] plain = cipher.doFinal(Base64.decode(form.a(field[0]).c(), Base64.DEFAULT));
            assertEquals(field[1], new String(plain, StandardCharsets.UTF_8));
        }
        assertEquals("NY", form.a("card_holder_state").c());
        assertNull(form.a("card_holder_zip").c());
    }

    @Test
    public void withoutAKeyValuesAreStoredAsTyped() {
        cg owner = open(cardForm(false), null);
        type(owner, "Ann Lee", "4111 1111 1111 1111", nextYear(), "1234");
        text(owner, 1007).setText("90210");
        click(owner, 4);

        assertEquals("4111111111111111", owner.submitted.a("card_number").c());
        assertEquals("1234", owner.submitted.a("card_cvv").c());
        assertEquals("90210", owner.submitted.a("card_holder_zip").c());
    }

    @Test
    public void badCardIsDeclinedWithTheInvalidFields() {
        cg owner = open(cardForm(false), null);
        type(owner, "Ann Lee", "4111 1111 1111 1112", nextYear(), "12");
        click(owner, 4);

        assertNull(owner.submitted);
        assertTrue(owner.j.isShowing());
        assertNotNull(text(owner, 1002).getError());
        assertNotNull(text(owner, 1004).getError());
        assertNull(text(owner, 1003).getError());
        assertTrue(logged("Add card declined: card_number card_cvv "));
    }

    @Test
    public void requiredAndPatternChecks() {
        cg owner = open(cardForm(true), null);
        type(owner, "", "4111111111111111", "13/30", "123");
        text(owner, 1007).setText("ABCDE");
        click(owner, 4);

        assertNull(owner.submitted);
        assertEquals(en.a(activity, "cc_error_required", new String[0]), text(owner, 1001).getError().toString());
        assertNotNull(text(owner, 1003).getError());
        assertNotNull(text(owner, 1005).getError());
        assertNotNull(text(owner, 1007).getError());
        assertTrue(logged("Add card declined: card_holder_name card_expiration_date card_holder_state card_holder_zip "));
    }

    @Test
    public void cancelClosesTheDialog() {
        cg owner = open(cardForm(false), null);
        click(owner, 5);
        assertFalse(owner.j.isShowing());
        assertNull(owner.submitted);
    }
}
