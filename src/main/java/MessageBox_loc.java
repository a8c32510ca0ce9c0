/*
 * Shows a dialog requested from native code on the loader activity and sends the user's choice
 * back through the native MessageBox_locComplete callback. The call itself always returns 0, and
 * the real result arrives later from a click or cancel listener. The button string is split on
 * '#'. With okcancel equal to 1 the dialog has positive and negative buttons and the text as its
 * message. Any other okcancel value gives a list of items that can't be dismissed, and the tapped
 * index is reported.
 */
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.ideaworks3d.marmalade.LoaderActivity;

class MessageBox_loc
{
    private boolean m_IgnoreFocusLoss;
    /**
     * Holds the labels from the most recent call and is overwritten each time; the list-mode
     * listener reports indexes into this array.
     */
    private String buttons[];
    static final String TAG = "MessageBox_loc";

	// message box native function
    public native void MessageBox_locComplete( int result );		// Complete the MessageBox command.


    /**
     * Every path returns 0, and the choice is delivered later. In two-button mode the positive
     * button reports 1, while the negative button or a back-key cancel reports 0. In list mode the
     * zero-based item index is reported, so with "Cancel#Buy Game#Change Theme", tapping "Buy
     * Game" reports 1.
     */
    public int MessageBox_loc(String title, String buttonlist, int okcancel)
    {
        // No dialog and no completion callback are produced here, so native code waiting on
        // MessageBox_locComplete gets no answer for this request.
        if( LoaderActivity.m_Activity.isFinishing() )
        {
            Log.i( TAG, "activity is finishing... skipping messageBox" );
                return 0;
        }

        AlertDialog.Builder alertDialogBuilder;
        // Newer API levels get the Material light alert theme, and older ones fall back to the
        // device-default light theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alertDialogBuilder = new AlertDialog.Builder(LoaderActivity.m_Activity, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            alertDialogBuilder = new AlertDialog.Builder(LoaderActivity.m_Activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        }

        // add icon
        Drawable icon = null;
        CharSequence appName = null;
        // Any failure while loading the package icon or label is caught, so the dialog still
        // appears, just without an icon or app-name title.
        try {
            PackageManager packageManager = LoaderActivity.m_Activity.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(LoaderActivity.m_Activity.getApplicationContext().getPackageName(), 0);
            icon = packageInfo.applicationInfo.loadIcon(packageManager);
            appName = packageInfo.applicationInfo.loadLabel(packageManager);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (icon != null) alertDialogBuilder.setIcon(icon);


        //Need to ensure that we do not crash, parse what we get
	// i.e. "Cancel#Buy Game#Change Theme"
        buttons = buttonlist.split("\\#");

	// This guards the buttons[0] access below.
	if( buttons.length == 0 )
	{
        	return 0;
	}

        // in list mode, or with more than 2 buttons, the text is shown as the title
        if (buttons.length > 2 || okcancel != 1) alertDialogBuilder.setTitle(title);

        // Text longer than 120 characters goes into a custom header view, which replaces any title
        // set above. In two-button mode no message is set in this case, so the text appears only
        // in that header.
        if (title.length() > 120) {
            TextView titleTV = new TextView(LoaderActivity.m_Activity.getApplicationContext());
            titleTV.setBackgroundColor(Color.LTGRAY);
            titleTV.setTextSize(18);
            titleTV.setPadding(10, 10, 10, 10);
            titleTV.setGravity(Gravity.CENTER);
            titleTV.setTextColor(Color.BLUE);
            titleTV.setText(title);
            alertDialogBuilder.setCustomTitle(titleTV);
        } else if (okcancel == 1) {
            // Short text in two-button mode becomes the message, with the app label as title when
            // it could be loaded.
            if (appName != null) alertDialogBuilder.setTitle(appName);
            alertDialogBuilder.setMessage(title);
        }

	// if 2 button dialog, then its either OK/CANCEL or depends on the calling application
	if( okcancel == 1 )
	{
	   alertDialogBuilder.setPositiveButton(buttons[0],new AlertDialog.OnClickListener()
	 	 {  
			public void onClick(DialogInterface dialog,int which)  
			{
				MessageBox_locComplete( 1 );
			}
		 });

	   // A single label gives a dialog with only the positive button.
	   if( buttons.length > 1 )
	   {
	      alertDialogBuilder.setNegativeButton(buttons[1],new AlertDialog.OnClickListener()
	            {  
	               public void onClick(DialogInterface dialog,int which)  
	               {
	                   MessageBox_locComplete( 0 );
	               }
	            });
	   }
	}
	else
	{
	   // Else theres 1 or more options
        	
	   alertDialogBuilder.setItems(buttons, new AlertDialog.OnClickListener()  
	    {  
			// The value of which is the position of the tapped label in buttons.
			public void onClick(DialogInterface dialog,int which)  
			{
				MessageBox_locComplete( which );
			}
		 });

	}

	// cancelling the dialog?
	if( okcancel == 1 )
	{
        	// The back key reports 0, the same as the negative button, so the native side always
        	// gets an answer in two-button mode.
        	alertDialogBuilder.setOnCancelListener( new DialogInterface.OnCancelListener()
        	{
			public void onCancel( DialogInterface dialog )
            	{
               	   MessageBox_locComplete( 0 );
                }
         	});
	}

    	AlertDialog alertDialog = alertDialogBuilder.create();
	if( okcancel == 1 )
	{
		// Outside touches are ignored, so the back key is the only cancel path and it always goes
		// through the listener above.
		alertDialog.setCancelable( true );
		alertDialog.setCanceledOnTouchOutside ( false );
	}
	else
		alertDialog.setCancelable( false );

 	alertDialog.show(); 

    	return 0;
     }
}
