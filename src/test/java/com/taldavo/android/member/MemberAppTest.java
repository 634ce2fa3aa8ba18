/*
 * Drives the member app's MainActivity under Robolectric against one local test server started for
 * the whole class. Before each test, the app's base URL preference is pointed at that server and
 * the app data singleton gets an account key and device token. Each test calls sendVitals or
 * joinConference and waits for what results: the snackbar text, an alert dialog's message, the
 * values the server recorded, or the token the SDK now holds.
 */
package com.taldavo.android.member;

import static com.taldavo.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.taldavo.android.member.entities.EntityId;
import com.taldavo.android.member.entities.MemberAppData;
import com.taldavo.android.member.entities.VidyoInfo;
import com.taldavo.android.member.entities.engagement.Vitals;
import com.taldavo.android.member.entities.member.Dependent;
import com.taldavo.android.member.util.Utils;
import com.taldavo.sdk.AWSDKAmWell;
import com.taldavo.stubs.StandInServer;

import java.util.Base64;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The member app's work from its launcher activity, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberAppTest {

    private static StandInServer server;
    /**
     * Kept so a test can recreate the activity, after which activity must be reassigned from the
     * controller.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void launch() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // any test touches them.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // commit writes synchronously, so the server URL is stored before the test's first
        // request.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(Utils.ONLINE_CARE_BASE_URL, server.url()).commit();
        MemberAppData.getInstance().setAccountKey("account-ann");
        MemberAppData.getInstance().setDeviceToken("device-ann-phone");
    }

    /**
     * Answers null while no snackbar is on screen, which the tests use as "nothing confirmed yet".
     */
    private String snackbarText() {
        TextView text = activity.findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void vitalsOfMemberAndDependentReachTheServerAndAreConfirmed() throws Exception {
        // A null dependent sends the member's own vitals. Going by what reaches the server, 120
        // arrives as systolic and 37.2 as temperature, and the null last argument leaves weight
        // out.
        activity.sendVitals(null, new Vitals(120, 80, 37.2, null));
        // Waits on both the server and the snackbar, since either may come first.
        waitFor(() -> server.member.vitalsOf("member-ann") != null && snackbarText() != null);
        assertEquals(activity.getString(R.string.vitals_updated), snackbarText());
        Map<String, String> sent = server.member.vitalsOf("member-ann");
        assertEquals("120", sent.get("systolic"));
        assertEquals("37.2", sent.get("temperature"));
        assertTrue("an absent weight is left out", !sent.containsKey("weight"));

        // Blood pressure goes only as a pair.
        activity.sendVitals(new Dependent(new EntityId("dependent-ben")), new Vitals(110, null, null, 21.5));
        waitFor(() -> server.member.vitalsOf("dependent-ben") != null);
        // 110 with a null partner leaves the blood-pressure pair incomplete, so only weight 21.5
        // is sent. The map's string form checks that it is the sole entry.
        assertEquals("{weight=21.5}", server.member.vitalsOf("dependent-ben").toString());
    }

    /**
     * Skips a ProgressDialog, itself an AlertDialog, so the spinner shown while a request is out
     * is not taken for the error.
     */
    private String errorShown() throws InterruptedException {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.dismiss();
        // Reset so that a later call waits for a new dialog instead of returning this one again.
        ShadowAlertDialog.reset();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void serverErrorsShowTheirReason() throws Exception {
        // A dependent id the server does not know; the message ends with the reason code in
        // parentheses.
        activity.sendVitals(new Dependent(new EntityId("dependent-nobody")), new Vitals(null, null, 36.6, null));
        assertEquals("No such dependent. (DEPENDENT_NOT_FOUND)", errorShown());
        // The error path shows no confirmation snackbar.
        assertNull(snackbarText());

        // A reason this app does not know falls back to the generic one.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(Utils.ONLINE_CARE_BASE_URL, server.url() + "/elsewhere").commit();
        activity.sendVitals(null, new Vitals(null, null, 36.6, null));
        // Only the reason suffix is checked.
        assertTrue(errorShown().endsWith("(GENERIC_EXCEPTION)"));
    }

    @Test
    public void vitalsCallHandsTheServersTokenToTheSdk() throws Exception {
        activity.sendVitals(null, new Vitals(null, null, null, 70.0));
        // Both a deep path on the server and the bare base URL yield the token. This is what lets
        // SdkImageLoader find a token by an image's own URL.
        waitFor(() -> AWSDKAmWell.getAuthToken(server.url() + "/restws/api/anything") != null);
        assertEquals("session-ann-1", AWSDKAmWell.getAuthToken(server.url()));
    }

    @Test
    public void conferenceJoinReachesTheActivity() throws Exception {
        // The conference credential is user:password in Base64.
        String good = Base64.getEncoder().encodeToString("ann:vidyo-pass".getBytes());
        activity.joinConference(new VidyoInfo(server.url() + "/services", good), "conference-42");
        waitFor(() -> snackbarText() != null);
        assertEquals(activity.getString(R.string.conference_joined), snackbarText());

        String bad = Base64.getEncoder().encodeToString("ann:wrong".getBytes());
        activity.joinConference(new VidyoInfo(server.url() + "/services", bad), "conference-42");
        // Waits for the failure text itself, because the first join's snackbar may still be
        // showing and a non-null check would pass at once.
        waitFor(() -> activity.getString(R.string.conference_join_failed).equals(snackbarText()));
    }

    @Test
    public void recreatedActivitySendsNothingAgain() throws Exception {
        activity.sendVitals(null, new Vitals(null, null, 36.9, null));
        // Turned while the request is out: its answer reaches the new activity.
        activity = controller.recreate().get();
        // Waits on the new activity; the request was sent from the old one.
        waitFor(() -> snackbarText() != null);
        // Clears the dialogs from the first round so the check below sees only what the second
        // recreation shows.
        ShadowDialog.reset();
        activity = controller.recreate().get();
        // A progress dialog would appear if the request were sent again, so the absence of any
        // dialog stands for "nothing resent".
        assertNull("no request is sent again", ShadowDialog.getLatestDialog());
    }
}
