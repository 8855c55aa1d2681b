package com.syverex.pocketconn.free.client.android;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

final class ContentActionListener implements View.OnLongClickListener {
	final PCListActivity activity;
	/**
	 * Flags for the copy dialog, written by CopyOptionChoiceListener and read by
	 * ClipboardCopyListener, and reset to false before each dialog is shown.
	 */
	Boolean copyChecked;
	Boolean appendChecked;
	Boolean quoteChecked;
	Boolean bracketChecked;
	
	ContentActionListener(PCListActivity activity) {
		this.activity=activity;
		this.copyChecked=false;
		this.appendChecked=false;
		this.quoteChecked=false;
		this.bracketChecked=false;
	}
	
	public final boolean onLongClick(View v) {
		EditText et = (EditText)v;
		String value=et.getText().toString();
		if(Patterns.WEB_URL.matcher(value).matches()) {
			String newValue=value;
			if (Uri.parse(newValue).getScheme() == null) newValue="http://"+newValue;
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(newValue));
			this.activity.startActivity(browserIntent);
		} else if(value.matches("[0-9]{5}")|value.matches("[0-9]{5}-[0-9]{4}")|value.matches("([A-Z]{1}[0-9]{1}){3}")) {
			String newValue=value;
			// substring(0, 4) cannot throw here, because every value that reaches this branch has
			// at least five characters.
			if (newValue.substring(0, 4).equalsIgnoreCase("www.")) newValue="http://"+newValue;
			Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q="+newValue));
			this.activity.startActivity(mapIntent);
		} else if(Patterns.PHONE.matcher(value).matches()) {
			String newValue="tel:"+value;			
			Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(newValue));
			this.activity.startActivity(dialIntent);
		}  else if(Patterns.EMAIL_ADDRESS.matcher(value).matches()) {
			// EXTRA_EMAIL expects an array of recipients, so the single address is wrapped in a
			// one-element array.
			String[] mailto_email = { value };
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.putExtra(Intent.EXTRA_EMAIL, mailto_email);
			emailIntent.setType("text/plain");
			    this.activity.startActivity(emailIntent);
		} else {
			final String items[] = {"Copy", "Append", "Quote", "Bracket"};
			// Clears the flags left by a previous dialog so they match the unticked boxes, since
			// the null checked-state array below starts every item unchecked.
			this.copyChecked=this.appendChecked=this.quoteChecked=this.bracketChecked=false;
			
			AlertDialog.Builder ab=new AlertDialog.Builder(this.activity);
			ab.setTitle(et.getText().toString());
			ab.setMultiChoiceItems(items, null,
					new CopyOptionChoiceListener(this));
			ab.setPositiveButton("OK", new ClipboardCopyListener(this,et));
			
			ab.show();
		}
		// Returns true on every path, so the long press is always consumed.
		return true;
	}
}
