/*
 * Handles a tap on a table cell of a PCListActivity page. It finds the row's JSON definition, then
 * takes the service, prompt flag, connector and parameters from the row, or from the page where
 * the row has none. Without a prompt, the parameters go into activity.agentConfig and a request is
 * sent. When the host is blank the request is handled in-process by MessageHandler; otherwise it
 * is encrypted and sent with SendReceiveTask. With a prompt, or on an internal page, no request is
 * sent; a form or the pending page is opened locally through activity.pendingPage instead.
 */
package com.syverex.pocketconn.free.client.android;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.Toast;

import com.syverex.pocketconn.free.script.MessageHandler;
import com.syverex.pocketconn.free.script.StringPair;

import java.util.Date;
import org.json.JSONArray;
import org.json.JSONObject;

final class ListRowClickListener implements View.OnClickListener
{
    final PCListActivity activity;

    ListRowClickListener(PCListActivity activity)
    {
        this.activity = activity;
    }

    public final void onClick(View view)
    {
        try
        {
            int rowNumber = 0;
            TableRow tr = null;
            JSONArray paramrows = new JSONArray();
            String agentservice = "";
            Boolean internalConnector = Boolean.valueOf(false);
            Boolean promptForParameters = Boolean.valueOf(false);
            activity.agentConfig = new JSONObject();
            // Clickable cells are EditText views; any other view type makes this cast throw and
            // ends in the catch at the bottom.
            EditText cell = (EditText)view;
            // Row numbers are 1-based and are encoded as id / 10000, read from the parent TableRow
            // normally or from the cell itself in the rotated layout. For example, id 30002 gives
            // row 3, which is index 2 of Rows.
            if(!activity.rotated)
            {
                tr = (TableRow)cell.getParent();
                rowNumber = tr.getId() / 10000;
            } else
            {
                rowNumber = cell.getId() / 10000;
            }
            JSONObject row = activity.page.getJSONArray("Rows").getJSONObject(rowNumber - 1);
            // Pages built by the app itself carry this connector, and their rows are opened
            // locally rather than sent to an agent.
            if(activity.page.has("Connector") && "Pocket Conn Internal".equals(activity.page.get("Connector")))
            {
                internalConnector = Boolean.valueOf(true);
            }
            // Reset on every tap; only a row whose service is PConnGetServices makes the list
            // activity finish afterwards.
            activity.finishAfterReply = false;
            // A row-level Service overrides the page-level one; with neither, agentservice stays
            // empty and no request is sent.
            if(row.has("Service"))
            {
                agentservice = row.getString("Service");
                if("PConnGetServices".equals(agentservice))
                {
                    activity.finishAfterReply = true;
                }
            } else
            if(activity.page.has("Service"))
            {
                agentservice = activity.page.getString("Service");
            }
            // A row-level Prompt always wins, so a row with Prompt "No" ignores a page-level
            // "Yes".
            if(row.has("Prompt"))
            {
                if("Yes".equals(row.getString("Prompt")))
                {
                    promptForParameters = Boolean.valueOf(true);
                }
            } else
            if(activity.page.has("Prompt") && "Yes".equals(activity.page.getString("Prompt")))
            {
                promptForParameters = Boolean.valueOf(true);
            }
            // Prompting builds a form page with one OK action bound to the service. The tap is
            // then treated as internal, so the form is opened at the end instead of a request
            // being sent now.
            if(promptForParameters.booleanValue())
            {
                activity.pendingPage = new JSONObject();
                activity.pendingPage.put("Action1", "OK");
                activity.pendingPage.put("Service1", agentservice);
                activity.pendingPage.put("Type", "Form");
                activity.pendingPage.put("Title", agentservice);
                activity.pendingPage.put("Subtitle", "Input Required");
                if(row.has("Connector"))
                {
                    activity.pendingPage.put("Connector", row.get("Connector"));
                } else
                if(activity.page.has("Connector"))
                {
                    activity.pendingPage.put("Connector", activity.page.get("Connector"));
                }
                internalConnector = Boolean.valueOf(true);
            }
            // Row-level Parameters replace the page-level list entirely; the two are never merged.
            if(row.has("Parameters"))
            {
                JSONArray params = row.getJSONArray("Parameters");
                for(int p = 0; p < params.length(); p++)
                {
                    JSONObject param = params.getJSONObject(p);
                    String pname = param.getString("Name");
                    String pval = param.getString("Value");
                    // A value has three forms. A quoted literal such as 'abc' loses its first and
                    // last characters and becomes abc. An all-digit value such as 2 is replaced by
                    // the second entry of the row's Values. Anything else is used as it stands,
                    // and an empty value is never treated as a column number.
                    if(pval.length() > 0)
                    {
                        if("'".equals(pval.substring(0, 1)))
                        {
                            pval = pval.substring(1, pval.length() - 1);
                        } else
                        if(pval.matches("([0-9]*)"))
                        {
                            JSONArray colvalues = row.getJSONArray("Values");
                            try
                            {
                                // Column 0, or a number past the end of Values, throws and is
                                // reported in a dialog, after which the tap is abandoned before
                                // anything is sent.
                                pval = colvalues.getString(Integer.parseInt(pval) - 1);
                            }
                            catch(Exception e)
                            {
                                AlertDialog alertdialog = (new AlertDialog.Builder(activity)).create();
                                alertdialog.setTitle("Parameter Definition Error");
                                alertdialog.setMessage((new StringBuilder()).append("Invalid Column Reference for Value of ").append(pname).toString());
                                alertdialog.setCancelable(true);
                                alertdialog.setButton("OK", new RowParamErrorListener(this));
                                alertdialog.show();
                                return;
                            }
                        }
                    }
                    // Without a prompt, each parameter goes straight into the request. With one,
                    // it becomes two form rows: the name in header3 style, then the value in text1
                    // style.
                    if(!promptForParameters.booleanValue())
                    {
                        activity.agentConfig.put(pname, pval);
                        continue;
                    }
                    JSONObject paramrow = new JSONObject();
                    JSONArray prvalues = new JSONArray();
                    prvalues.put(pname);
                    paramrow.put("Values", prvalues);
                    paramrow.put("Style", AppSettings.header3Style);
                    paramrow.put("Grid", "No");
                    paramrows.put(paramrow);
                    JSONObject paramval = new JSONObject();
                    JSONArray pvvalues = new JSONArray();
                    pvvalues.put(pval);
                    paramval.put("Values", pvvalues);
                    paramval.put("Style", AppSettings.text1Style);
                    paramval.put("Grid", "No");
                    paramrows.put(paramval);
                }
                
                // Rows are set only when some form rows were built, which happens only when
                // prompting, so pendingPage already exists here.
                if(paramrows.length() > 0)
                {
                    activity.pendingPage.put("Rows", paramrows);
                }
            } else
            if(activity.page.has("Parameters"))
            {
                JSONArray params = activity.page.getJSONArray("Parameters");
                for(int p = 0; p < params.length(); p++)
                {
                    JSONObject param = params.getJSONObject(p);
                    String pname = param.getString("Name");
                    String pval = param.getString("Value");
                    if(pval.length() > 0)
                    {
                        if("'".equals(pval.substring(0, 1)))
                        {
                            pval = pval.substring(1, pval.length() - 1);
                        } else
                        if(pval.matches("([0-9]*)"))
                        {
                            JSONArray colvalues = row.getJSONArray("Values");
                            // Unlike the row-level branch, a bad column reference here is not
                            // caught locally. It reaches the outer catch and is reported as an
                            // agent error.
                            pval = colvalues.getString(Integer.parseInt(pval) - 1);
                        }
                    }
                    if(promptForParameters.booleanValue()){
                    JSONObject paramrow = new JSONObject();
                    JSONArray prvalues = new JSONArray();
                    prvalues.put(pname);
                    paramrow.put("Values", prvalues);
                    paramrow.put("Style", AppSettings.header3Style);
                    paramrow.put("Grid", "No");
                    paramrows.put(paramrow);
                    JSONObject paramval = new JSONObject();
                    JSONArray pvvalues = new JSONArray();
                    pvvalues.put(pval);
                    paramval.put("Values", pvvalues);
                    paramval.put("Style", AppSettings.text1Style);
                    paramval.put("Grid", "No");
                    paramrows.put(paramval);
                    }
                    
                    if(promptForParameters.booleanValue())
                    {
                        continue;
                    }
                    activity.agentConfig.put(pname, pval);
                }
                
                if(paramrows.length() > 0)
                {
                    activity.pendingPage.put("Rows", paramrows);
                }
            }
            // A request goes out only for an external connector with a non-empty service.
            if(!internalConnector.booleanValue() && !"".equals(agentservice))
            {
                activity.agentConfig.put("PConnService", agentservice);
                // The message id is brand-model: followed by the current time in milliseconds, for
                // example B-M:1234. It is stored in AppSettings.messageId, and replies whose
                // PConnMsgID differs are ignored.
                String deviceid = (new StringBuilder()).append(Build.BRAND).append("-").append(Build.MODEL).append(":").toString();
                Date now = new Date();
                AppSettings.messageId = (new StringBuilder()).append(deviceid).append(now.getTime()).toString();
                activity.agentConfig.put("PConnMsgID", AppSettings.messageId);
                activity.agentConfig.put("PConnUsername", AppSettings.username);
                activity.agentConfig.put("PConnPassword", AppSettings.password);
                if(row.has("Connector"))
                {
                    activity.agentConfig.put("PConnConnector", row.getString("Connector"));
                } else
                if(activity.page.has("Connector"))
                {
                    activity.agentConfig.put("PConnConnector", activity.page.getString("Connector"));
                }
                // The page's Context array is passed through to the agent unchanged.
                if(activity.page.has("Context"))
                {
                    JSONArray context = activity.page.getJSONArray("Context");
                    activity.agentConfig.put("PConnContext", context);
                }
                // SubtitleColumn is a 1-based column number; with "2", the row's second value is
                // sent as PConnSubtitle.
                if(activity.page.has("SubtitleColumn"))
                {
                    JSONArray colvalues = row.getJSONArray("Values");
                    String subtitle = colvalues.getString(Integer.parseInt(activity.page.getString("SubtitleColumn")) - 1);
                    activity.agentConfig.put("PConnSubtitle", subtitle);
                }
                // A blank host means the message is handled in-process by MessageHandler, with no
                // encryption and no network.
                if(AppSettings.host.trim().equals(""))
                {
                    MessageHandler handler = new MessageHandler();
                    StringPair contextPair = new StringPair();
                    JSONObject response = handler.handleMessage(activity.agentConfig, contextPair);
                    // If the id does not match or the response has no Pages, the tap ends without
                    // any visible result.
                    if(response.has("PConnMsgID"))
                    {
                        if(AppSettings.messageId.equals(response.get("PConnMsgID")))
                        {
                            if(response.has("Pages"))
                            {
                                JSONArray rpages = response.getJSONArray("Pages");
                                for(int x = 0; x < rpages.length(); x++)
                                {
                                    JSONObject rpage = rpages.getJSONObject(x);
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
                    // The progress bar is shown before the background send starts. encryptMessage
                    // also sets the session key that later decrypts the reply.
                    activity.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                    activity.requestMsg.setPConnMsg(PConnCrypto.encryptMessage(activity.agentConfig));
                    new SendReceiveTask(activity).execute(new String[] {
                        ""
                    });
                }
            }
   
            else if(internalConnector.booleanValue())
            {
            	// Choosing "Select Agent" loads the agent setup before the page is opened.
            	if("Select Agent".equals(agentservice))
            	{
                	activity.loadAgentSetup();
            	}
                activity.openPage(null, activity.pendingPage);
                // Cleared after use so that the next tap starts without a leftover form.
                activity.pendingPage = null;
                if(activity.finishAfterReply)
                {
                	activity.finish();
                	
                }
            }
        } 
        catch(Exception e)
        {
        	// Every failure in the handler, including JSON lookups and bad column references, is
        	// shown both as an agent error and as a short toast.
        	activity.showAgentError("Timed out waiting for response", e.getMessage());
            Toast.makeText(activity.getApplicationContext(), (new StringBuilder()).append("RowClickListener: ").append(e.getMessage()).toString(), Toast.LENGTH_SHORT).show();
        }
    }
}
