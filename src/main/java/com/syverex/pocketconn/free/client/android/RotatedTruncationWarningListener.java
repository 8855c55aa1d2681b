package com.syverex.pocketconn.free.client.android;

import android.content.DialogInterface;

final class RotatedTruncationWarningListener implements DialogInterface.OnClickListener
{
	final PCListActivity activity;

	RotatedTruncationWarningListener(final PCListActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog,	final int which)
	{
		dialog.cancel();
	}

}
