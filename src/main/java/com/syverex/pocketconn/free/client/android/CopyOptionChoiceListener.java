package com.syverex.pocketconn.free.client.android;

import android.content.DialogInterface;

final class CopyOptionChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
	final ContentActionListener owner;
	
	CopyOptionChoiceListener(ContentActionListener owner) {		
		this.owner=owner;
	}
	
	public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
	    switch(which){
	    case 0:
	        this.owner.copyChecked=isChecked;
    		// Each tick sets its partner flag to the opposite value, so exactly one flag of each
    		// pair is true after any click; the dialog's checkboxes themselves are not changed
    		// here.
    		this.owner.appendChecked=!isChecked;
	        break;
	    case 1:
	    	this.owner.appendChecked=isChecked;
    		this.owner.copyChecked=!isChecked;
	        break;
	    case 2:
	        this.owner.quoteChecked=isChecked;
    		this.owner.bracketChecked=!isChecked;
	        break;
	    case 3:
	    	this.owner.bracketChecked=isChecked;
    		this.owner.quoteChecked=!isChecked;
	        break;
	    }
	}
}
