/*
 * Shows a native Android alert dialog for Unity and reports the pressed button back through
 * UnitySendMessage. ShowAlertDialog stores all its arguments in singleton fields, then posts a
 * runnable to a main-looper handler that builds the dialog from them. The button listeners read
 * the same fields when clicked, so a later call before a click changes what an earlier dialog
 * reports. The message appears either as plain text or as the starting text of an editable field.
 */
package com.calbetor.alertdialogpackage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.project.data.DataSaver;
import com.unity3d.player.UnityPlayer;

public class AlertDialogBinding {
	private static AlertDialogBinding m_instance = null;
	private String AlertTitle,AlertMsg,PositiveButtonText,NegitiveButtonText,EventHandlerObjName,PositiveFunction,NegitiveFunction;
	static Handler handler;
	EditText input;
	private Boolean isEditTextPopup;
	public static AlertDialogBinding instance() {
		if (null == m_instance)
			m_instance = new AlertDialogBinding();
		// Rebuilt on every call and bound to the main looper, so posted work runs on the UI thread
		// whatever thread Unity calls from.
		handler = new Handler(Looper.getMainLooper());
		return m_instance;
	}
	private AlertDialogBinding()
	{

	}
	public void ShowAlertDialog(String Title,String Message,String inPositiveButtonText,String inNegitiveButtonText,String inEventHandlerObjName,String inPositiveFunction,String inNegitiveFunction,String inIsEditTextPopup){
		Log.v("AlertDialog","Showing Alert View");
		AlertTitle=Title;
		AlertMsg=Message;
		PositiveButtonText=inPositiveButtonText;
		NegitiveButtonText=inNegitiveButtonText;
		EventHandlerObjName=inEventHandlerObjName;
		PositiveFunction=inPositiveFunction;
		NegitiveFunction=inNegitiveFunction;
		// Only the exact string "T" enables the edit box; "t", "true" or null all give false.
		isEditTextPopup ="T".equals(inIsEditTextPopup);
		Runnable myRunable = new Runnable() {
			public void run() {
				// Built inside the runnable so that dialog and view creation happen on the main
				// thread.
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DataSaver.instance().MainActivityContext);
				// set title
				if(!"".equals(AlertTitle)){
					alertDialogBuilder.setTitle(AlertTitle);
				}
				// The message area is skipped only when the message is empty and no edit box is
				// wanted. An edit box is added even for an empty message, and then it starts
				// blank.
				if(!"".equals(AlertMsg) || isEditTextPopup){
					if(!isEditTextPopup){
						alertDialogBuilder.setMessage(AlertMsg);
					}
					else{
						//Set EditText
						input = new EditText(DataSaver.instance().MainActivityContext);
						input.setText(AlertMsg, TextView.BufferType.EDITABLE);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.MATCH_PARENT);
						input.setLayoutParams(lp);
						alertDialogBuilder.setView(input);
					}
				}
				// Not cancelable, so the dialog closes only through a button. The positive button
				// is always added, while the negative one needs a non-empty label.
				alertDialogBuilder
						.setCancelable(false)
						.setPositiveButton(PositiveButtonText,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								// Sends only when both the target object and the method name are
								// non-empty. The payload is the title, "|||", then the edited or
								// original text; title "Name" with typed "Bob" gives "Name|||Bob".
								if(!"".equals(EventHandlerObjName) && !"".equals(PositiveFunction)){
									if(isEditTextPopup){
										UnityPlayer.UnitySendMessage(EventHandlerObjName, PositiveFunction,AlertTitle+"|||"+input.getText().toString());
									}
									else{
										UnityPlayer.UnitySendMessage(EventHandlerObjName, PositiveFunction,AlertTitle+"|||"+AlertMsg);
									}
								}

							}
						});
				if(!"".equals(NegitiveButtonText)){
					alertDialogBuilder.setNegativeButton(NegitiveButtonText,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							if(!"".equals(EventHandlerObjName) && !"".equals(NegitiveFunction)){
								if(isEditTextPopup){
									UnityPlayer.UnitySendMessage(EventHandlerObjName, NegitiveFunction, AlertTitle+"|||"+input.getText().toString());
								}
								else{
									UnityPlayer.UnitySendMessage(EventHandlerObjName, NegitiveFunction,AlertTitle+"|||"+AlertMsg);
								}
							}

						}
					});
				}
				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();
				// show it
				alertDialog.show();
			}
		};
		// Returns before the dialog exists, since the build happens later on the main thread.
		handler.post(myRunable);

		Log.v("AlertDialog",	"show");
	}
}
