/*
 * Closes a dialog shown by the main activity when its button is pressed; cancel also runs any
 * registered cancel listener.
 */
package com.syverex.pocketconn.free.client.android;

import android.content.DialogInterface;

final class MainCancelDialogListener implements DialogInterface.OnClickListener {

	final PCMainActivity	activity;

	MainCancelDialogListener(final PCMainActivity activity) {

		this.activity = activity;

	}
	@Override
	public final void onClick(final DialogInterface dialog,final int which) {
		
		dialog.cancel();
	}

}
