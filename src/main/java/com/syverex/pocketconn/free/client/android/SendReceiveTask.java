package com.syverex.pocketconn.free.client.android;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.syverex.pocketconn.common.PConnMsg;
import com.syverex.pocketconn.common.PConnMsgResource;

import org.a.a_2;
import org.restlet.Client;
import org.restlet.Context;
import org.restlet.data.Protocol;
import org.restlet.engine.Engine;
import org.restlet.ext.httpclient.HttpClientHelper;
import org.restlet.resource.ClientResource;

/*
 * AsyncTask for PCListActivity message sending.
 * Sends the request message to the configured agent.
 *
 */

final class SendReceiveTask extends AsyncTask
{
	final PCListActivity activity;

	SendReceiveTask(final PCListActivity activity) {
		
		this.activity = activity;
	}

	// Package-visible variant, as AgentFetchTask has
	SendReceiveTask(final PCListActivity activity, byte unused) {
		this(activity);
	}
	
	private String SendReceive()
	{
			ClientResource restlete;
			
		try {

			Engine.getInstance().getRegisteredClients().clear();
			Engine.getInstance().getRegisteredClients().add(
			  new HttpClientHelper(null));

			final Client restletClient = new Client(new Context(),
			  Protocol.HTTP);
			restletClient.setConnectTimeout(5000);

			restlete = new ClientResource("http://"
				                                + AppSettings.host + ":"
				                                + AppSettings.port
				                                + "/com.syverex.pocketconn/agent");
			restlete.setNext(restletClient);
			this.activity.resource = restlete.wrap(PConnMsgResource.class);

			try {

				this.activity.replyMsg = this.activity.resource.process(this.activity.requestMsg);

			} catch (final Exception e) {

				try {

						new org.a.c();
						a_2 responseList = new a_2();
						a_2 pageList = new a_2();
						org.a.c responsePage = new org.a.c();
						responsePage.a("Title", "Agent: " + AppSettings.agentName);
						responsePage.a("Subtitle", "Unavailable");
						responsePage.a("Connector", "Pocket Conn Internal");

						org.a.c responseRow = new org.a.c();
						a_2 cellList = new a_2();

						cellList.a("Unable to Connect to Agent");
						responseRow.a("Values", cellList);
						responseRow.a("Style",AppSettings.header2Style);
						responseRow.a("Grid","No");
						responseList.a(responseRow);

						responseRow = new org.a.c();
						cellList = new a_2();
						cellList.a(AppSettings.agentName + " did not respond");
						responseRow.a("Values", cellList);
						responseRow.a("Style",AppSettings.header2Style);
						responseRow.a("Grid","No");
						responseList.a(responseRow);

						responseRow = new org.a.c();
						cellList = new a_2();

						cellList.a("The Agent did not respond is a timely manner");
						responseRow.a("Values", cellList);
						responseRow.a("Style",AppSettings.text1Style);
						responseRow.a("Grid","No");
						responseList.a(responseRow);

						
            responsePage.a("Rows", responseList);
            pageList.a(responsePage);
						this.activity.agentConfig = new org.a.c();
						this.activity.agentConfig.a("Pages",pageList);
						this.activity.agentConfig.a("PConnMsgID",AppSettings.messageId);
						if ( this.activity.replyMsg == null ) {

							this.activity.replyMsg = new PConnMsg();
						}
						this.activity.replyMsg.setClearPConnMsg(this.activity.agentConfig.toString());
						restlete.release();
						return "All is fine";

					}	catch (Exception f) {

						this.activity.runOnUiThread(new Runnable() { public void run() {
							Toast.makeText(activity.getApplicationContext(),"SendReceive: " + e.getMessage(), Toast.LENGTH_SHORT).show(); } });
					}
			}

			restlete.release();
		} catch (final Exception g) {

				this.activity.showAgentError("Something unexpected has happened in SendReceive",g.getMessage());
				this.activity.runOnUiThread(new Runnable() { public void run() {
					Toast.makeText(activity.getApplicationContext(),"SendReceive: " + g.getMessage(), Toast.LENGTH_SHORT).show(); } });
		}
		return "All is fine";
	}

