/*
 * Callback that receives gamepad device change codes 1, 2 or 3.
 */
package source.android;

public interface gamepadNotifier {
	
	public void gamepadReStart(int action);

}
