/*
 * Button handler for a PCListActivity dialog that only cancels the dialog; the activity it holds
 * is not used.
 */
package com.syverex.pocketconn.free.client.android;

import android.content.DialogInterface;

final class ListDialogCancelListener implements DialogInterface.OnClickListener
{
	final PCListActivity activity;
	
	ListDialogCancelListener(PCListActivity activity)
	{
		this.activity = activity;
	}
	
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
	}


}
