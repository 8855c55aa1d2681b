package com.syverex.pocketconn.free.client.android;

import android.content.Context;
import android.content.DialogInterface;
import android.text.ClipboardManager;
import android.widget.EditText;

final class ClipboardCopyListener implements DialogInterface.OnClickListener {
	final ContentActionListener owner;
	private final EditText text;
	
	ClipboardCopyListener(ContentActionListener owner, EditText text) {
		this.owner=owner;
		this.text=text;
    }
	
	public final void onClick(DialogInterface dialog, int id) {
		String value;

		ClipboardManager cm = (ClipboardManager)this.owner.activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// Quote takes precedence if both quote and bracket are set; for example, abc becomes "abc"
		// when quoted or [abc] when bracketed.
		if (this.owner.quoteChecked) value="\""+this.text.getText().toString()+"\"";
		else if (this.owner.bracketChecked) value="["+this.text.getText().toString()+"]";
		else value=this.text.getText().toString();
		if (this.owner.appendChecked) {
			// Appending needs existing clipboard text: existing x plus abc gives "x, abc", while
			// an empty clipboard is left unchanged.
			if (cm.hasText()) {
				cm.setText(cm.getText()+", "+value);	
			}
		} else {
			// If neither copy nor append is checked, the clipboard is not touched.
			if (this.owner.copyChecked) { 
				cm.setText(value);			
			}
		}
    }
}
