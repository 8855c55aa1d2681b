package com.syverex.pocketconn.free.client.android;

import android.content.DialogInterface;

final class ChartTypeChoiceListener implements DialogInterface.OnClickListener {
	final PCListActivity activity;
	private final String[] selection;
	
	ChartTypeChoiceListener(PCListActivity activity, String[] selection) {
		this.activity=activity;
		this.selection=selection;
    }
	
	public final void onClick(DialogInterface dialog, int which) {
	    // Only indexes 0 to 3 write a value; any other index keeps the array's earlier content.
	    switch(which){
	    case 0:
	    	this.selection[0]="bar";
	        break;
	    case 1:
	    	this.selection[0]="hbar";
	        break;
	    case 2:
	    	this.selection[0]="line";
	        break;
	    case 3:
	    	this.selection[0]="pie";
	        break;
	    }
	}
}
