package com.jalrorel.game.icerage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.ideaworks3d.marmalade.LoaderActivity;
import com.jalrorel.sdk.android.AbstractActivityEventListener;
import com.jalrorel.sdk.android.HCApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import source.android.gamepadActivity;

/** The app's start, the permission answer and the activity events, as Android drives Main. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private static final String WRITE = "android.permission.WRITE_EXTERNAL_STORAGE";
    private static final String PHONE = "android.permission.READ_PHONE_STATE";
    private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    /** The start: the README's start command runs this and prints what the app did. */
    @Test
    public void start() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();

        File files = main.getFilesDir();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        int flags = main.getWindow().getDecorView().getSystemUiVisibility();
        System.out.println("unpacked: " + new File(files, "readme.txt") + ", " + new File(files, "levels/level1.txt"));
        System.out.println("permissions asked (code " + asked.requestCode + "): " + String.join(", ", asked.requestedPermissions));
        System.out.println("system UI flags: 0x" + Integer.toHexString(flags));

        assertTrue(new File(files, "readme.txt").isFile());
        assertTrue(new File(files, "levels/level1.txt").isFile());
        assertSame(main, gamepadActivity.instance);
        assertSame(main, HCApplication.getInstance());
        assertSame(main, LoaderActivity.m_Activity);
        assertEquals(99, asked.requestCode);
        assertArrayEquals(new String[] {WRITE, PHONE}, asked.requestedPermissions);
        assertEquals(IMMERSIVE, flags & IMMERSIVE);
    }

    @Test
    public void startsWhenTheManifestAsksForNoPermission() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.jalrorel.game.icerage").requestedPermissions = null;
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        assertNull(shadowOf(main).getLastRequestedPermission());
        assertEquals(0, main.getNeedWhile());
    }

    @Test
    public void permissionAnswer() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();

        main.onRequestPermissionsResult(99, new String[] {PHONE}, new int[] {0});
        assertEquals(1, main.getNeedWhile());
        main.onRequestPermissionsResult(99, new String[] {PHONE, WRITE}, new int[] {0, 0});
        assertEquals(0, main.getNeedWhile());
    }

    @Test
    public void permissionNoticeFollowsTheLocale() throws Exception {
        Robolectric.buildActivity(Main.class).setup();
        Locale before = Locale.getDefault();
        try {
            assertEquals("Bitte lass alle angeforderten Berechtigungen zu. Andernfalls funktioniert das Spiel nicht richtig.",
                    noticeClosedWithOk(Locale.GERMANY));
            assertEquals("Please allow all requested permissions otherwise the game will not work properly.",
                    noticeClosedWithOk(new Locale("pt", "BR")));
        } finally {
            Locale.setDefault(before);
        }
    }

    /** Shows the notice on its own thread, as a denial does, and closes it with OK. */
    private static String noticeClosedWithOk(Locale locale) throws Exception {
        Locale.setDefault(locale);
        AlertDialog previous = ShadowAlertDialog.getLatestAlertDialog();
        Thread caller = new Thread(gamepadActivity::messageBox);
        caller.start();
        AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < 250 && (box == null || box == previous || !box.isShowing()); i++) {
            Thread.sleep(20);
            box = ShadowAlertDialog.getLatestAlertDialog();
        }
        String message = shadowOf(box).getMessage().toString();
        box.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        caller.join(5000);
        for (int i = 0; i < 250 && box.isShowing(); i++) {
            Thread.sleep(20);
        }
        assertFalse(caller.isAlive());
        assertFalse(box.isShowing());
        return message;
    }

    @Test
    public void resumeAndRegainedFocusHideTheSystemUiAgain() {
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        View decor = controller.get().getWindow().getDecorView();
        final List<String> events = new ArrayList<String>();
        HCApplication.addListener(new AbstractActivityEventListener() {
            @Override
            public void onResume() {
                events.add("resume");
            }

            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                events.add("focus " + hasFocus);
            }
        });

        decor.setSystemUiVisibility(0);
        controller.pause().resume();
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);

        decor.setSystemUiVisibility(0);
        controller.windowFocusChanged(false);
        assertEquals(0, decor.getSystemUiVisibility() & IMMERSIVE);
        controller.windowFocusChanged(true);
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);
        assertEquals(List.of("resume", "focus false", "focus true"), events);
    }
}
