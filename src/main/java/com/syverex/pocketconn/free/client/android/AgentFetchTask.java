/*
 * Sends the activity's prepared request to the agent over HTTP on a background thread and stores
 * the reply on the activity, then on the UI thread turns that reply into pages. The target URL
 * comes from AppSettings host and port. If the call fails, a local error page in the same JSON
 * shape as an agent reply takes its place. onPostExecute decrypts the reply and drops it unless
 * its PConnMsgID matches AppSettings.messageId. It then either takes in a new public key and
 * re-sends the request with a fresh task, or opens one PCListActivity per returned page.
 */
package com.syverex.pocketconn.free.client.android;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;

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

final class AgentFetchTask extends AsyncTask
{
	/**
	 * Shared with the caller: the task reads requestMsg and request from it and writes
	 * msgResource, reply and response.
	 */
	final PCMainActivity activity;

	AgentFetchTask(PCMainActivity activity)
	{
		super();
		this.activity = activity;
	}

	private String fetchAgentMessage()
	{	
		ClientResource clientresource;
		try
		{
			// Replaces the client connectors registered in the process-wide Restlet engine with a
			// single HttpClientHelper, so the ClientResource below is served by it; this is
			// repeated on every fetch.
			Engine.getInstance().getRegisteredClients().clear();
			Engine.getInstance().getRegisteredClients().add(new HttpClientHelper(null));	
			Client client = new Client(new Context(), Protocol.HTTP);
			client.setConnectTimeout(AppSettings.connectTimeout);
			clientresource = new ClientResource((new StringBuilder()).append("http://").append(AppSettings.host).append(":").append(AppSettings.port).append("/com.syverex.pocketconn/agent").toString());
		    clientresource.setNext(client);
			// Wraps the resource in a proxy of PConnMsgResource, so the process call below becomes
			// an HTTP exchange through the client set with setNext.
			activity.msgResource = clientresource.wrap(PConnMsgResource.class); 
		}
		catch(Exception e)
		{
			// If setup fails, reply is left as it was and onPostExecute works from that. The
			// returned string is the same on every path and onPostExecute never reads it.
			return "All is fine";
		}
		
		try
		{
			
			// Blocks until the agent answers; the reply may be null, which onPostExecute turns
			// into a "Transmission Error" page.
			activity.reply = activity.msgResource.process(activity.requestMsg);

		}
		catch (Exception e)
		{
			// Builds a one-page response made of four text rows (title, no response, the exception
			// message, a retry hint). It is stamped with the current messageId so that the id
			// check in onPostExecute accepts and shows it.
			try 
        	{
				JSONArray pageList = new JSONArray();
				JSONArray spage1rowlist = new JSONArray();
				JSONObject spage1 = new JSONObject();
				spage1.put("Title", "Agent: "+AppSettings.agentName);
				spage1.put("Subtitle", "Unavailable");
				// Marks the page as internal, so ListRowClickListener does not send a request to
				// an agent when a row on it is tapped.
				spage1.put("Connector","Pocket Conn Internal");
				JSONObject spage1row1 = new JSONObject();
				JSONArray spage1row1values = new JSONArray();
				spage1row1values.put("Unable to Connect to Agent");
				spage1row1.put("Values", spage1row1values);
				spage1row1.put("Style", AppSettings.header2Style);
				spage1row1.put("Grid", "No");
				spage1rowlist.put(spage1row1);
				JSONObject spage1row2 = new JSONObject();
				JSONArray spage1row2values = new JSONArray();
				spage1row2values.put((new StringBuilder()).append(AppSettings.agentName).append(" did not respond").toString());
				spage1row2.put("Values", spage1row2values);
				spage1row2.put("Style", AppSettings.header2Style);
				spage1row2.put("Grid", "No");
				spage1rowlist.put(spage1row2);
				JSONObject spage1row3 = new JSONObject();
				JSONArray spage1row3values = new JSONArray();
				spage1row3values.put((new StringBuilder()).append("Error: ").append(e.getMessage()).toString());
				spage1row3.put("Values", spage1row3values);
				spage1row3.put("Style", AppSettings.header2Style);
				spage1row3.put("Grid", "No");
				spage1rowlist.put(spage1row3);
				JSONObject spage1row4 = new JSONObject();
				JSONArray spage1row4values = new JSONArray();
				spage1row4values.put("Tap Menu > Agents to try again");
				spage1row4.put("Values", spage1row4values);
				spage1row4.put("Style", AppSettings.text1Style);
				spage1row4.put("Grid", "No");
				spage1rowlist.put(spage1row4);
				spage1.put("Rows", spage1rowlist);
				pageList.put(spage1);
				activity.response = new JSONObject();
				activity.response.put("Pages", pageList);
				activity.response.put("PConnMsgID", AppSettings.messageId);
	        	// A failed process call can leave reply null, so a new PConnMsg is made to carry
	        	// the error page.
	        	if(activity.reply == null)
	        	{
	        		activity.reply = new PConnMsg();
	        	}
				// onPostExecute reads this text back through getPConnMsg and
				// PConnCrypto.decryptMessage.
				activity.reply.setClearPConnMsg(activity.response.toString());
				clientresource.release();
				return "All is fine";
			} 
            catch (Exception ex) 
            {
            } 

		}
		
		try
		{
			// Releases the resource on the path where the request went through; release errors are
			// ignored.
			clientresource.release();
		} 
		catch (Exception e) 
		{
		
		}
		return "All is fine";
	}

