package com.syverex.pocketconn.free.client.android;

import android.content.DialogInterface;

final class ListCancelDialogListener2 implements DialogInterface.OnClickListener
{
	final PCListActivity activity;

	ListCancelDialogListener2(final PCListActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog,	final int which)
	{
		dialog.cancel();
	}

}
