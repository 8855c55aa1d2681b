/*
 * Applies the pending axis choice when OK is pressed. It marks the chosen header with an orange
 * superscript x or y, restores the plain header text of the column that held that role before, and
 * records the column in the activity's graphX or graphY. The graph button is clickable only while
 * an x axis is set, and zero in graphX or graphY means no column holds that role.
 */
package com.syverex.pocketconn.free.client.android;

import android.content.DialogInterface;
import android.text.Html;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONArray;

final class AxisConfirmListener implements DialogInterface.OnClickListener {

		final AxisClickListener owner;
		
		AxisConfirmListener( final AxisClickListener owner ) {
		
			this.owner = owner;
		}
		
		@Override
		public final void onClick( final DialogInterface dialog, final int which ) {

			try {

				// Header texts come from the first row's Values, where column c maps to index c -
				// 1.
				final JSONArray headers = this.owner.activity.page.getJSONArray("Rows").getJSONObject(0).getJSONArray("Values");
					
				if ( this.owner.axisChoice == 0 ) {
	
					this.owner.cell.setText(Html.fromHtml(headers.getString(this.owner.column - 1) + "<sup><font color=#FF8C00><small> x</small></font></sup>"));
					if ( this.owner.activity.graphX != 0 & this.owner.activity.graphX != this.owner.column )  {
					
						// The previous x column's header cell sits in row 1, so graphX 3 gives id
						// 10004; owner.cell is repointed to it, and AxisClickListener sets it
						// again on the next tap.
						this.owner.cell = (EditText)this.owner.activity.findViewById(10000 + (this.owner.activity.graphX + 1));
						this.owner.cell.setText(headers.getString(this.owner.activity.graphX - 1));
					}
					this.owner.activity.graphX = this.owner.column;
				} else if  (this.owner.axisChoice == 1 ) {

					this.owner.cell.setText(Html.fromHtml(headers.getString(this.owner.column - 1) + "<sup><font color=#FF8C00><small> y</small></font></sup>"));
					if ( this.owner.activity.graphY != 0 & this.owner.activity.graphY != this.owner.column )  {
					
						this.owner.cell = (EditText)this.owner.activity.findViewById(10000 + (this.owner.activity.graphY + 1));
						this.owner.cell.setText(headers.getString(this.owner.activity.graphY - 1));
					}
					this.owner.activity.graphY = this.owner.column;
				} else {

					// Choosing Not Set on a column that holds neither role changes nothing.
					if ((this.owner.axisChoice == 2) & (this.owner.activity.graphX == this.owner.column)) {

						this.owner.cell.setText(headers.getString(this.owner.activity.graphX - 1));
						this.owner.activity.graphX = 0;						
					} else if ((this.owner.axisChoice == 2) & (this.owner.activity.graphY == this.owner.column)) {

						this.owner.cell.setText(headers.getString(this.owner.activity.graphY - 1));
						this.owner.activity.graphY = 0;						
					}
				}
				
				if ( this.owner.activity.graphX != 0 ) {
				
					this.owner.activity.findViewById(R.id.BtnGraph).setClickable(true);
				} else {
				
					this.owner.activity.findViewById(R.id.BtnGraph).setClickable(false);
				}
			} catch ( final Exception e ) {

				this.owner.activity.showAgentError("Timed out waiting for response",e.getMessage());
				Toast.makeText(this.owner.activity.getApplicationContext(),"Axis setting: " + e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	} // End AxisConfirmListener
