/*
 * Button handler for a PCMainActivity dialog that only cancels the dialog; the held activity is
 * not used.
 */
package com.syverex.pocketconn.free.client.android;

import android.content.DialogInterface;

final class MainDialogCancelListener implements DialogInterface.OnClickListener
{
	final PCMainActivity activity;
	
	MainDialogCancelListener(PCMainActivity activity)
	{
		this.activity = activity;
	}
	
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
	}
}
