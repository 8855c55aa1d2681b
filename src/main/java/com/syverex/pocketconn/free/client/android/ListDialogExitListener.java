/*
 * Button handler for a PCListActivity dialog; it only cancels the dialog and never uses the
 * activity.
 */
package com.syverex.pocketconn.free.client.android;

import android.content.DialogInterface;

final class ListDialogExitListener implements DialogInterface.OnClickListener
{
	final PCListActivity activity;
	
	ListDialogExitListener(PCListActivity activity)
	{
		this.activity = activity;
	}
	
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
	}


}
