/*
 * Checks both ways out of the Video screen. Opened from HelpActivity's four-row list, the tapped
 * position becomes the videoToPlay extra and the button, labelled Close, finishes the screen.
 * Started directly with videoToPlay 4, the same button instead starts LoginActivity2 with
 * FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.belrorio.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Help from the nav bar: a row opens the Video screen with its video, whose button closes it; the
 * intro after a registration goes on to the launcher instead.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpVideoTest extends AppTestCase {

    @Test
    public void aHelpRowPlaysItsVideoAndTheButtonClosesOrGoesToTheLauncher() {
        HelpActivity help = start(HelpActivity.class,
                new Intent(context(), HelpActivity.class).putExtra("isDisplayCancel", false));
        ListView list = (ListView) help.findViewById(R.id.lstHelpList);
        assertEquals(4, list.getAdapter().getCount());

        // Position 1 is tapped, and the same 1 is expected back as the videoToPlay extra.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Video video = follow(help, Video.class);
        assertEquals(1, video.getIntent().getIntExtra("videoToPlay", -1));
        Button button = (Button) video.findViewById(R.id.btnVideo);
        assertEquals("Close", button.getText().toString());
        button.performClick();
        assertTrue(video.isFinishing());

        Video intro = start(Video.class, new Intent(context(), Video.class).putExtra("videoToPlay", 4));
        intro.findViewById(R.id.btnVideo).performClick();
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(LoginActivity2.class.getName(), next.getComponent().getClassName());
        // Masking the flags tests only the CLEAR_TOP bit, so other flags set on the intent do not
        // matter.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
