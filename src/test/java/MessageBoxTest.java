import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.jalrorel.game.icerage.Main;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The engine's message box; the engine's native side is played by overriding the callback. */
@RunWith(RobolectricTestRunner.class)
public class MessageBoxTest {
    private final List<Integer> results = new ArrayList<Integer>();
    private final MessageBox_loc box = new MessageBox_loc() {
        @Override
        public void MessageBox_locComplete(int result) {
            results.add(result);
        }
    };

    @Before
    public void startTheApp() {
        Robolectric.buildActivity(Main.class).setup();
    }

    private AlertDialog show(String text, String buttons, int okcancel) {
        assertEquals(0, box.MessageBox_loc(text, buttons, okcancel));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void okCancelAnswersOneOrZero() {
        show("Quit?", "OK#Cancel", 1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        show("Quit?", "OK#Cancel", 1).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = show("Quit?", "OK#Cancel", 1);
        assertEquals("Quit?", shadowOf(dialog).getMessage().toString());
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(1, 0, 0), results);
    }

    @Test
    public void listModeShowsTheListWithTheTextAsTitle() {
        AlertDialog dialog = show("Pick one", "A#B", 0);
        assertTrue(dialog.getListView().isShown());
        assertEquals("Pick one", shadowOf(dialog).getTitle().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        shadowOf(dialog).clickOnItem(1);
        assertEquals(List.of(1), results);
    }

    @Test
    public void longTextGoesIntoTheCustomTitle() {
        String text = "x".repeat(121);
        AlertDialog dialog = show(text, "OK#Cancel", 1);
        assertEquals(text, ((TextView) shadowOf(dialog).getCustomTitleView()).getText().toString());
    }

    @Test
    public void emptyButtonListShowsNoBox() {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        assertSame(before, show("Nothing", "#", 0));
        assertTrue(results.isEmpty());
    }
}
