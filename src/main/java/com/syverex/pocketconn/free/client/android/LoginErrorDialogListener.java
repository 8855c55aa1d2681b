/*
 * Dismisses the login error dialog when OK is pressed, via cancel, which also runs any cancel
 * listener set on it.
 */
package com.syverex.pocketconn.free.client.android;

import android.content.DialogInterface;

final class LoginErrorDialogListener implements DialogInterface.OnClickListener {

	final LoginClickListener owner;
	LoginErrorDialogListener(final LoginClickListener owner) {

		this.owner = owner;
	}
	@Override
	public final void onClick(final DialogInterface dialog,final int which) {
		
		dialog.cancel();
	}

}
