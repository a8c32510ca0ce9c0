import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.input.InputManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.jalrorel.game.icerage.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The engine's controller extension; the engine's native side is played by overriding the callback. */
@RunWith(RobolectricTestRunner.class)
public class GamepadTest {
    private Main main;
    private int restarts;
    private final gamepad pads = new gamepad() {
        @Override
        public void NeedRestartCallback() {
            restarts++;
        }
    };

    @Before
    public void startTheApp() {
        main = Robolectric.buildActivity(Main.class).setup().get();
    }

    private InputDevice connect(int id, String name, int sources, int... axes) {
        InputDevice.Builder builder = new InputDevice.Builder().setId(id).setName(name).setSources(sources);
        for (int axis : axes) {
            builder.addMotionRange(axis, InputDevice.SOURCE_JOYSTICK, -1f, 1f, 0.01f, 0.01f, 0.004f);
        }
        InputDevice device = builder.build();
        shadowOf(main.getSystemService(InputManager.class)).addInputDevice(device);
        return device;
    }

    private static final int PAD = InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK;

    @Test
    public void scanListsControllersAndCallsBackOnChange() {
        connect(7, "Pad", PAD, MotionEvent.AXIS_X, MotionEvent.AXIS_Y);
        connect(8, "Xbox 360 Controller", PAD, MotionEvent.AXIS_X, MotionEvent.AXIS_Y);
        connect(9, "Xbox 360 Wireless", PAD, MotionEvent.AXIS_X, MotionEvent.AXIS_Y);
        connect(10, "One axis", PAD, MotionEvent.AXIS_X);
        connect(11, "Keys", InputDevice.SOURCE_KEYBOARD);

        pads.gamepadReStart(-1);
        assertEquals(2, pads.gamepadGetNumDevices());
        assertEquals("Pad", pads.gamepadGetDeviceName(0));
        assertEquals("Xbox 360 Controller", pads.gamepadGetDeviceName(1));
        assertEquals(7, pads.gamepadGetDeviceId(0));
        assertEquals(8, pads.gamepadGetDeviceId(1));
        assertEquals(1, restarts);

        pads.gamepadReStart(-1);
        assertEquals(1, restarts);
    }

    @Test
    public void inputReachesAxesAndButtons() {
        connect(7, "Pad", PAD, MotionEvent.AXIS_X, MotionEvent.AXIS_Y);
        pads.gamepadReStart(-1);

        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        coords[0].setAxisValue(MotionEvent.AXIS_X, 0.5f);
        coords[0].setAxisValue(MotionEvent.AXIS_Y, -0.25f);
        long now = SystemClock.uptimeMillis();
        main.onGenericMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, properties, coords,
                0, 0, 1f, 1f, 7, 0, InputDevice.SOURCE_JOYSTICK, 0));
        assertEquals(0.5f, pads.gamepadGetAxis(0, 0), 0f);
        assertEquals(-0.25f, pads.gamepadGetAxis(0, 1), 0f);

        main.onKeyDown(KeyEvent.KEYCODE_BUTTON_A, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 7));
        main.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP, 7));
        main.onKeyDown(KeyEvent.KEYCODE_BUTTON_B, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B, 99));
        main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP, 7));
        assertEquals((1 << 5) | 1, pads.gamepadGetButtons(0));
        main.onKeyUp(KeyEvent.KEYCODE_DPAD_UP, key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP, 7));
        assertEquals(1 << 5, pads.gamepadGetButtons(0));

        assertEquals(0f, pads.gamepadGetAxis(5, 0), 0f);
        assertEquals("", pads.gamepadGetDeviceName(5));
    }

    private static KeyEvent key(int action, int code, int deviceId) {
        return new KeyEvent(0, 0, action, code, 0, 0, deviceId, 0, 0, InputDevice.SOURCE_GAMEPAD);
    }

    @Test
    public void televisionRegistersTheRescanOnDeviceChanges() {
        UiModeManager uiMode = (UiModeManager) main.getSystemService(Context.UI_MODE_SERVICE);
        assertFalse(pads.isAdnroidTV());

        shadowOf(uiMode).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        assertTrue(pads.isAdnroidTV());
        assertEquals(0, pads.gamepadGetNumDevices());
        connect(7, "Pad", PAD, MotionEvent.AXIS_X, MotionEvent.AXIS_Y);
        main.onInputDeviceAdded(7);
        assertEquals(1, pads.gamepadGetNumDevices());
    }

    @Test
    public void permissionPollAndNetworkCheck() {
        assertEquals(main.getNeedWhile(), pads.getNeedWhile());

        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).clearAllNetworks();
        assertEquals(0, pads.isConnectingToInternet());
        shadowOf(cm).addNetwork(ShadowNetwork.newInstance(1), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(1, pads.isConnectingToInternet());
    }
}
