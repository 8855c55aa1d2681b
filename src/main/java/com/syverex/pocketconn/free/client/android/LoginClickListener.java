/*
 * Handles the login dialog's confirm button by filling activity.request as a PConnGetServices
 * request with a fresh message id and the typed user name. It answers that request in-process
 * through MessageHandler on the calling thread and opens every returned page as a new
 * PCListActivity. The typed password is stored in AppSettings, while the request's PConnPassword
 * is left empty. Any failure is reported in an error dialog that LoginErrorDialogListener closes.
 */
package com.syverex.pocketconn.free.client.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.EditText;

import com.syverex.pocketconn.free.script.MessageHandler;
import com.syverex.pocketconn.free.script.StringPair;

import org.json.JSONArray;

import java.util.Date;

final class LoginClickListener implements DialogInterface.OnClickListener {

	final PCMainActivity	activity;

	private final View view;

	LoginClickListener(final PCMainActivity activity, final View view) {

		this.activity = activity;
		this.view = view;

	}
	@Override
	public final void onClick(final DialogInterface dialog,final int which)
	{

    Intent pageIntent;
    int i;

		try {

				String deviceName = Build.BRAND + "-" + Build.MODEL + ":";
				Date now = new Date();
				AppSettings.messageId =	deviceName + now.getTime();
				this.activity.request.put("PConnMsgID", AppSettings.messageId);
				this.activity.request.put("PConnService",	"PConnGetServices");
				AppSettings.username = ((EditText) this.view.findViewById(R.id.username))
				  .getText().toString();
				this.activity.request.put("PConnUsername", AppSettings.username);
				AppSettings.password = ((EditText) this.view.findViewById(R.id.password))
				  .getText().toString();
				this.activity.request.put("PConnPassword", "");
				// Set here so that opening a page below finishes the main activity.
				this.activity.requestSent = true;

				final MessageHandler messageHandler	= new MessageHandler();
				final StringPair contextPair = new StringPair();
				this.activity.response = messageHandler.handleMessage(this.activity.request, contextPair);

    		// exitRequested is read after the handler runs; finish only schedules closing, so
    		// reply handling still continues.
    		if ( AppSettings.exitRequested ) {

					this.activity.finish();
				}

		    // Only a reply echoing this message id is used, and styles load before any page opens.
		    if (this.activity.response.has("PConnMsgID") &&
		      AppSettings.messageId.equals(this.activity.response.get("PConnMsgID"))) {

			    this.activity.loadStyles();
			    if (this.activity.response.has("Pages")) {

				    final JSONArray pages = this.activity.response.getJSONArray("Pages");

				    for (i = 0; i < pages.length(); i++) {

							// activity.page is overwritten for each page and ends up holding the
							// last one.
							this.activity.page = pages.getJSONObject(i);
					    pageIntent = new Intent(this.activity,PCListActivity.class);
					    pageIntent.putExtra("Page",	this.activity.page.toString());
							pageIntent.putExtra("Request",this.activity.request.toString());
					    this.activity.startActivity(pageIntent);
					    if ( this.activity.requestSent ) {

								this.activity.finish();
					    }
				    }
			    }
		    }
		} catch (Exception e) {

					AlertDialog alertDialog;
					alertDialog = new AlertDialog.Builder(this.activity).create();
					alertDialog.setTitle("Error!");
					alertDialog.setMessage("Something unexpected has happened 4\nError: " + e.getMessage());
					alertDialog.setCancelable(true);
					alertDialog.setButton("OK",new LoginErrorDialogListener(this));
					alertDialog.show();
		}
	}
}
