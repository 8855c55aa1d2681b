/*
 * On a long press of a header cell, computes pivot statistics for that column and shows its unique
 * count, sum and average in a dialog.
 */
package com.syverex.pocketconn.free.client.android;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import java.text.DecimalFormat;

final class StatsLongClickListener	implements View.OnLongClickListener {

	final PCListActivity activity;
	
	StatsLongClickListener( final PCListActivity activity ) {

		this.activity = activity;
	}
	@Override
	public final boolean onLongClick(final View clickedOn) {

			final EditText headerCell = (EditText)clickedOn;
			final DecimalFormat df = new DecimalFormat("#,###.##");
			// Header ids are row*10000 + column + 1, so id 10004 yields column 3.
			final int column = (headerCell.getId() % 10000) - 1;
			
			AlertDialog alertDialog;
			// computePivot runs for this column before the dialog reads pivotRows, pivotSum and
			// pivotAverage.
			this.activity.computePivot(column);

			alertDialog = new AlertDialog.Builder(this.activity).create();
			alertDialog.setTitle("Stats for " + headerCell.getText().toString());
			// The pattern #,###.## groups thousands and keeps up to two decimals, so 1234567.891
			// shows as 1,234,567.89.
			alertDialog.setMessage("Unique Count: " + df.format(this.activity.pivotRows.size())
				+ "\nSum: " + df.format(this.activity.pivotSum)
			  + "\nAverage: " + df.format(this.activity.pivotAverage));
			alertDialog.setCancelable(true);
			alertDialog.setButton("OK", new StatsDialogListener(this));
			alertDialog.show();
			
			return true;
	}
}
