/*
 * Closes the KPI settings dialog when its OK button is pressed; cancel also fires any cancel
 * listener on the dialog.
 */
package com.syverex.pocketconn.free.client.android;

import android.content.DialogInterface;

final class KpiDialogListener implements DialogInterface.OnClickListener {

	final KpiLongClickListener owner;
	KpiDialogListener( final KpiLongClickListener owner) {

		this.owner = owner;
	}
	@Override
	public final void onClick(final DialogInterface dialog,	final int which) {
		
		dialog.cancel();

	}
}
