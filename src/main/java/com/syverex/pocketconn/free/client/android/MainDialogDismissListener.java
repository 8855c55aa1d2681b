package com.syverex.pocketconn.free.client.android;

import android.content.DialogInterface;

final class MainDialogDismissListener implements DialogInterface.OnClickListener
{
	final PCMainActivity activity;
	
	MainDialogDismissListener(PCMainActivity mainactivity)
	{
		activity = mainactivity;
	}
	
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		dialoginterface.cancel();
	}
}
