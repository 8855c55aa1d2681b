package com.syverex.pocketconn.free.client.android;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.syverex.pocketconn.common.PConnMsg;
import com.syverex.pocketconn.common.PConnMsgResource;

import org.restlet.Client;
import org.restlet.Context;
import org.restlet.data.Protocol;
import org.restlet.engine.Engine;
import org.restlet.ext.httpclient.HttpClientHelper;
import org.restlet.resource.ClientResource;

final class AgentFetchTask extends AsyncTask
{
	final PCMainActivity activity;

	AgentFetchTask(PCMainActivity mainactivity)
	{
		super();
		activity = mainactivity;
	}

	// Package-visible variant of the private constructor
	AgentFetchTask(PCMainActivity mainactivity, byte unused)
	{
		this(mainactivity);
	}

	private String fetchAgentMessage()
	{	
		ClientResource clientresource;
		try
		{
			Engine.getInstance().getRegisteredClients().clear();
			Engine.getInstance().getRegisteredClients().add(new HttpClientHelper(null));	
			Client client = new Client(new Context(), Protocol.HTTP);
			client.setConnectTimeout(5000);
			clientresource = new ClientResource((new StringBuilder()).append("http://").append(AppSettings.host).append(":").append(AppSettings.port).append("/com.syverex.pocketconn/agent").toString());
		    clientresource.setNext(client);
			activity.msgResource = (PConnMsgResource)clientresource.wrap(PConnMsgResource.class); 
		}
		catch(Exception exception3)
		{
			return "All is fine";
		}
		
		try
		{
			
			activity.reply = activity.msgResource.process(activity.requestMsg);

		}
		catch (Exception exception2)
		{
			try 
        	{
				org.a.c localc = new org.a.c();
				org.a.a_2 pageList = new org.a.a_2();
				org.a.a_2 spage1rowlist = new org.a.a_2();
				org.a.c spage1 = new org.a.c();
				spage1.a("Title", "Agent: "+AppSettings.agentName);
				spage1.a("Subtitle", "Unavailable");
				spage1.a("Connector","Pocket Conn Internal");
				org.a.c spage1row1 = new org.a.c();
				org.a.a_2 spage1row1values = new org.a.a_2();
				spage1row1values.a("Unable to Connect to Agent");
				spage1row1.a("Values", spage1row1values);
				spage1row1.a("Style", AppSettings.header2Style);
				spage1row1.a("Grid", "No");
				spage1rowlist.a(spage1row1);
				org.a.c spage1row2 = new org.a.c();
				org.a.a_2 spage1row2values = new org.a.a_2();
				spage1row2values.a((new StringBuilder()).append(AppSettings.agentName).append(" did not respond").toString());
				spage1row2.a("Values", spage1row2values);
				spage1row2.a("Style", AppSettings.header2Style);
				spage1row2.a("Grid", "No");
				spage1rowlist.a(spage1row2);
				org.a.c spage1row3 = new org.a.c();
				org.a.a_2 spage1row3values = new org.a.a_2();
				spage1row3values.a((new StringBuilder()).append("Error: ").append(exception2.getMessage()).toString());
				spage1row3.a("Values", spage1row3values);
				spage1row3.a("Style", AppSettings.header2Style);
				spage1row3.a("Grid", "No");
				spage1rowlist.a(spage1row3);
				org.a.c spage1row4 = new org.a.c();
				org.a.a_2 spage1row4values = new org.a.a_2();
				spage1row4values.a("Tap Menu > Agents to try again");
				spage1row4.a("Values", spage1row4values);
				spage1row4.a("Style", AppSettings.text1Style);
				spage1row4.a("Grid", "No");
				spage1rowlist.a(spage1row4);
				spage1.a("Rows", spage1rowlist);
				pageList.a(spage1);
				activity.pages = new org.a.c();
				activity.pages.a("Pages", pageList);
				activity.pages.a("PConnMsgID", AppSettings.messageId);
	        	if(activity.reply == null)
	        	{
	        		activity.reply = new PConnMsg();
	        	}
				activity.reply.setClearPConnMsg(activity.pages.toString());
				clientresource.release();
				return "All is fine";
			} 
            catch (Exception ex) 
            {
            } 

		}
		
		try
		{
			clientresource.release();
		} 
		catch (Exception exception4) 
		{
		
		}
		return "All is fine";
	}

