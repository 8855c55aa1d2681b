/*
 * Handles a tap on a page's action button by first gathering the page's entry fields into
 * activity.agentConfig. When the page's connector is Pocket Conn Internal, the button text picks a
 * local agent-management action. Otherwise it builds a request for the service whose ActionN text
 * matches the button. With a host configured, the request is encrypted and sent by
 * SendReceiveTask, which opens the reply pages; without one, MessageHandler answers it in-process
 * and every returned page opens here as a new PCListActivity.
 */
package com.syverex.pocketconn.free.client.android;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.syverex.pocketconn.free.script.MessageHandler;
import com.syverex.pocketconn.free.script.StringPair;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Date;

final class ButtonClickListener implements View.OnClickListener {

	final PCListActivity activity;

	ButtonClickListener( final PCListActivity activity) {

		this.activity = activity;
	}

		@Override
		public final void onClick(final View clickedOn) {

			try {

				int i;
				JSONObject buttonResponse;

				final Button button = (Button)clickedOn;
				// agentConfig is replaced on every tap, so fields and credentials from an earlier
				// request never carry over.
				this.activity.agentConfig = new JSONObject();

				boolean internalConnector = false;
				if ( this.activity.page.has("Connector") ) {
	
					internalConnector = "Pocket Conn Internal".equals(this.activity.page.get("Connector"));
				}
				if ( this.activity.page.has("Rows") ) {

					final JSONArray rows = this.activity.page.getJSONArray("Rows");
					// Label and value fields are read in pairs, so the index advances by two per entry
					for (i = 0; i < rows.length(); ) {

						// Field ids are row*10000 + 2, the second column: rows 1, 3, 5 hold keys
						// and rows 2, 4, 6 their values, so with four rows ids 10002 and 30002
						// give keys and 20002 and 40002 give values.
						String label = ((EditText)this.activity.findViewById(((++i)*10000)+2)).getText().toString();
						String value = ((EditText)this.activity.findViewById(((++i)*10000)+2)).getText().toString();
						this.activity.agentConfig.put(label,value);																																
					}	
				}

				if (!(internalConnector)) {

					String deviceName = Build.BRAND + "-" + Build.MODEL + ":";
					Date now = new Date();
					// The id is brand-model, a colon and the current time in milliseconds; replies
					// are accepted only when they echo it back.
					AppSettings.messageId = deviceName + now.getTime();
					this.activity.agentConfig.put("PConnMsgID", AppSettings.messageId);
					this.activity.agentConfig.put("PConnUsername", AppSettings.username);
					this.activity.agentConfig.put("PConnPassword", AppSettings.password);
					if ( this.activity.page.has("Connector") ) {
	
						this.activity.agentConfig.put("PConnConnector",this.activity.page.getString("Connector"));
					}
					i = 1;
					// Scans Action1, Action2 and onward until one matches the button text, then
					// sends the matching ServiceN. If FinishN is absent, finishAfterReply keeps
					// its earlier value, and with no match no service is added.
					while ( this.activity.page.has("Action"+i) ) {

						if ( !button.getText().equals(this.activity.page.getString("Action"+i)) ) {

							i++;
						}	else {

							this.activity.agentConfig.put("PConnService",this.activity.page.getString("Service"+i));
							if ( this.activity.page.has("Finish" + i) ) {

								if ( "Yes".equals(this.activity.page.getString("Finish"+i))) {

									this.activity.finishAfterReply = true;
								} else {

									this.activity.finishAfterReply = false;
								}
							} 
							break;
						}
					}
					if (this.activity.page.has("Context")) {

						final JSONArray contextRows = this.activity.page.getJSONArray("Context");
						this.activity.agentConfig.put("PConnContext",contextRows);
					}
					if (!(AppSettings.host.trim().equals(""))) {

						this.activity.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
						this.activity.requestMsg.setPConnMsg(PConnCrypto.encryptMessage(this.activity.agentConfig));

					 	new SendReceiveTask(this.activity).execute(new String[]{""});

						// The reply is handled asynchronously by the task, so this handler stops
						// here.
						return;

					} else {

						final MessageHandler messageHandler = new MessageHandler();
						final StringPair contextPair = new StringPair();

						buttonResponse = messageHandler.handleMessage(this.activity.agentConfig,contextPair);
					}

					if ( buttonResponse.has("PConnMsgID")) {

						// A reply carrying a different message id is ignored.
						if ( AppSettings.messageId.equals(buttonResponse.get("PConnMsgID")) &&
							buttonResponse.has("Pages") ) {

							final JSONArray pages = buttonResponse.getJSONArray("Pages");
							for (i = 0; i < pages.length(); i++) {

								final JSONObject agentPage = pages.getJSONObject(i);
								final Intent pageIntent = new Intent(this.activity,PCListActivity.class);
								pageIntent.putExtra("Page", agentPage.toString());
								pageIntent.putExtra("Request", this.activity.agentConfig.toString());
								this.activity.startActivity(pageIntent);
								if ( this.activity.finishAfterReply ) {
		
									this.activity.finish();
								}
							}
						}
					}
				} else {

					if ("Connect".equals(button.getText())) {

						this.activity.connectAgent();
					} else if ("Test".equals(button.getText())) {

						this.activity.pingAgent();
					} else if ("Save".equals(button.getText())) {

						this.activity.saveAgent();
					} else if ("Delete".equals(button.getText())) {

						this.activity.deleteAgent();
						this.activity.finish();
					}
				}
			} catch (Exception e) {

				Toast.makeText(this.activity.getApplicationContext(),"ButtonClick: " + e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
}
