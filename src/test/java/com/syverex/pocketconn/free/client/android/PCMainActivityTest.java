/*
 * Launches PCMainActivity as the launcher would and checks its first-run setup. The Agents file
 * under "pocketconn" is created holding only the Local Demo agent, which is also saved as the
 * "Agent" preference. The "Port 1" folders are filled with copied assets. The title and agent
 * button then show the app name and that agent.
 */
package com.syverex.pocketconn.free.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.widget.Button;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PCMainActivityTest {

    @Test
    public void firstLaunchCreatesAgentsFileCopiesAssetsAndShowsTheAgent() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<PCMainActivity> controller = Robolectric.buildActivity(PCMainActivity.class, launcher).setup();
        PCMainActivity activity = controller.get();
        Button agentButton = activity.findViewById(R.id.agentbutton);
        // Prints the title and button text to the test output; it checks nothing.
        System.out.println("Screen: title \"" + activity.getTitle() + "\", button \"" + agentButton.getText() + "\"");

        File root = new File(Environment.getExternalStorageDirectory(), "pocketconn");
        // The new file holds one agent, Local Demo, with an empty host and port 1.
        assertEquals("Local Demo||1\n", new String(Files.readAllBytes(new File(root, "Agents").toPath()), "UTF-8"));
        assertEquals("Local Demo", activity.getSharedPreferences("PocketConnPreferences", 0).getString("Agent", ""));
        for (String folder : new String[] {"File Scripts", "Files", "DB Scripts"}) {
            File copied = new File(root, "Port 1/" + folder);
            // Each folder must exist and hold at least one copied file.
            assertTrue(folder, copied.isDirectory() && copied.list().length > 0);
        }
        assertEquals("Pocket Conn 1.2.0", activity.getTitle().toString());
        assertEquals("Local Demo", agentButton.getText().toString());
    }
}
