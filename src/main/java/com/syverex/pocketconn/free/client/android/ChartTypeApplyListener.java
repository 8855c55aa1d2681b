package com.syverex.pocketconn.free.client.android;

import android.content.DialogInterface;

final class ChartTypeApplyListener implements DialogInterface.OnClickListener {
	final PCListActivity activity;
	private final String[] selection;
	
	ChartTypeApplyListener(PCListActivity activity, String[] selection) {
		this.activity=activity;
		this.selection=selection;
    }
	
	/**
	 * Copies the last stored choice, or whatever the shared array already held.
	 */
	public final void onClick(DialogInterface dialog, int id) {
		this.activity.graphType=this.selection[0];
	}
}
