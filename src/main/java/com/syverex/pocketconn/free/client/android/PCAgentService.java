package com.syverex.pocketconn.free.client.android;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import com.syverex.pocketconn.free.script.MessageHandler;
import com.syverex.pocketconn.free.script.StringPair;
import org.json.JSONObject;

public class PCAgentService extends IntentService {
	private int resultCode = Activity.RESULT_CANCELED;
	
	// Our constructor MUST call the superclass constructor, passing a name to
	// the superclass, to name our worker thread
	// Typically the argument is just a class name
	public PCAgentService() {
		super("PCAgentService");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		MessageHandler messageHandler = new MessageHandler();
		StringPair args = new StringPair();
		JSONObject reply = null;
		Bundle bundle = intent.getExtras();
		JSONObject dataMessage = null;
		
		// Any exception, including a missing extras bundle, a null reply or an absent MESSENGER,
		// ends handling, and the caller then gets RESULT_CANCELED with no reply.
		try {
			// Process the data send as part of the intent's extras bundle
			if (bundle.containsKey("Request"))
				dataMessage = new JSONObject(bundle.getString("Request"));
			// Without a "Request" extra, dataMessage stays null and handleMessage receives null.
			reply = messageHandler.handleMessage(dataMessage, args);
			resultCode = Activity.RESULT_OK;
			
			// Get the Messenger object that was passed in the extras
			Messenger messenger = (Messenger) bundle.get("MESSENGER");
			
			// Send the result back to the Handler of the calling activity
			Message msg = Message.obtain();
			// resultCode is a field that is never reset, so once set to RESULT_OK it stays so for
			// later intents.
			msg.arg1 = resultCode;
			msg.obj = reply.toString();
			try {
				messenger.send(msg);
			} catch (RemoteException e) {
				Log.w(getClass().getName(), "Exception sending message", e);
			}
		} catch (Exception e) {
			try {
				Message msg = Message.obtain();
				msg.arg1 = Activity.RESULT_CANCELED;
				((Messenger) bundle.get("MESSENGER")).send(msg);
			} catch (Exception f) {
			}
		}
	}
}
