/*
 * Exchanges one encrypted request with the configured agent in the background and turns the reply
 * into pages on the list activity. doInBackground posts activity.requestMsg over HTTP through a
 * Restlet proxy of PConnMsgResource and leaves the answer in activity.replyMsg; if the agent
 * cannot be reached, it stores a readable Unavailable page instead. onPostExecute decrypts the
 * reply into activity.agentConfig. When the reply's message id matches, it either adopts a public
 * key sent by the agent and resends the original request with a new task, or loads styles and
 * opens every page. requestMsg must be set before execute.
 */
package com.syverex.pocketconn.free.client.android;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.syverex.pocketconn.common.PConnMsg;
import com.syverex.pocketconn.common.PConnMsgResource;

import org.json.JSONArray;
import org.json.JSONObject;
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
	/**
	 * The activity whose requestMsg, replyMsg, agentConfig, resource and pendingPage fields this
	 * task reads and writes.
	 */
	final PCListActivity activity;

	SendReceiveTask(final PCListActivity activity) {
		
		this.activity = activity;
	}
	
	private String sendReceive()
	{
			ClientResource clientResource;
			
		try {

			// The Restlet engine's client list is reset to the HttpClientHelper connector on every
			// call, so it is the only HTTP client registered.
			Engine.getInstance().getRegisteredClients().clear();
			Engine.getInstance().getRegisteredClients().add(
			  new HttpClientHelper(null));

			final Client restletClient = new Client(new Context(),
			  Protocol.HTTP);
			restletClient.setConnectTimeout(AppSettings.connectTimeout);

			clientResource = new ClientResource("http://"
				                                + AppSettings.host + ":"
				                                + AppSettings.port
				                                + "/com.syverex.pocketconn/agent");
			clientResource.setNext(restletClient);
			this.activity.resource = clientResource.wrap(PConnMsgResource.class);

			try {

				this.activity.replyMsg = this.activity.resource.process(this.activity.requestMsg);

			} catch (final Exception e) {

				// On any send failure, a three-row page is built in its place and marked with the
				// Pocket Conn Internal connector, so its buttons run local agent actions in
				// ButtonClickListener.
				try {

						JSONArray rowList = new JSONArray();
						JSONArray pageList = new JSONArray();
						JSONObject responsePage = new JSONObject();
						responsePage.put("Title", "Agent: " + AppSettings.agentName);
						responsePage.put("Subtitle", "Unavailable");
						responsePage.put("Connector", "Pocket Conn Internal");

						JSONObject responseRow = new JSONObject();
						JSONArray cellList = new JSONArray();

						cellList.put("Unable to Connect to Agent");
						responseRow.put("Values", cellList);
						responseRow.put("Style",AppSettings.header2Style);
						responseRow.put("Grid","No");
						rowList.put(responseRow);

						responseRow = new JSONObject();
						cellList = new JSONArray();
						cellList.put(AppSettings.agentName + " did not respond");
						responseRow.put("Values", cellList);
						responseRow.put("Style",AppSettings.header2Style);
						responseRow.put("Grid","No");
						rowList.put(responseRow);

						responseRow = new JSONObject();
						cellList = new JSONArray();

						cellList.put("The Agent did not respond is a timely manner");
						responseRow.put("Values", cellList);
						responseRow.put("Style",AppSettings.text1Style);
						responseRow.put("Grid","No");
						rowList.put(responseRow);

						
            responsePage.put("Rows", rowList);
            pageList.put(responsePage);
						this.activity.agentConfig = new JSONObject();
						this.activity.agentConfig.put("Pages",pageList);
						// The current message id is copied in so that onPostExecute accepts this
						// page like a real reply.
						this.activity.agentConfig.put("PConnMsgID",AppSettings.messageId);
						if ( this.activity.replyMsg == null ) {

							this.activity.replyMsg = new PConnMsg();
						}
						// The page is stored as clear text, so replyMsg is created first when no
						// reply arrived.
						this.activity.replyMsg.setClearPConnMsg(this.activity.agentConfig.toString());
						clientResource.release();
						return "All is fine";

					}	catch (Exception f) {

						this.activity.runOnUiThread(new Runnable() { public void run() {
							Toast.makeText(activity.getApplicationContext(),"SendReceive: " + e.getMessage(), Toast.LENGTH_SHORT).show(); } });
					}
			}

			clientResource.release();
		} catch (final Exception g) {

				this.activity.showAgentError("Something unexpected has happened in SendReceive",g.getMessage());
				this.activity.runOnUiThread(new Runnable() { public void run() {
					Toast.makeText(activity.getApplicationContext(),"SendReceive: " + g.getMessage(), Toast.LENGTH_SHORT).show(); } });
		}
		// onPostExecute does not read the returned string; results travel through the activity's
		// fields.
		return "All is fine";
	}

	@Override
    protected final Object doInBackground(final Object... values)
	{
    return sendReceive();
  }

  @Override
    protected final void onPostExecute(final Object result)
  {
    	try {

				if ( AppSettings.exitRequested	) {

					this.activity.finish();
				}

				if ( this.activity.replyMsg != null ) {

					this.activity.agentConfig = new JSONObject(PConnCrypto.decryptMessage(this.activity.replyMsg.getPConnMsg()));
				} else  {

					// A null replyMsg gets a Transmission Error page carrying the current message
					// id, so it is shown like any other reply.
					JSONArray rows;
					JSONArray cellList;
					this.activity.agentConfig = new JSONObject();
					JSONObject responsePage = new JSONObject();
					responsePage.put("Title", "Agent: " + AppSettings.agentName);
					responsePage.put("Subtitle", "Transmission Error");

					JSONObject responseRow = new JSONObject();
					cellList = new JSONArray();
					rows = new JSONArray();
					JSONArray pageList = new JSONArray();

					cellList.put(AppSettings.agentName + " has returned an empty message");
					responseRow.put("Values", cellList);
					responseRow.put("Style",AppSettings.header2Style);
					responseRow.put("Grid","No");
					rows.put(responseRow);

					responseRow = new JSONObject();
					cellList = new JSONArray();
					cellList.put("Try again or contact Agent Support");
					responseRow.put("Values", cellList);
					responseRow.put("Style",AppSettings.header2Style);
					responseRow.put("Grid","No");
					rows.put(responseRow);

          responsePage.put("Rows", rows);
          pageList.put(responsePage);
					this.activity.agentConfig.put("Pages",pageList);
					this.activity.agentConfig.put("PConnMsgID",AppSettings.messageId);
				}

				// Replies carrying a different message id are dropped without opening a page.
				if ( this.activity.agentConfig.has("PConnMsgID") &&
				     AppSettings.messageId.equals(this.activity.agentConfig.get("PConnMsgID")) ) {

						// A reply with PConnPublic is a key exchange: the original request is
						// recovered from requestMsg, and the agent's key, key id and key size are
						// stored in AppSettings. Only after that is the request encrypted again
						// and resent by a fresh task.
						if ( this.activity.agentConfig.has("PConnPublic") ) {

								JSONObject sentRequest = new JSONObject(PConnCrypto.decryptPrefixed(this.activity.requestMsg.getPConnMsg()));
								AppSettings.publicKey = PConnCrypto.parsePublicKey(this.activity.agentConfig.getString("PConnPublic"));
								if ( this.activity.agentConfig.has("PConnKeyID") ) {

									AppSettings.publicKeyId = this.activity.agentConfig.getString("PConnKeyID");
								}
								if ( this.activity.agentConfig.has("PConnKeySize")) {
		
									AppSettings.keySize = this.activity.agentConfig.getInt("PConnKeySize");
				
								}

								this.activity.requestMsg.setPConnMsg(PConnCrypto.encryptMessage(sentRequest));

						 	new SendReceiveTask(this.activity).execute(new String[]{""});
						} else {
						
					    this.activity.loadAgentStyles();
					    if (this.activity.agentConfig.has("Pages")) {
		
						    final JSONArray pages = this.activity.agentConfig.getJSONArray("Pages");
						    for (int i = 0; i < pages.length(); i++) {
	
									this.activity.pendingPage = pages.getJSONObject(i);
									// Every page is flagged Slow when the whole reply is long, so
									// a threshold of 50000 and a 60000-character reply flag all
									// pages.
									if ( this.activity.agentConfig.toString().length() > AppSettings.slowMessageLength ) {

										this.activity.pendingPage.put("Slow","Yes");
									}
									// Each page is opened together with the request that produced
									// it, recovered from requestMsg.
									this.activity.openPage(
								    new JSONObject(
								      PConnCrypto.decryptPrefixed(
								        this.activity.requestMsg.getPConnMsg())),
											this.activity.pendingPage);
									this.activity.findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
	
								  if ( this.activity.finishAfterReply ) {
		
								    this.activity.finish();
								  }
						    }
	
					    }
						}
				}

				// pendingPage is cleared after the pages are processed, so it holds a page only
				// while that page is being opened.
				this.activity.pendingPage = null;

    	} catch (Exception e) {

    		Toast.makeText(this.activity.getApplicationContext(),"PostExecute: " + e.getMessage(), Toast.LENGTH_SHORT).show();
    	}
 	}
}
