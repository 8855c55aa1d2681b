package com.syverex.pocketconn.free.client.android;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.Toast;

import com.syverex.pocketconn.free.script.MessageHandler;
import com.syverex.pocketconn.free.script.StringPair;

import java.util.Date;

final class ListRowClickListener implements View.OnClickListener
{
    final PCListActivity activity;

    ListRowClickListener(PCListActivity pclistactivity)
    {
        activity = pclistactivity;
    }

    public final void onClick(View view)
    {
        try
        {
            int rw = 0;
            TableRow tr = null;
            new org.a.a_2();
            org.a.a_2 paramrows = new org.a.a_2();
            String agentservice = new String("");
            Boolean pconint = Boolean.valueOf(false);
            new String();
            Boolean prompttoget = Boolean.valueOf(false);
            activity.agentConfig = new org.a.c();
            EditText rowclick1 = (android.widget.EditText)view;
            if(!activity.rotated)
            {
                tr = (android.widget.TableRow)rowclick1.getParent();
                rw = tr.getId() / 10000;
            } else
            {
                rw = rowclick1.getId() / 10000;
            }
            org.a.c row = activity.page.c("Rows").a(rw - 1);
            if(activity.page.e("Connector") && "Pocket Conn Internal".equals(activity.page.a("Connector")))
            {
                pconint = Boolean.valueOf(true);
            }
            activity.loading = false;
            if(row.e("Service"))
            {
                agentservice = row.d("Service");
                if("PConnGetServices".equals(agentservice))
                {
                    activity.loading = true;
                }
            } else
            if(activity.page.e("Service"))
            {
                agentservice = activity.page.d("Service");
            }
            if(row.e("Prompt"))
            {
                if("Yes".equals(row.d("Prompt")))
                {
                    prompttoget = Boolean.valueOf(true);
                }
            } else
            if(activity.page.e("Prompt") && "Yes".equals(activity.page.d("Prompt")))
            {
                prompttoget = Boolean.valueOf(true);
            }
            if(prompttoget.booleanValue())
            {
                activity.pendingPage = new org.a.c();
                activity.pendingPage.a("Action1", "OK");
                activity.pendingPage.a("Service1", agentservice);
                activity.pendingPage.a("Type", "Form");
                activity.pendingPage.a("Title", agentservice);
                activity.pendingPage.a("Subtitle", "Input Required");
                if(row.e("Connector"))
                {
                    activity.pendingPage.a("Connector", row.a("Connector"));
                } else
                if(activity.page.e("Connector"))
                {
                    activity.pendingPage.a("Connector", activity.page.a("Connector"));
                }
                pconint = Boolean.valueOf(true);
            }
            if(row.e("Parameters"))
            {
                org.a.a_2 params = row.c("Parameters");
                for(int p = 0; p < params.a(); p++)
                {
                    org.a.c param = params.a(p);
                    String pname = param.d("Name");
                    String pval = param.d("Value");
                    if(pval.length() > 0)
                    {
                        if("'".equals(pval.substring(0, 1)))
                        {
                            pval = pval.substring(1, pval.length() - 1);
                        } else
                        if(pval.matches("([0-9]*)"))
                        {
                            org.a.a_2 colvalues = row.c("Values");
                            try
                            {
                                pval = colvalues.b(Integer.parseInt(pval) - 1);
                            }
                            catch(Exception exception4)
                            {
                                AlertDialog alertdialog = (new android.app.AlertDialog.Builder(activity)).create();
                                alertdialog.setTitle("Parameter Definition Error");
                                alertdialog.setMessage((new StringBuilder()).append("Invalid Column Reference for Value of ").append(pname).toString());
                                alertdialog.setCancelable(true);
                                alertdialog.setButton("OK", new RowParamErrorListener(this));
                                alertdialog.show();
                                return;
                            }
                        }
                    }
                    if(!prompttoget.booleanValue())
                    {
                        activity.agentConfig.a(pname, pval);
                        continue;
                    }
                    org.a.c paramrow = new org.a.c();
                    org.a.a_2 prvalues = new org.a.a_2();
                    prvalues.a(pname);
                    paramrow.a("Values", prvalues);
                    paramrow.a("Style", AppSettings.header3Style);
                    paramrow.a("Grid", "No");
                    paramrows.a(paramrow);
                    org.a.c paramval = new org.a.c();
                    org.a.a_2 pvvalues = new org.a.a_2();
                    pvvalues.a(pval);
                    paramval.a("Values", pvvalues);
                    paramval.a("Style", AppSettings.text1Style);
                    paramval.a("Grid", "No");
                    paramrows.a(paramval);
                }
                
                if(paramrows.a() > 0)
                {
                    activity.pendingPage.a("Rows", paramrows);
                }
            } else
            if(activity.page.e("Parameters"))
            {
                org.a.a_2 params = activity.page.c("Parameters");
                for(int p = 0; p < params.a(); p++)
                {
                    org.a.c param = params.a(p);
                    String pname = param.d("Name");
                    String pval = param.d("Value");
                    if(pval.length() > 0)
                    {
                        if("'".equals(pval.substring(0, 1)))
                        {
                            pval = pval.substring(1, pval.length() - 1);
                        } else
                        if(pval.matches("([0-9]*)"))
                        {
                            org.a.a_2 colvalues = row.c("Values");
                            pval = colvalues.b(Integer.parseInt(pval) - 1);
                        }
                    }
                    if(prompttoget.booleanValue()){
                    org.a.c paramrow = new org.a.c();
                    org.a.a_2 prvalues = new org.a.a_2();
                    prvalues.a(pname);
                    paramrow.a("Values", prvalues);
                    paramrow.a("Style", AppSettings.header3Style);
                    paramrow.a("Grid", "No");
                    paramrows.a(paramrow);
                    org.a.c paramval = new org.a.c();
                    org.a.a_2 pvvalues = new org.a.a_2();
                    pvvalues.a(pval);
                    paramval.a("Values", pvvalues);
                    paramval.a("Style", AppSettings.text1Style);
                    paramval.a("Grid", "No");
                    paramrows.a(paramval);
                    }
                    
                    if(prompttoget.booleanValue())
                    {
                        continue;
                    }
                    activity.agentConfig.a(pname, pval);
                }
                
                if(paramrows.a() > 0)
                {
                    activity.pendingPage.a("Rows", paramrows);
                }
            }
            if(!pconint.booleanValue() && !"".equals(agentservice))
            {
                activity.agentConfig.a("PConnService", agentservice);
                String deviceid = (new StringBuilder()).append(android.os.Build.BRAND).append("-").append(android.os.Build.MODEL).append(":").toString();
                java.util.Date now = new Date();
                AppSettings.messageId = (new StringBuilder()).append(deviceid).append(now.getTime()).toString();
                activity.agentConfig.a("PConnMsgID", AppSettings.messageId);
                activity.agentConfig.a("PConnUsername", AppSettings.username);
                activity.agentConfig.a("PConnPassword", AppSettings.password);
                if(row.e("Connector"))
                {
                    activity.agentConfig.a("PConnConnector", row.d("Connector"));
                } else
                if(activity.page.e("Connector"))
                {
                    activity.agentConfig.a("PConnConnector", activity.page.d("Connector"));
                }
                if(activity.page.e("Context"))
                {
                    org.a.a_2 context = activity.page.c("Context");
                    activity.agentConfig.a("PConnContext", context);
                }
                if(activity.page.e("SubtitleColumn"))
                {
                    org.a.a_2 colvalues = row.c("Values");
                    String subtitle = colvalues.b(Integer.parseInt(activity.page.d("SubtitleColumn")) - 1);
                    activity.agentConfig.a("PConnSubtitle", subtitle);
                }
                if(AppSettings.host.trim().equals(""))
                {
                    MessageHandler handler = new MessageHandler();
                    StringPair statuspair = new StringPair();
                    org.a.c response = handler.handleMessage(activity.agentConfig, statuspair);
                    if(response.e("PConnMsgID"))
                    {
                        if(AppSettings.messageId.equals(response.a("PConnMsgID")))
                        {
                            if(response.e("Pages"))
                            {
                                org.a.a_2 rpages = response.c("Pages");
                                for(int x = 0; x < rpages.a(); x++)
                                {
                                    org.a.c rpage = rpages.a(x);
                                    Intent pageForwardIntent = new Intent(activity, PCListActivity.class);
                                    pageForwardIntent.putExtra("Page", rpage.toString());
                                    pageForwardIntent.putExtra("Request", activity.agentConfig.toString());
                                    activity.startActivity(pageForwardIntent);
                                }

                                return;
                            }
                        }
                    }
                } else
                {
                    ((ProgressBar)activity.findViewById(0x7f070034)).setVisibility(0);
                    activity.requestMsg.setPConnMsg(activity.codec.encryptMessage(activity.agentConfig));
                    new SendReceiveTask(activity, (byte) 0).execute(new String[] {
                        ""
                    });
                }
            }
   
            else if(pconint.booleanValue())
            {
            	if("Select Agent".equals(agentservice))
            	{
                	activity.loadAgentSetup();
            	}
                activity.openPage(null, activity.pendingPage);
                activity.pendingPage = null;
                if(activity.loading)
                {
                	activity.finish();
                	
                }
            }
        } 
        catch(Exception exception1)
        {
        	activity.showAgentError("Timed out waiting for response", exception1.getMessage());
            Toast toast = Toast.makeText(activity.getApplicationContext(), (new StringBuilder()).append("RowClickListener: ").append(exception1.getMessage()).toString(), 0);
            toast.show();
        }
    }
}
