/*
 * Shows the app's confirmation snackbar in a running MainActivity, checks that its custom layout
 * carries the given text, and checks that tapping its action view dismisses it.
 */
package com.taldavo.android.member.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.taldavo.android.member.MainActivity;
import com.taldavo.android.member.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The confirmation snackbar: the custom layout's text, and its action dismissing it.
 */
@RunWith(RobolectricTestRunner.class)
public class SnackBarUtilTest {

    @Test
    public void confirmationShowsItsTextAndDismissesOnAction() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // LENGTH_INDEFINITE keeps the snackbar from timing out, so only the action can end it.
        Snackbar snackbar = SnackBarUtil.INSTANCE.buildSnackbar(activity, activity.findViewById(android.R.id.content),
                R.string.vitals_updated, Snackbar.LENGTH_INDEFINITE);
        SnackBarUtil.INSTANCE.showSnackBar(activity, snackbar, R.string.vitals_updated);
        // Showing is posted to the main looper, which must be idled before the snackbar can be
        // seen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(snackbar.isShown());
        TextView text = activity.findViewById(R.id.snackbar_text);
        assertEquals("Your vitals were sent.", text.getText().toString());

        activity.findViewById(R.id.snackbar_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissal is posted too, hence the second idle; isShownOrQueued also rules out a pending
        // show.
        assertFalse(snackbar.isShownOrQueued());
    }
}
