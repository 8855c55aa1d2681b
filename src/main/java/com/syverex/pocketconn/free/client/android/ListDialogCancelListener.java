package com.syverex.pocketconn.free.client.android;

import android.content.DialogInterface;

final class ListDialogCancelListener implements DialogInterface.OnClickListener
{
	final PCListActivity activity;
	
	ListDialogCancelListener(PCListActivity pclistactivity)
	{
		activity = pclistactivity;
	}
	
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		dialoginterface.cancel();
	}


}
