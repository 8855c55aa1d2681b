package com.syverex.pocketconn.free.client.android;

import android.content.DialogInterface;

final class AgentTaskErrorListener implements DialogInterface.OnClickListener
{
	final AgentFetchTask task;
	
	AgentTaskErrorListener(AgentFetchTask agentfetchtask)
	{
		task = agentfetchtask;
	}
	
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		dialoginterface.cancel();		
	}
}
