/*
 * Gives native code index-based access to the connected gamepads stored in GamepadInfo.Instance.
 * Each getter returns 0 or "" instead of throwing when the index or axis is out of range.
 * gamepadReStart rebuilds that list from the system's input devices. It calls the native
 * NeedRestartCallback when the IDs in the first two slots change. isAdnroidTV registers this
 * object as the notifier and runs the first scan, but only on TV devices.
 */
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputDevice;

import com.ideaworks3d.marmalade.LoaderActivity;

import java.util.ArrayList;

import source.android.GamepadInfo;
import source.android.gamepadActivity;
import source.android.gamepadNotifier;

public class gamepad implements gamepadNotifier
{
    static final String TAG = "GAPAMY";
	/**
	 * Ensures that only one device flagged as xBox is kept during a single rebuild.
	 */
	private static boolean xBox360 = false;

    public int gamepadGetNumDevices()
    {
		try
		{
			return GamepadInfo.Instance.size();
		}
		catch(Exception e)
		{
			return 0;
		}
    }

    public String gamepadGetDeviceName(int index)
    {
		try
		{
			return GamepadInfo.Instance.get(index).GetName();
		}
		catch(Exception e)
		{
			return "";
		}
    }

    /**
     * Both a bad device index and a bad axis index return 0.
     */
    public float gamepadGetAxis(int index, int axis)
    {
		try
		{
			return GamepadInfo.Instance.get(index).axis[axis];
		}
		catch(Exception e)
		{
			return 0;
		}
    }

    public int gamepadGetButtons(int index)
    {
		try
		{
			return GamepadInfo.Instance.get(index).buttons;
		}
		catch(Exception e)
		{
			return 0;
		}
    }
    public int gamepadGetDeviceId(int index)
    {
        try
        {
            return GamepadInfo.Instance.get(index).device.getId();
        }
        catch(Exception e)
        {
            return 0;
        }
    }

    /**
     * Any exception ends up returning false. Only on a TV does this register the notifier and do
     * the first device scan.
     */
    public boolean isAdnroidTV(){ // TV device on/off?
        boolean isTV = false;
        try
        {
            UiModeManager uiModeManager = (UiModeManager) LoaderActivity.m_Activity.getSystemService(Context.UI_MODE_SERVICE);
            if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
                Log.i(TAG, "!!! Running on a TV Device");
                isTV = true;
                gamepadActivity.instance.setNotifier(this);
                gamepadReStart(-1);
            } else {
                Log.i(TAG, "!!! Running on a non-TV Device");
                isTV = false;
            }
        }
        catch(Exception e)
        {
        }
        return isTV;
    }
    public int getNeedWhile() {
	return gamepadActivity.instance.getNeedWhile();
    }
    public int isConnectingToInternet() { // network on/off?
	return gamepadActivity.instance.isConnectingToInternet();
    }

    public native void NeedRestartCallback();
	@Override
	public void gamepadReStart(int mode)
	{
		// -1 marks an empty slot, both before and after the rebuild.
		int ID_0 = -1;
		int ID_1 = -1;
		int T_ID_0 = -1;
		int T_ID_1 = -1;
		// Takes a snapshot of the first two IDs before the rebuild. Slots that don't exist keep
		// -1.
		try{
			T_ID_0 = GamepadInfo.Instance.get(0).ID;
			T_ID_1 = GamepadInfo.Instance.get(1).ID;
		}catch(Exception e){}
			
		// A new list replaces the old one, so getters called during the rebuild see only the
		// devices added so far.
		GamepadInfo.Instance = new ArrayList<GamepadInfo>();
		xBox360 = false;
		
		int[] deviceIds = InputDevice.getDeviceIds();
		for (int i = 0; i < deviceIds.length; i++)
		{
			InputDevice dev = InputDevice.getDevice(deviceIds[i]);
			if (dev == null) continue;
 			int sources = dev.getSources();
  			// Compares against the full mask because each source constant also carries class bits.
  			// A device counts if it reports a gamepad, joystick or dpad source.
  			if (
 					(sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
 					|| (sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK
 					|| (sources & InputDevice.SOURCE_DPAD) == InputDevice.SOURCE_DPAD
				)
			{
				GamepadInfo g = new GamepadInfo(dev);
				
				// Devices with fewer than two axes are left out of the list.
				if (g.GetNumAxes() > 1)
				{
					if (g.xBox)
					{
						if (xBox360)
							continue;	// this is redundant "xBox 360" entry, just skip it
						xBox360 = true;	// first "xbox" entry blocks the others
					}
					GamepadInfo.Instance.add(g);
				}
			}
        }
		
		try{
			ID_0 = GamepadInfo.Instance.get(0).ID;
			ID_1 = GamepadInfo.Instance.get(1).ID;
		}catch(Exception e){}
			
		// Only the first two slots are compared. For example, IDs [5,7] becoming [7] gives 7
		// against 5, which triggers the callback, while a change in a third device does not.
		if(T_ID_0 != ID_0 || T_ID_1 != ID_1){
			NeedRestartCallback();
		}
	}
}
