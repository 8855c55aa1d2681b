package com.syverex.pocketconn.free.client.android;

import android.content.DialogInterface;

final class MainConnectErrorListener implements DialogInterface.OnClickListener {

	final PCMainActivity	activity;

	MainConnectErrorListener(final PCMainActivity activity) {

		this.activity = activity;
	}
	@Override
	public final void onClick(final DialogInterface dialog,final int which) {
		
		dialog.cancel();
	}

}
