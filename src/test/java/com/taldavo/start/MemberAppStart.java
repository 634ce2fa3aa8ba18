package com.taldavo.start;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldavo.android.member.MainActivity;
import com.taldavo.android.member.entities.EntityId;
import com.taldavo.android.member.entities.MemberAppData;
import com.taldavo.android.member.entities.VidyoInfo;
import com.taldavo.android.member.entities.engagement.Vitals;
import com.taldavo.android.member.entities.member.Dependent;
import com.taldavo.android.member.util.Utils;
import com.taldavo.sdk.AWSDKAmWell;
import com.taldavo.stubs.StandInServer;

import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The member app's start (README): its launcher activity under Robolectric, against the stand-in server on this
 * machine, printing what the screen shows after each step. Run: mvn -B test -Dtest=MemberAppStart
 */
@RunWith(RobolectricTestRunner.class)
public class MemberAppStart {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(Utils.ONLINE_CARE_BASE_URL, server.url()).commit();
        MemberAppData.getInstance().setAccountKey("account-ann");
        MemberAppData.getInstance().setDeviceToken("device-ann-phone");
        System.out.println("Member app started against the stand-in at " + server.url());

        activity.sendVitals(null, new Vitals(120, 80, 37.0, 70.5));
        show(activity, "member's vitals sent");
        System.out.println("  server holds: " + server.member.vitalsOf("member-ann")
                + "; SDK token: " + AWSDKAmWell.getAuthToken(server.url()));
        activity.sendVitals(new Dependent(new EntityId("dependent-ben")), new Vitals(null, null, 38.1, null));
        show(activity, "dependent's vitals sent");
        // MemberService answers 404 for any dependent id not among the member's dependents, and
        // the next screen shows what the app makes of that.
        activity.sendVitals(new Dependent(new EntityId("dependent-nobody")), new Vitals(null, null, 38.1, null));
        show(activity, "unknown dependent's vitals sent");
        // Encoded like the user:password part of a Basic Authorization header, the form
        // MemberService.soap decodes and checks against its users.
        String credentials = Base64.getEncoder().encodeToString("ann:vidyo-pass".getBytes());
        activity.joinConference(new VidyoInfo(server.url() + "/services", credentials), "conference-42");
        show(activity, "conference joined");
        server.stop();
    }

    /**
     * Runs the main looper 100 times with a 10 ms sleep between runs, so each step gets at least
     * one second for background work to post its results before the screen is read.
     */
    private static void show(MainActivity activity, String step) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        StringBuilder screen = new StringBuilder();
        texts(activity.getWindow().getDecorView(), screen);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            screen.append(" and a dialog:");
            texts(dialog.getWindow().getDecorView(), screen);
            // getLatestDialog would keep returning this dialog, so dismissing it means a later
            // step reports a dialog only if a new one is showing.
            dialog.dismiss();
        }
        System.out.println("After " + step + ", the screen shows:" + screen);
    }

    /**
     * Walks the tree depth-first in child order. An INVISIBLE or GONE view is skipped along with
     * its whole subtree, and each visible TextView with text, which includes buttons, adds "
     * [text]". A visible layout holding "Hello" and a gone Button adds " [Hello]".
     */
    private static void texts(View view, StringBuilder screen) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            screen.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), screen);
            }
        }
    }
}
