/*
 * Copies the aggregate chosen in the dialog into the activity's graphCalc when the dialog's button
 * is clicked, reading it from a one-element array shared with AggregateChoiceListener.
 */
package com.syverex.pocketconn.free.client.android;

import android.content.DialogInterface;

final class AggregateApplyListener implements DialogInterface.OnClickListener {
	final PCListActivity activity;
	private final String[] selection;
	
	AggregateApplyListener(PCListActivity activity, String[] selection) {
		this.activity=activity;
		this.selection=selection;
    }
	
	public final void onClick(DialogInterface dialog, int id) {
        this.activity.graphCalc=selection[0];
	}
}
