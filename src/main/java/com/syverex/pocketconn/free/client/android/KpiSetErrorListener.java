package com.syverex.pocketconn.free.client.android;

import android.content.DialogInterface;

final class KpiSetErrorListener implements DialogInterface.OnClickListener {
	final PCListActivity activity;
	
	KpiSetErrorListener(PCListActivity activity) {
		this.activity=activity;
    }
	
	/**
	 * Cancels rather than dismisses, so the dialog's cancel listener runs.
	 */
	public final void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