	@Override
	protected final Object doInBackground(Object aobj[])
	{
		return fetchAgentMessage();
	}

	@Override
	protected final void onPostExecute(Object obj)
	{
		int i;
		org.a.a_2 spages;
		i = 0;
		try 
		{

			if(AppSettings.exitRequested)
			{
				activity.finish();
			}
			if(activity.reply != null)
			{
			    activity.pages = new org.a.c(activity.crypto.decryptMessage(activity.reply.getPConnMsg()));
			}
			else
			{
				activity.pages = new org.a.c();
				org.a.c spage1 = new org.a.c();
				spage1.a("Title", "Agent: "+AppSettings.agentName);
				spage1.a("Subtitle", "Transmission Error");
				org.a.c spage1row1 = new org.a.c();
				org.a.a_2 spage1row1values = new org.a.a_2();
				org.a.a_2 spage1rowlist = new org.a.a_2();
				org.a.a_2 pageList = new org.a.a_2();
				spage1row1values.a((new StringBuilder()).append(AppSettings.agentName).append(" has returned an empty message").toString());
				spage1row1.a("Values", spage1row1values);
				spage1row1.a("Style", AppSettings.header2Style);
				spage1row1.a("Grid", "No");
				spage1rowlist.a(spage1row1);
				org.a.c spage1row2 = new org.a.c();
				org.a.a_2 spage1row2values = new org.a.a_2();
				spage1row2values.a("Try again or contact Agent Support");
				spage1row2.a("Values", spage1row2values);
				spage1row2.a("Style", AppSettings.header2Style);
				spage1row2.a("Grid", "No");
				spage1rowlist.a(spage1row2);
				org.a.c spage1rows = new org.a.c();
				spage1.a("Rows", spage1rowlist);
				pageList.a(spage1);
				activity.pages.a("Pages", pageList);
				activity.pages.a("PConnMsgID", AppSettings.messageId);

			}
			if(activity.pages.e("PConnMsgID")) if (AppSettings.messageId.equals(activity.pages.a("PConnMsgID")))
			{
				if(activity.pages.e("PConnPublic"))
				{
					PConnCrypto crypto = new PConnCrypto();
					AppSettings.publicKey = crypto.parsePublicKey(activity.pages.d("PConnPublic"));
					if(activity.pages.e("PConnKeyID"))
					{
						AppSettings.publicKeyId = activity.pages.d("PConnKeyID");
						
					}
					if(activity.pages.e("PConnKeySize"))
					{
						AppSettings.keySize = activity.pages.b("PConnKeySize");
						
					}
					activity.requestMsg.setPConnMsg(activity.crypto.encryptMessage(activity.request));
				    new AgentFetchTask(activity).execute(new String[] {""});

				}
				else
				{
		            activity.loadStyles();
		            if(activity.pages.e("Pages"))
		            {
		                spages = activity.pages.c("Pages");
		                while(i < spages.a()) 
		                {
		                    activity.page = spages.a(i);
		                    Intent intent1 = new Intent(activity, PCListActivity.class);
		                    intent1.putExtra("Page", activity.page.toString());
		                    intent1.putExtra("Request", activity.request.toString());
		                    activity.startActivity(intent1);
		                    if(activity.requestSent)
		                    {
		                		activity.finish();
		                    	
		                    }
		                    i++;
		                }
		            }
				}
			}
	
	   } catch (Exception exception) {
	        AlertDialog alertdialog = (new android.app.AlertDialog.Builder(activity)).create();
	        alertdialog.setTitle("Error!");
	        alertdialog.setMessage((new StringBuilder()).append("Something unexpected has happened 2\nError: ").append(exception.getMessage()).toString());
	        alertdialog.setCancelable(true);
	        alertdialog.setButton("OK", new AgentTaskErrorListener(this));
	        alertdialog.show();
	    }

	}

}
