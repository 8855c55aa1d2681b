/*
 * Handles the OK button of the parameter error dialog raised by ListRowClickListener by cancelling
 * it; the listener it holds is not used.
 */
package com.syverex.pocketconn.free.client.android;

import android.content.DialogInterface;

final class RowParamErrorListener implements DialogInterface.OnClickListener
{

	final ListRowClickListener listener;
	
	RowParamErrorListener(ListRowClickListener listener)
	{
		this.listener = listener;
	}
	
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
	}

}
