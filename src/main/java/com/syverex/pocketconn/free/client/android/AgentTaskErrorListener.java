/*
 * Handles the OK button of AgentFetchTask's error dialog by cancelling the dialog; the task it
 * holds is not used.
 */
package com.syverex.pocketconn.free.client.android;

import android.content.DialogInterface;

final class AgentTaskErrorListener implements DialogInterface.OnClickListener
{
	final AgentFetchTask task;
	
	AgentTaskErrorListener(AgentFetchTask task)
	{
		this.task = task;
	}
	
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();		
	}
}
