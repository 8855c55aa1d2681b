package com.syverex.pocketconn.free.client.android;

import android.content.DialogInterface;

final class ListDialogDismissListener implements DialogInterface.OnClickListener
{
	final PCListActivity activity;
	
	ListDialogDismissListener(PCListActivity pclistactivity)
	{
		activity = pclistactivity;
	}
	
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		dialoginterface.cancel();
	}


}
