/*
 * Bridges gamepad and permission handling between the Android activity and the rest of the game.
 * Motion and key events go to GamepadInfo, and device add, change and remove events reach the
 * registered notifier as codes 1, 2 and 3. On creation it asks for each manifest permission found
 * in a fixed runtime list. The result callback records grants in an array parallel to that list,
 * and on a denial it shows a blocking dialog and ends the process. getNeedWhile stays 1 until
 * everything is granted or nothing needed asking, and most state is static and shared across these
 * calls.
 */
package source.android;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.jalrorel.sdk.android.HCApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class gamepadActivity extends HCApplication implements InputManagerCompat.InputDeviceListener, ActivityCompat.OnRequestPermissionsResultCallback {
	/**
	 * Set in onCreate; messageBox uses it as the dialog's context, so onCreate must have run
	 * before a dialog can be shown.
	 */
	public	static gamepadActivity	instance;
	private InputManagerCompat mInputManager;
	/**
	 * Static, so it outlives this activity object; setNotifier fills it only while it is still
	 * null.
	 */
	private static gamepadNotifier	mNotif = null;
    private static boolean	noneDenied = true;
    private static boolean[]	granted = null;
    private static String[]	manifestPermissions = null;
    private int manifestPermissionsCount = 0;
    /**
     * 1 while a permission request is outstanding; becomes 0 when no request was needed or when
     * every listed permission is granted.
     */
    private static int	needWhile = 1;
    /**
     * messageBox polls this until the dialog thread's looper has ended and the thread clears it.
     */
    private static volatile boolean bMessageBoxWait = true;

	
	/**
	 * Only the first non-null notifier is kept; a later call cannot replace it.
	 */
	public void setNotifier(gamepadNotifier iface) {
		if ( mNotif == null ) mNotif = iface;
	}

    /**
     * Message code that makes the dialog thread's handler quit its looper.
     */
    private static final int MSG_EXIT = 1;
    private static volatile AlertDialog adMessageBox = null;
    private static volatile Handler handlerMessageBox = null;
    /**
     * Lock held only while the dialog thread is created and started.
     */
    private static volatile Object oSynch = new Object();
    static final String TAG = "GAPAMY";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        Log.i("!!! Ya", "!!! onCreate");
		super.onCreate(savedInstanceState);
        instance = this;
        mInputManager = InputManagerCompat.Factory.getInputManager(this);
        // A null handler is passed; callbacks go to the onInputDevice methods below.
        mInputManager.registerInputDeviceListener(this, null);
        // Runs after instance is set, so a denial dialog started from the result callback has a
        // context.
        requestMultiplePermissions();
        Log.i("!!! Ya", "!!! onCreate--");
    }
	
	@Override
	protected void onDestroy() {
        Log.i("!!! Ya", "!!! onDestroy");
		// The permission state is cleared before the process is terminated.
		manifestPermissions = null;
        granted = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // новая Lollipop
            finishAndRemoveTask();
            Log.i("!!! Ya", "!!! onDestroy--");
            System.exit(0);
            finish();
        } else {
            Log.i("!!! Ya", "!!! onDestroy--");
            System.exit(0);
            finish();
        }
	}

    /**
     * Builds the list of runtime permissions to ask for and resets granted to match its length.
     */
    private void requestMultiplePermissions() {
        Log.i("!!! Ya", "!!! requestMultiplePermissions");
        manifestPermissions = getPermissionsList();
        this.manifestPermissionsCount = manifestPermissions.length;
        // granted is parallel to manifestPermissions and starts all false; index j marks
        // manifestPermissions[j] as granted.
        granted = new boolean[manifestPermissionsCount];

        // The runtime request with code 99 is made only on API 23+ and only when something is
        // listed. Otherwise needWhile is cleared at once, because older systems grant at install
        // time.
        if ( manifestPermissionsCount > 0 && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M ) {
            ActivityCompat.requestPermissions(this, manifestPermissions, 99);
        } else {
            needWhile = 0;
        }
        Log.i("!!! Ya", "!!! requestMultiplePermissions--");
    }

    /**
     * For example, manifestPermissions {CAMERA, RECORD_AUDIO} with both results GRANTED marks
     * granted {true, true}, so needWhile becomes 0. If the first result is DENIED, noneDenied
     * turns false, the dialog is shown and the process exits.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i("!!! Ya", "!!! onRequestPermissionsResult" + requestCode);
        // Results for any other request code are ignored.
        if (requestCode == 99) {
            for (int i = 0; i < grantResults.length; i++) {
                // The first denial stops the scan, so later grants in the same result are not
                // recorded.
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    // The lookup is by name, ignoring case, so the result arrays need not follow
                    // the order of manifestPermissions.
                    for (int j = 0; j < manifestPermissions.length; j++) {
                        if (manifestPermissions[j].equalsIgnoreCase(permissions[i])) {
                            granted[j] = true;
                            break;
                        }
                    }
                } else {
                    noneDenied = false;
                    break;
                }
            }
            if ( ! noneDenied ) {
                try {
                    // messageBox blocks this thread until the dialog is dismissed, so the exit
                    // below follows the user's acknowledgement.
                    messageBox();
                } catch ( Exception e ) {
                    // the exit sequence below runs in either case
                } finally {
                    SystemClock.sleep(10);
                    // новая Lollipop
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        finishAndRemoveTask();
                        System.exit(0);
                        finish();
                    } else {
                        System.exit(0);
                        finish();
                    }
                }
            }
            // Each entry must be true; an empty list gives true and sets needWhile to 0.
            boolean allGranted = true;
            for (int i = 0; i < manifestPermissions.length; i++) {
                allGranted = allGranted && granted[i];
            }
            if ( allGranted ) {
                Log.i("!!! Ya", "!!!  needWhile = 0 (1)");
                needWhile = 0;
            }
        }
        Log.i("!!! Ya", "!!! onRequestPermissionsResult--");
    }

    /**
     * Keeps, in manifest order, each requested permission that appears in the fixed runtime list.
     * It returns the list's spelling of that name.
     */
    public final String[] getPermissionsList() {
        PackageInfo pInfo = null;
        List<String> permissionLists;
        String[] dangerousPermissions = {
                "android.permission.READ_CALENDAR",
                "android.permission.WRITE_CALENDAR",
                "android.permission.CAMERA",
                "android.permission.READ_CONTACTS",
                "android.permission.WRITE_CONTACTS",
                "android.permission.GET_ACCOUNTS",
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.RECORD_AUDIO",
                "android.permission.READ_PHONE_STATE",
                "android.permission.CALL_PHONE",
                "android.permission.READ_CALL_LOG",
                "android.permission.WRITE_CALL_LOG",
                "com.android.voicemail.permission.ADD_VOICEMAIL",
                "android.permission.USE_SIP",
                "android.permission.PROCESS_OUTGOING_CALLS",
                "android.permission.BODY_SENSORS",
                "android.permission.SEND_SMS",
                "android.permission.RECEIVE_SMS",
                "android.permission.READ_SMS",
                "android.permission.RECEIVE_WAP_PUSH",
                "android.permission.RECEIVE_MMS",
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE"
        };
        permissionLists = new ArrayList<String>();
        try {
            // GET_PERMISSIONS is needed for requestedPermissions to be filled in.
            pInfo = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String[] requested = pInfo.requestedPermissions;
        // A null requestedPermissions counts as length 0 and yields an empty array.
        for (int i = 0, length = requested == null ? 0 : requested.length; i < length; i++) {
            for (int j = 0; j < dangerousPermissions.length; j++) {
                // The inner loop stops at the first match, so each requested entry adds at most
                // one name.
                if (requested[i].equalsIgnoreCase(dangerousPermissions[j])) {
                    permissionLists.add(dangerousPermissions[j]);
                    break;
                }
            }
        }
        return permissionLists.toArray(new String[permissionLists.size()]);
    }
	
	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		// Both the compat input manager and GamepadInfo see each motion event, and the super
		// result is returned, so the activity never consumes the event here.
		mInputManager.onGenericMotionEvent(event);
		GamepadInfo.onGenericMotionEvent(event);
		return super.onGenericMotionEvent(event);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key presses are copied to GamepadInfo, and normal key handling still runs through super.
		GamepadInfo.onKeyDown(keyCode, event);
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		GamepadInfo.onKeyUp(keyCode, event);
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onInputDeviceAdded(int deviceId) {
		if ( mNotif != null ) {
			mNotif.gamepadReStart(1);
		}
	}

	@Override
	public void onInputDeviceChanged(int deviceId) {
		if ( mNotif != null ) {
			mNotif.gamepadReStart(2);
		}

	}

	@Override
	public void onInputDeviceRemoved(int deviceId) {
		if ( mNotif != null ) {
			mNotif.gamepadReStart(3);
		}
	}

    /**
     * Recomputes the value from granted on each call and can only lower needWhile to 0. With an
     * empty list the stored value set by requestMultiplePermissions is returned.
     */
    public int getNeedWhile() {
        if ( manifestPermissions.length > 0 ) {
            boolean allGranted = true;
            for (int i = 0; i < manifestPermissions.length; i++) {
                allGranted = allGranted && granted[i];
            }
            if (allGranted) {
                needWhile = 0;
            }
        }
        return needWhile;
    }

    /**
     * Returns 1 as soon as any network reports CONNECTED, else 0.
     */
    public int isConnectingToInternet(){
        ConnectivityManager connectivity = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // API 21+ walks getAllNetworks; older systems use getAllNetworkInfo.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Network[] networks = connectivity.getAllNetworks();
            NetworkInfo networkInfo;
            for (Network network : networks) {
                networkInfo = connectivity.getNetworkInfo(network);
                if (networkInfo != null && networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                    return 1;
                }
            }
        } else {
            if (connectivity != null) {
                NetworkInfo[] info = connectivity.getAllNetworkInfo();
                if (info != null) {
                    for (NetworkInfo anInfo : info) {
                        if (anInfo.getState() == NetworkInfo.State.CONNECTED) {
                            return 1;
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Cancels the dialog and waits until it is hidden. It then asks its thread's looper to quit
     * and waits until that thread has cleared adMessageBox.
     */
    public static void closeMessageBox() {
        adMessageBox.cancel();
        while (adMessageBox.isShowing()) {
            SystemClock.sleep(20);
        }
        quitLooper(handlerMessageBox);
        while (adMessageBox != null) {
            SystemClock.sleep(20);
        }
    }

    /**
     * The handler created in messageBox quits its own looper on MSG_EXIT, which lets that
     * thread finish.
     */
    private static void quitLooper(Handler handler) {
        // Sent through a Messenger wrapping the handler; a RemoteException is ignored.
        Message message = new Message();
        message.what = MSG_EXIT;
        Messenger messenger = new Messenger(handler);
        try {
            messenger.send(message);
        } catch (RemoteException e) {

        }
    }

    /**
     * Shows the permission dialog on a new thread with its own looper, then blocks the caller
     * until that looper ends.
     */
    public static void messageBox() {
        // A dialog that is still open is closed fully before a new one is made.
        if (adMessageBox != null) closeMessageBox();
        synchronized (oSynch) {
            Thread thr = new Thread() {
                @Override
                public void run() {
                    // The thread needs a looper before the Handler and the AlertDialog can be
                    // created on it.
                    Looper.prepare();
                    if (Looper.myLooper() != null) {
                        handlerMessageBox = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                if (msg.what == MSG_EXIT) {
                                    this.getLooper().quit();
                                }
                            }
                        };
                        AlertDialog.Builder dialog = new AlertDialog.Builder(instance);
                        // Any key closes the dialog the same way as the button. Returning true
                        // consumes the key.
                        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                adMessageBox.cancel();
                                while (adMessageBox.isShowing()) {
                                    SystemClock.sleep(20);
                                }
                                quitLooper(handlerMessageBox);
                                return true;
                            }
                        });
                        // The device language picks the message text, with English used for any
                        // language not listed.
                        String lang = Locale.getDefault().getLanguage();
                        dialog.setTitle("Ice Rage: Hockey");
                        if (lang.equalsIgnoreCase("de"))
                            dialog.setMessage(Html.fromHtml("Bitte lass alle angeforderten Berechtigungen zu. Andernfalls funktioniert das Spiel nicht richtig."));
                        else if (lang.equalsIgnoreCase("fr"))
                            dialog.setMessage(Html.fromHtml("Veuillez autoriser toutes les permissions requises pour que le jeu fonctionne normalement."));
                        else if (lang.equalsIgnoreCase("es"))
                            dialog.setMessage(Html.fromHtml("Acepta todos los permisos solicitados, de lo contrario el juego no funcionará correctamente."));
                        else if (lang.equalsIgnoreCase("it"))
                            dialog.setMessage(Html.fromHtml("Consenti tutti i permessi richiesti, altrimenti il gioco non funzionerà correttamente."));
                        else if (lang.equalsIgnoreCase("ru"))
                            dialog.setMessage(Html.fromHtml("Пожалуйста, дайте все необходимые разрешения, в противном случае игра не будет работать должным образом."));
                        else
                            dialog.setMessage(Html.fromHtml("Please allow all requested permissions otherwise the game will not work properly."));
                        // The button waits until the dialog is hidden, then ends the looper so the
                        // statics below get reset.
                        dialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                adMessageBox.cancel();
                                while (adMessageBox.isShowing()) {
                                    SystemClock.sleep(20);
                                }
                                quitLooper(handlerMessageBox);
                            }
                        });
                        adMessageBox = dialog.create();
                        // Not cancelable, so the dialog closes only through the key listener or
                        // the button, and both quit the looper.
                        adMessageBox.setCancelable(false);
                        adMessageBox.show();
                        // Blocks until quitLooper posts MSG_EXIT; the statics are reset only
                        // after that.
                        Looper.loop();
                        adMessageBox = null;
                        handlerMessageBox = null;
                        bMessageBoxWait = false;
                    }
                }
            };
            thr.start();
        }
        // Polled every 20 ms; the dialog thread sets it false after its looper returns.
        while (bMessageBoxWait) {
            SystemClock.sleep(20);
        }
    }
}
