package com.syverex.pocketconn.free.client.android;

import android.content.DialogInterface;

final class MainDialogCancelListener implements DialogInterface.OnClickListener
{
	final PCMainActivity activity;
	
	MainDialogCancelListener(PCMainActivity mainactivity)
	{
		activity = mainactivity;
	}
	
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		dialoginterface.cancel();
	}
}
