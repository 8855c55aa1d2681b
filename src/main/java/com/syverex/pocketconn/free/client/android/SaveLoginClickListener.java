/*
 * Handles the save-login dialog button by building the same PConnGetServices request as
 * LoginClickListener, but with the typed password included. It encrypts the request into
 * activity.requestMsg and starts AgentFetchTask to send it.
 */
package com.syverex.pocketconn.free.client.android;

import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.widget.EditText;

import java.util.Date;

final class SaveLoginClickListener implements DialogInterface.OnClickListener {

	final PCMainActivity	activity;

	private final View view;

	SaveLoginClickListener(final PCMainActivity activity, final View view) {

		this.activity = activity;
		this.view = view;

	}
	@Override
  public final void onClick(final DialogInterface dialog,
    final int which)
  {

    try
    {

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
      this.activity.request.put("PConnPassword", AppSettings.password);
      // requestMsg must hold the encrypted request before the task starts, because the task is
      // given no request of its own.
      this.activity.requestMsg.setPConnMsg(PConnCrypto.encryptMessage(this.activity.request));
      this.activity.requestSent = true;

    	new AgentFetchTask(this.activity).execute(new String[]{""});

		} catch (Exception e) {

		}
	}
}
