/*
 * Shows NewMessageDialog over a MainActivity that has been started against Host's servers and
 * catalogue. It checks that the dialog fills in title, text and image, that its link button starts
 * a view intent for the link, and that its close button removes it. A second dialog with no image
 * and no link checks that the link button then starts nothing and does not finish the activity.
 */
package com.garrorel.pcradip.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrorel.pcradip.Host;
import com.garrorel.pcradip.MainActivity;
import com.garrorel.pcradip.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewMessageDialogTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.server();
        Host.loadCatalogue();
        // setup() runs the activity through create, start and resume, so the fragment manager
        // below can show dialogs.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the start's list check is not this test's: Host.waitFor below runs only the main looper
        shadowOf(activity.getApplication()).clearStartedServices();
    }

    @Test
    public void showsTitleTextAndImageOpensTheLinkAndCloses() throws Exception {
        NewMessageDialog dialog = NewMessageDialog.newInstance("News", "A new station list",
                "http://meta.streamhub.example/cover/x.png", "http://station.example/news");
        dialog.show(activity.getSupportFragmentManager(), NewMessageDialog.TAG);
        // Idling runs the pending show transaction; before it, getDialog() has no views to find.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("News", ((TextView) dialog.getDialog().findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("A new station list", ((TextView) dialog.getDialog().findViewById(R.id.tvMessageText)).getText().toString());
        ImageView image = dialog.getDialog().findViewById(R.id.ivMessageImage);
        // The image arrives after the text; waitFor repeats the check for up to ten seconds, and
        // the assertion after it is only reached once a drawable is set.
        Host.waitFor(() -> image.getDrawable() != null, 10000);

        dialog.getDialog().findViewById(R.id.btnMessageUrl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent from the recorded list, so the null check
        // further down sees only later starts.
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The button opens the dialog's link argument as the intent's data.
        assertEquals(Uri.parse("http://station.example/news"), link.getData());

        dialog.getDialog().findViewById(R.id.btnClose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Closing removes the fragment, so a second dialog can be shown with the same tag.
        assertFalse(dialog.isAdded());

        // a message without a link: its link button does nothing
        dialog = NewMessageDialog.newInstance("News", "No link", null, null);
        dialog.show(activity.getSupportFragmentManager(), NewMessageDialog.TAG);
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getDialog().findViewById(R.id.btnMessageUrl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No link, so nothing was started after the first dialog's intent was taken.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
