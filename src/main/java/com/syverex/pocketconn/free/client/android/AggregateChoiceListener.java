/*
 * Records the picked aggregate list item by writing "count", "sum" or "avg" into a one-element
 * array that AggregateApplyListener later copies to the activity.
 */
package com.syverex.pocketconn.free.client.android;

import android.content.DialogInterface;

final class AggregateChoiceListener implements DialogInterface.OnClickListener {
	final PCListActivity activity;
	private final String[] selection;
	
	AggregateChoiceListener(PCListActivity activity, String[] selection) {
		this.activity=activity;
		this.selection=selection;
    }
	
	public final void onClick(DialogInterface dialog, int which) {
	    // Any index other than 0 to 2 leaves the array unchanged, so it keeps whatever value it
	    // held before.
	    switch(which){
	    case 0:
	    	this.selection[0]="count";
	        break;
	    case 1:
	    	this.selection[0]="sum";
	        break;
	    case 2:
	    	this.selection[0]="avg";
	        break;
	    }
	}
}
