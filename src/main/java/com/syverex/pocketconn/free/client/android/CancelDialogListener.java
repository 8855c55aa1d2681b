/*
 * Click handler for a dialog button that cancels the dialog whichever button is pressed, which
 * also fires any cancel listener the dialog has.
 */
package com.syverex.pocketconn.free.client.android;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener
{
	final PCListActivity activity;
	
	CancelDialogListener(PCListActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
    public final void onClick(DialogInterface dialog, int which) 
	{
			dialog.cancel();
	}
} // CancelDialogListener
