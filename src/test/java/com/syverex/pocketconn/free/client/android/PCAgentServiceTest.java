/*
 * Tests PCAgentService the way another app reaches it, under the Robolectric runner. Each test
 * builds an Intent with a JSON "Request" string and a Messenger, then starts the service. It pumps
 * the main looper until the service sends a Message back through that Messenger. The reply carries
 * its result code in arg1 and its JSON reply text in obj. Static AppConfig fields are set before
 * the request, so they shape what the service answers.
 */
package com.syverex.pocketconn.free.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.syverex.pocketconn.common.AppConfig;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PCAgentServiceTest {

    /** Starts the service with the intent as another app would, and waits for its answer. */
    private static Message answer(Intent intent) throws Exception {
        // The callback copies the Message with Message.obtain because the looper recycles a
        // dispatched Message once handleMessage returns. Keeping the original would let its arg1
        // and obj be cleared.
        AtomicReference<Message> received = new AtomicReference<Message>();
        Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), message -> {
            received.set(Message.obtain(message));
            return true;
        }));
        intent.putExtra("MESSENGER", messenger);
        Robolectric.buildIntentService(PCAgentService.class, intent).create().startCommand(0, 1);
        // The reply may arrive after startCommand returns. The loop idles the main looper so a
        // queued reply reaches the handler, and it stops after ten seconds, after which the
        // assertion fails with its message.
        long deadline = System.currentTimeMillis() + 10000;
        while (received.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no answer from the service", received.get());
        return received.get();
    }

    @Test
    public void aHelpRequestGetsTheHelpPagesBackThroughTheMessenger() throws Exception {
        // With database, file and OS features off and text1Style at 7, the third row of the first
        // help page is "Get Services" with Style 7. These statics must be set before the request
        // is sent.
        AppConfig.databaseEnabled = false;
        AppConfig.fileEnabled = false;
        AppConfig.osEnabled = false;
        AppConfig.text1Style = 7;
        Intent intent = new Intent();
        intent.putExtra("Request", "{\"PConnMsgID\":\"other-app-1\",\"PConnService\":\"PConnGetHelp\"}");
        Message message = answer(intent);
        assertEquals(Activity.RESULT_OK, message.arg1);
        JSONObject reply = new JSONObject((String) message.obj);
        assertEquals("other-app-1", reply.getString("PConnMsgID"));
        JSONObject page = reply.getJSONArray("Pages").getJSONObject(0);
        assertEquals("Help Services", page.getString("Title"));
        JSONArray rows = page.getJSONArray("Rows");
        assertEquals("Get Services", rows.getJSONObject(2).getJSONArray("Values").getString(0));
        assertEquals(7, rows.getJSONObject(2).getInt("Style"));
    }

    @Test
    public void anIntentWithoutARequestGetsAnEmptyReply() throws Exception {
        // With no "Request" extra, the service still answers RESULT_OK, with the reply text "{}".
        Message message = answer(new Intent());
        assertEquals(Activity.RESULT_OK, message.arg1);
        assertEquals("{}", message.obj);
    }
}