	@Override
	protected final Object doInBackground(Object[] params)
	{
		return fetchAgentMessage();
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		int i;
		JSONArray pages;
		i = 0;
		try 
		{

			// Finishing does not stop the method, so the reply below is still processed.
			if(AppSettings.exitRequested)
			{
				activity.finish();
			}
			if(activity.reply != null)
			{
			    // decryptMessage returns an empty string on any failure, which makes this
			    // JSONObject constructor throw and leads to the error dialog.
			    activity.response = new JSONObject(PConnCrypto.decryptMessage(activity.reply.getPConnMsg()));
			}
			else
			{
				activity.response = new JSONObject();
				JSONObject spage1 = new JSONObject();
				spage1.put("Title", "Agent: "+AppSettings.agentName);
				spage1.put("Subtitle", "Transmission Error");
				JSONObject spage1row1 = new JSONObject();
				JSONArray spage1row1values = new JSONArray();
				JSONArray spage1rowlist = new JSONArray();
				JSONArray pageList = new JSONArray();
				spage1row1values.put((new StringBuilder()).append(AppSettings.agentName).append(" has returned an empty message").toString());
				spage1row1.put("Values", spage1row1values);
				spage1row1.put("Style", AppSettings.header2Style);
				spage1row1.put("Grid", "No");
				spage1rowlist.put(spage1row1);
				JSONObject spage1row2 = new JSONObject();
				JSONArray spage1row2values = new JSONArray();
				spage1row2values.put("Try again or contact Agent Support");
				spage1row2.put("Values", spage1row2values);
				spage1row2.put("Style", AppSettings.header2Style);
				spage1row2.put("Grid", "No");
				spage1rowlist.put(spage1row2);
				spage1.put("Rows", spage1rowlist);
				pageList.put(spage1);
				activity.response.put("Pages", pageList);
				activity.response.put("PConnMsgID", AppSettings.messageId);

			}
			// Replies carrying another or no PConnMsgID are dropped without any message to the
			// user.
			if(activity.response.has("PConnMsgID")) if (AppSettings.messageId.equals(activity.response.get("PConnMsgID")))
			{
				// A reply with PConnPublic carries a key instead of pages. The key, its id and its
				// size are stored first because encryptMessage reads them. The request is then
				// encrypted again and sent by a new task, which costs a second round trip.
				if(activity.response.has("PConnPublic"))
				{
					AppSettings.publicKey = PConnCrypto.parsePublicKey(activity.response.getString("PConnPublic"));
					if(activity.response.has("PConnKeyID"))
					{
						AppSettings.publicKeyId = activity.response.getString("PConnKeyID");
						
					}
					if(activity.response.has("PConnKeySize"))
					{
						AppSettings.keySize = activity.response.getInt("PConnKeySize");
						
					}
					activity.requestMsg.setPConnMsg(PConnCrypto.encryptMessage(activity.request));
				    new AgentFetchTask(activity).execute(new String[] {""});

				}
				else
				{
		            // Styles are loaded before any page activity starts.
		            activity.loadStyles();
		            if(activity.response.has("Pages"))
		            {
		                pages = activity.response.getJSONArray("Pages");
		                // Each page becomes its own PCListActivity, which gets the page JSON and
		                // the original request as string extras.
		                while(i < pages.length()) 
		                {
		                    activity.page = pages.getJSONObject(i);
		                    Intent pageIntent = new Intent(activity, PCListActivity.class);
		                    pageIntent.putExtra("Page", activity.page.toString());
		                    pageIntent.putExtra("Request", activity.request.toString());
		                    activity.startActivity(pageIntent);
		                    // When requestSent is set, the main activity finishes once the pages
		                    // have been launched.
		                    if(activity.requestSent)
		                    {
		                		activity.finish();
		                    	
		                    }
		                    i++;
		                }
		            }
				}
			}
	
	   } catch (Exception e) {
	        // Any exception in reply handling is shown in a cancelable dialog whose OK button is
	        // handled by AgentTaskErrorListener.
	        AlertDialog alertdialog = (new AlertDialog.Builder(activity)).create();
	        alertdialog.setTitle("Error!");
	        alertdialog.setMessage((new StringBuilder()).append("Something unexpected has happened 2\nError: ").append(e.getMessage()).toString());
	        alertdialog.setCancelable(true);
	        alertdialog.setButton("OK", new AgentTaskErrorListener(this));
	        alertdialog.show();
	    }

	}

}
