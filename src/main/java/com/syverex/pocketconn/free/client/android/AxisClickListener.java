/*
 * Opens the graph-axis dialog for a tapped header cell, preselecting the column's current role. It
 * keeps the cell, the column and the pending choice as state that AxisChoiceListener updates and
 * AxisConfirmListener applies.
 */
package com.syverex.pocketconn.free.client.android;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

final class AxisClickListener implements View.OnClickListener {

		final PCListActivity activity;
		EditText cell;
		int column;
		int axisChoice;
		
		AxisClickListener( final PCListActivity activity ) {

			this.activity = activity;
			this.column = 0;
		}
		@Override
		public final void onClick( final View clickedOn) {

				try {
						this.cell = (EditText)clickedOn;
						// Cell ids encode row*10000 + column + 1, so id 10003 gives column 2.
						this.column = (this.cell.getId() % 10000) - 1;
						// Preselects 0 when this column is already the x axis, 1 when it is the y
						// axis, otherwise 2.
						this.axisChoice = (this.activity.graphX == this.column) ? 0 : (this.activity.graphY == this.column) ? 1 : 2;
						final AlertDialog.Builder ads = new AlertDialog.Builder(this.activity);
						final String choiceList[] = {"x Axis","y Axis","Not Set"};
						ads.setTitle("Graph Axis");
						ads.setSingleChoiceItems(choiceList,this.axisChoice,new AxisChoiceListener(this));
						ads.setPositiveButton("OK",new AxisConfirmListener(this));
						ads.show();

				} catch ( final Exception e ) {
	
					this.activity.showAgentError("Timed out waiting for response",e.getMessage());
					Toast.makeText(this.activity.getApplicationContext(),"ColClickListener: " + e.getMessage(), Toast.LENGTH_SHORT).show();				}
		}
}
