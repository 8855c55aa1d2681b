/*
 * Button handler for a PCMainActivity dialog that only cancels the dialog; the activity it holds
 * is not used.
 */
package com.syverex.pocketconn.free.client.android;

import android.content.DialogInterface;

final class MainDialogDismissListener implements DialogInterface.OnClickListener
{
	final PCMainActivity activity;
	
	MainDialogDismissListener(PCMainActivity activity)
	{
		this.activity = activity;
	}
	
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
	}
}
