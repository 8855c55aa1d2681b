/*
 * Closes the column statistics dialog when OK is pressed; cancel also runs any cancel listener
 * registered on the dialog.
 */
package com.syverex.pocketconn.free.client.android;

import android.content.DialogInterface;

final class StatsDialogListener implements DialogInterface.OnClickListener {

	final StatsLongClickListener owner;
	
	StatsDialogListener( final StatsLongClickListener owner) {

		this.owner = owner;
	}

	@Override
	public final void onClick( final DialogInterface dialog,	final int which) {
		
		dialog.cancel();

	}
}
