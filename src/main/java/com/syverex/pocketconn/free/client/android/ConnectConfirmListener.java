package com.syverex.pocketconn.free.client.android;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

final class ConnectConfirmListener implements DialogInterface.OnClickListener {
	final PCListActivity activity;
	private final View view;

	ConnectConfirmListener(PCListActivity activity, View view) {
		this.activity=activity;
		this.view=view;
	}

	/**
	 * Saves the credentials, marks a connection as pending in AppSettings and finishes this
	 * activity. No connection is opened here.
	 */
	public final void onClick(DialogInterface dialog, int id) {
		try {
			AppSettings.username=((EditText)view.findViewById(R.id.username)).getText().toString();
			AppSettings.password=((EditText)view.findViewById(R.id.password)).getText().toString();
			AppSettings.connectPending=true;
			this.activity.finish();
		} catch (Exception e) {
			Toast.makeText(this.activity.getApplicationContext(), "ConnectAgent: "+e.getMessage(), Toast.LENGTH_SHORT).show();	
		}
	}
}
