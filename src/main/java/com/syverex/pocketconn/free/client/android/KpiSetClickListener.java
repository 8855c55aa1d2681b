package com.syverex.pocketconn.free.client.android;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

final class KpiSetClickListener implements DialogInterface.OnClickListener {
	final PCListActivity activity;
	private final View view;
	
	KpiSetClickListener(PCListActivity activity, View view) {
		this.activity=activity;
        this.view=view;
    }
	public final void onClick(DialogInterface dialog, int item) {
		try {
			JSONObject row=new JSONObject();
			int cellId=0;
			String kpi="";
			
			// A page without "Rows" changes nothing and shows no message.
			if (this.activity.page.has("Rows")) {
				JSONArray rows=this.activity.page.getJSONArray("Rows");
				// For example, row index 0 maps to view id 10001 and row index 2 maps to 30001.
				for (int i=0; i<rows.length();i++) {
					row=rows.getJSONObject(i);
					// view id derived from the row position
					cellId=(i+1)*10000+1;
					// A row without a KPI has no KPI cell to change.
					if (!row.has("KPI")) continue;
					kpi=row.getString("KPI");
										
					// The cell is looked up in the activity's own layout, while the radio group
					// below comes from the dialog's view.
					EditText et=(EditText)activity.findViewById(cellId);	
					
					// The radio choice is read again for each row, but it is the same each time,
					// so every row gets the same set.
					RadioGroup rg=(RadioGroup)view.findViewById(R.id.radio_setkpiset);
					int selected=rg.getCheckedRadioButtonId();					
					
					// If no branch matches, for example when no button is checked and the id is
					// -1, kpiSet keeps its previous value.
					if (selected==R.id.radio_setkpiset_arrow)  this.activity.kpiSet="arrow";
					else if (selected==R.id.radio_setkpiset_check) this.activity.kpiSet="check";
					else if (selected==R.id.radio_setkpiset_circle) this.activity.kpiSet="circle";
					else if (selected==R.id.radio_setkpiset_square) this.activity.kpiSet="square";
					else if (selected==R.id.radio_setkpiset_flame) this.activity.kpiSet="flame";
					else if (selected==R.id.radio_setkpiset_smile) this.activity.kpiSet="smile";
					else if (selected==R.id.radio_setkpiset_thumb) this.activity.kpiSet="thumb";
					
					this.activity.applyKpiIcon(et, kpi, this.activity.kpiSet);
				}
			}
		} catch (Exception e) {
			// A JSON or cast error stops the loop at that row and shows a toast; rows already
			// processed keep their new icons.
			Toast.makeText(this.activity.getApplicationContext(), "SetKPISet: "+e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
}
