/*
 * Records the radio item picked in the axis dialog on the owning AxisClickListener; nothing is
 * applied until AxisConfirmListener runs on OK.
 */
package com.syverex.pocketconn.free.client.android;

import android.content.DialogInterface;

final class AxisChoiceListener implements DialogInterface.OnClickListener {

		final AxisClickListener owner;
		
		AxisChoiceListener( final AxisClickListener owner ) {

			this.owner = owner;			
		}

		@Override
		public final void onClick( final DialogInterface dialog, final int item ) {

			// Any index other than 0 or 1 counts as 2, the not-set choice.
			if ( item == 0 ) {this.owner.axisChoice = 0;}
			else if ( item == 1 ) {this.owner.axisChoice = 1;}
			else {this.owner.axisChoice = 2;}
		}
		
	} // End class AxisChoiceListener
