package source.android;

import android.content.Context;
import android.hardware.input.InputManager;
import android.os.Handler;
import android.view.MotionEvent;

/**
 * Input device notifications for the activity. From API 16 on, the platform's InputManager
 * reports added, changed and removed devices itself, so the one implementation hands on to it.
 */
public interface InputManagerCompat {

	public void registerInputDeviceListener(InputDeviceListener listener, Handler handler);

	public void onGenericMotionEvent(MotionEvent event);

	public interface InputDeviceListener {
		void onInputDeviceAdded(int deviceId);

		void onInputDeviceChanged(int deviceId);

		void onInputDeviceRemoved(int deviceId);
	}

	public static class Factory {
		public static InputManagerCompat getInputManager(Context context) {
			final InputManager inputManager = (InputManager) context.getSystemService(Context.INPUT_SERVICE);
			return new InputManagerCompat() {
				@Override
				public void registerInputDeviceListener(final InputDeviceListener listener, Handler handler) {
					inputManager.registerInputDeviceListener(new InputManager.InputDeviceListener() {
						@Override
						public void onInputDeviceAdded(int deviceId) {
							listener.onInputDeviceAdded(deviceId);
						}

						@Override
						public void onInputDeviceChanged(int deviceId) {
							listener.onInputDeviceChanged(deviceId);
						}

						@Override
						public void onInputDeviceRemoved(int deviceId) {
							listener.onInputDeviceRemoved(deviceId);
						}
					}, handler);
				}

				@Override
				public void onGenericMotionEvent(MotionEvent event) {
					// the platform tracks devices itself: nothing to poll here
				}
			};
		}
	}
}
