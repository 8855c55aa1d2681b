/*
 * On a long press, shows a dialog describing the activity's KPI thresholds: the column they are
 * calculated on and which side of kpiRed and kpiGreen counts as red, yellow or green.
 */
package com.syverex.pocketconn.free.client.android;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import org.json.JSONArray;

final class KpiLongClickListener implements View.OnLongClickListener {

	final PCListActivity activity;
	KpiLongClickListener(final PCListActivity activity) {
	
		this.activity = activity;
	}
	
	@Override
	public final boolean onLongClick(final View clickedOn) {

		try {
					final JSONArray headers = this.activity.page.getJSONArray("Rows").getJSONObject(0).getJSONArray("Values");
					final AlertDialog alertDialog;
					String redText = "    \t <= ";
					String greenText = "\t >= ";
					int order;
					// Compares the thresholds as numbers, falling back to case-insensitive text
					// order when either one does not parse.
					try { order = Double.compare(Double.parseDouble(this.activity.kpiRed), Double.parseDouble(this.activity.kpiGreen)); }
					catch (final Exception e) { order = this.activity.kpiRed.compareToIgnoreCase(this.activity.kpiGreen); }
		
					// A red bound above the green one means high values are bad, so red 90 and
					// green 50 give Red >= 90 and Green <= 50.
					if ( order > 0 ) {

						redText = "    \t >= ";
						greenText = "\t <= ";
					}
					alertDialog = new AlertDialog.Builder(this.activity).create();
					alertDialog.setTitle("KPI Settings");
					alertDialog.setMessage("Calculated on " + headers.getString(this.activity.kpiColumn - 1) + "\nRed" + redText + this.activity.kpiRed + "\nYellow\t between " + this.activity.kpiRed + " and " + this.activity.kpiGreen + "\nGreen" + greenText + this.activity.kpiGreen);
					alertDialog.setCancelable(true);
					alertDialog.setButton("OK", new KpiDialogListener(this));
					alertDialog.show();
			
		} catch ( final Exception e) {

			Toast.makeText(this.activity.getApplicationContext(),"KPILongClick: " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
			// Returns true even after an error, so the long press is always consumed.
			return true;

	}
}
