package com.syverex.pocketconn.free.client.android;

import android.content.DialogInterface;

final class RowParamErrorListener implements DialogInterface.OnClickListener
{

	final ListRowClickListener listener;
	
	RowParamErrorListener(ListRowClickListener listrowclicklistener)
	{
		listener = listrowclicklistener;
	}
	
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		dialoginterface.cancel();
	}

}
