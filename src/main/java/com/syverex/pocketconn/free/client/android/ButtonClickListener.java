package com.syverex.pocketconn.free.client.android;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.syverex.pocketconn.free.script.MessageHandler;
import com.syverex.pocketconn.free.script.StringPair;

import org.a.a_2;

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
				new a_2();
				org.a.c buttonResponse;
				String aserviceName = new String();

				final Button selectedItem = (Button)clickedOn;
				this.activity.agentConfig = new org.a.c();

				boolean internalConnector = false;
				if ( this.activity.page.e("Connector") ) {
	
					internalConnector = "Pocket Conn Internal".equals(this.activity.page.a("Connector"));
				}
				if ( this.activity.page.e("Rows") ) {

					final a_2 rows = this.activity.page.c("Rows");
					// Label and value fields are read in pairs, so the index advances by two per entry
					for (i = 0; i < rows.a(); ) {

						String label = ((EditText)this.activity.findViewById(((++i)*10000)+2)).getText().toString();
						String value = ((EditText)this.activity.findViewById(((++i)*10000)+2)).getText().toString();
						this.activity.agentConfig.a(label,value);																																
					}	
				}

				if (!(internalConnector)) {

					String deviceName = Build.BRAND + "-" + Build.MODEL + ":";
					Date now = new Date();
					AppSettings.messageId = deviceName + now.getTime();
					this.activity.agentConfig.a("PConnMsgID", AppSettings.messageId);
					this.activity.agentConfig.a("PConnUsername", AppSettings.username);
					this.activity.agentConfig.a("PConnPassword", AppSettings.password);
					if ( this.activity.page.e("Connector") ) {
	
						this.activity.agentConfig.a("PConnConnector",this.activity.page.d("Connector"));
					}
					i = 1;
					while ( this.activity.page.e("Action"+i) ) {

						if ( !selectedItem.getText().equals(this.activity.page.d("Action"+i)) ) {

							i++;
						}	else {

							this.activity.agentConfig.a("PConnService",this.activity.page.d("Service"+i));
							if ( this.activity.page.e("Finish" + i) ) {

								if ( "Yes".equals(this.activity.page.d("Finish"+i))) {

									this.activity.loading = true;
								} else {

									this.activity.loading = false;
								}
							} 
							break;
						}
					}
					if (this.activity.page.e("Context")) {

						final a_2 contextRows = this.activity.page.c("Context");
						this.activity.agentConfig.a("PConnContext",contextRows);
					}
					if (!(AppSettings.host.trim().equals(""))) {

						((ProgressBar)this.activity.findViewById(R.id.progressBar)).setVisibility(View.VISIBLE);
						this.activity.requestMsg.setPConnMsg(PConnCrypto.encryptMessage(this.activity.agentConfig));

					 	new SendReceiveTask(this.activity).execute(new String[]{""});

						return;

					} else {

						final MessageHandler messageHandler = new MessageHandler();
						final StringPair contextPair = new StringPair();

						buttonResponse = messageHandler.handleMessage(this.activity.agentConfig,contextPair);
					}

					if ( buttonResponse.e("PConnMsgID")) {

						if ( AppSettings.messageId.equals(buttonResponse.a("PConnMsgID")) &&
							buttonResponse.e("Pages") ) {

							final a_2 pages = buttonResponse.c("Pages");
							for (i = 0; i < pages.a(); i++) {

								final org.a.c agentPage = pages.a(i);
								final Intent pageIntent = new Intent(this.activity,PCListActivity.class);
								pageIntent.putExtra("Page", agentPage.toString());
								pageIntent.putExtra("Request", this.activity.agentConfig.toString());
								this.activity.startActivity(pageIntent);
								if ( this.activity.loading ) {
		
									this.activity.finish();
								}
							}
						}
					}
				} else {

					if ("Connect".equals(selectedItem.getText())) {

						this.activity.connectAgent();
					} else if ("Test".equals(selectedItem.getText())) {

						this.activity.pingAgent();
					} else if ("Save".equals(selectedItem.getText())) {

						this.activity.saveAgent();
					} else if ("Delete".equals(selectedItem.getText())) {

						this.activity.deleteAgent();
						this.activity.finish();
					}
				}
			} catch (Exception e) {

				Toast.makeText(this.activity.getApplicationContext(),"ButtonClick: " + e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
}