	@Override
    protected final Object doInBackground(final Object... values)
	{
    return SendReceive();
  }

  @Override
    protected final void onPostExecute(final Object result)
  {
    	try {

				if ( AppSettings.exitRequested	) {

					this.activity.finish();
				}

				if ( this.activity.replyMsg != null ) {

					this.activity.agentConfig = new org.a.c(PConnCrypto.decryptMessage(this.activity.replyMsg.getPConnMsg()));
				} else  {

					a_2 rows;
					a_2 cellList;
					this.activity.agentConfig = new org.a.c();
					org.a.c responsePage = new org.a.c();
					responsePage.a("Title", "Agent: " + AppSettings.agentName);
					responsePage.a("Subtitle", "Transmission Error");

					org.a.c responseRow = new org.a.c();
					cellList = new a_2();
					rows = new a_2();
					a_2 responseList = new a_2();

					cellList.a(AppSettings.agentName + " has returned an empty message");
					responseRow.a("Values", cellList);
					responseRow.a("Style",AppSettings.header2Style);
					responseRow.a("Grid","No");
					rows.a(responseRow);

					responseRow = new org.a.c();
					cellList = new a_2();
					cellList.a("Try again or contact Agent Support");
					responseRow.a("Values", cellList);
					responseRow.a("Style",AppSettings.header2Style);
					responseRow.a("Grid","No");
					rows.a(responseRow);

					responseRow = new org.a.c();
					
          responsePage.a("Rows", rows);
          responseList.a(responsePage);
					this.activity.agentConfig.a("Pages",responseList);
					this.activity.agentConfig.a("PConnMsgID",AppSettings.messageId);
				}

				if ( this.activity.agentConfig.e("PConnMsgID") &&
				     AppSettings.messageId.equals(this.activity.agentConfig.a("PConnMsgID")) ) {

						if ( this.activity.agentConfig.e("PConnPublic") ) {

								org.a.c contextPage = new org.a.c(PConnCrypto.decryptPrefixed(this.activity.requestMsg.getPConnMsg()));
								new PConnCrypto();
								AppSettings.publicKey = PConnCrypto.parsePublicKey(this.activity.agentConfig.d("PConnPublic"));
								if ( this.activity.agentConfig.e("PConnKeyID") ) {

									AppSettings.publicKeyId = this.activity.agentConfig.d("PConnKeyID");
								}
								if ( this.activity.agentConfig.e("PConnKeySize")) {
		
									AppSettings.keySize = this.activity.agentConfig.b("PConnKeySize");
				
								}

								this.activity.requestMsg.setPConnMsg(PConnCrypto.encryptMessage(contextPage));

						 	new SendReceiveTask(this.activity).execute(new String[]{""});
						} else {
						
					    this.activity.loadAgentStyles();
					    if (this.activity.agentConfig.e("Pages")) {
		
						    final a_2 pages = this.activity.agentConfig.c("Pages");
						    for (int i = 0; i < pages.a(); i++) {
	
									this.activity.pendingPage = pages.a(i);
									if ( this.activity.agentConfig.toString().length() > AppSettings.slowMessageLength ) {

										this.activity.pendingPage.a("Slow","Yes");
									}
									new PConnCrypto();
									this.activity.openPage(
								    new org.a.c(
								      PConnCrypto.decryptPrefixed(
								        this.activity.requestMsg.getPConnMsg())),
											this.activity.pendingPage);
									((ProgressBar)this.activity.findViewById(R.id.progressBar)).setVisibility(View.INVISIBLE);
	
								  if ( this.activity.loading ) {
		
								    this.activity.finish();
								  }
						    }
	
					    }
						}
				}

				this.activity.pendingPage = null;

    	} catch (Exception e) {

    		Toast.makeText(this.activity.getApplicationContext(),"PostExecute: " + e.getMessage(), Toast.LENGTH_SHORT).show();
    	}
 	}
}
