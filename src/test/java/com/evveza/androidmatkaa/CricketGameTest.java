package com.evveza.androidmatkaa;

import static com.evveza.androidmatkaa.Backend.rowCount;
import static com.evveza.androidmatkaa.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkDispatcher;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CricketGameTest {

    @Rule
    public Backend backend = new Backend();

    private ActivityController<CricketGame> controller;

    /** Signs the user in, opens CricketGame and waits for the first answer of match.php. */
    private CricketGame open(String mobile, String password) throws Exception {
        controller = Robolectric.buildActivity(CricketGame.class);
        Backend.signIn(controller.get(), mobile, password);
        CricketGame activity = controller.setup().get();
        Backend.waitFor(() -> activity.rc != null && rowCount(activity.recyclerView_live) > 0);
        return activity;
    }

    private static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    /** Bets on the first live match's first team through its button and the amount dialog. */
    private AlertDialog bet(CricketGame activity, String amount) throws Exception {
        rowCount(activity.recyclerView_live);
        activity.recyclerView_live.getChildAt(0).findViewById(R.id.bet_team1).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ask.findViewById(R.id.amount)).setText(amount);
        ask.findViewById(R.id.submit).performClick();
        Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != ask);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void listsAreFilledFromTheServer() throws Exception {
        CricketGame activity = open("9111111111", "asha123");
        assertEquals(2, rowCount(activity.recyclerView_live));
        assertEquals(2, rowCount(activity.recyclerView));
        View row = activity.recyclerView_live.getChildAt(0);
        assertEquals("India", text(row, R.id.team1_name));
        assertEquals("AUS", text(row, R.id.bet_team2));
        assertEquals(View.GONE, row.findViewById(R.id.view).getVisibility());
        assertEquals(View.GONE, activity.match_no.getVisibility());
        assertEquals(View.GONE, activity.match_no_live.getVisibility());

        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEmptyListShowsItsLabelAndPollingRefreshesIt() throws Exception {
        CricketGame activity = open("9222222222", "ravi123");
        assertEquals(0, rowCount(activity.recyclerView));
        assertEquals(View.VISIBLE, activity.match_no.getVisibility());
        long threads = volleyThreads();

        // A bet placed elsewhere shows up on the next poll, a second later.
        String session = activity.getSharedPreferences(constant.prefs, 0).getString("session", null);
        Backend.post("cricket_bet.php", "session", session, "mobile", "9222222222",
                "amount", "10", "match_id", "2", "team_side", "104");
        RecyclerView.Adapter<?> before = activity.rc1;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Backend.waitFor(() -> activity.rc1 != before);
        assertEquals(1, rowCount(activity.recyclerView));
        assertEquals(View.GONE, activity.match_no.getVisibility());
        // Each poll goes through the screen's one request queue.
        assertEquals(threads, volleyThreads());

        // Paused, it stops polling.
        controller.pause();
        RecyclerView.Adapter<?> paused = activity.rc1;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(paused, activity.rc1);

        // Closed, its queue's threads end.
        controller.stop().destroy();
        Backend.waitFor(() -> volleyThreads() < threads);
    }

    @Test
    public void aBetShowsTheSuccessDialogAndReloadsTheLists() throws Exception {
        CricketGame activity = open("9222222222", "ravi123");
        AlertDialog verdict = bet(activity, "100");
        assertTrue(verdict.isShowing());
        assertTrue(verdict.findViewById(R.id.submit) != null && verdict.findViewById(R.id.msg) == null);

        Backend.waitFor(() -> rowCount(activity.recyclerView) == 1);
        assertEquals("India", text(activity.recyclerView.getChildAt(0), R.id.team1_name));
    }

    @Test
    public void aBetOverTheBalanceShowsTheServersMessage() throws Exception {
        CricketGame activity = open("9222222222", "ravi123");
        AlertDialog verdict = bet(activity, "501");
        assertTrue(verdict.isShowing());
        assertEquals("Insufficient balance", text(verdict.getWindow().getDecorView(), R.id.msg));
        verdict.findViewById(R.id.close).performClick();
        assertFalse(verdict.isShowing());
    }

    @Test
    public void aMyMatchRowListsItsBets() throws Exception {
        CricketGame activity = open("9111111111", "asha123");
        rowCount(activity.recyclerView);
        View row = activity.recyclerView.getChildAt(0);
        assertEquals(View.GONE, row.findViewById(R.id.bet_team1).getVisibility());
        row.findViewById(R.id.view).performClick();
        Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        RecyclerView bets = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.recyer);
        assertEquals(1, rowCount(bets));
        assertEquals("India", text(bets.getChildAt(0), R.id.team));
        assertEquals("100", text(bets.getChildAt(0), R.id.amount));
    }

    @Test
    public void viewMoreOpensTheBetHistory() throws Exception {
        CricketGame activity = open("9111111111", "asha123");
        activity.view_more.performClick();
        Cricket_history history = Robolectric.buildActivity(Cricket_history.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        RecyclerView list = history.findViewById(R.id.recyclerView);
        Backend.waitFor(() -> rowCount(list) == 2);
        assertEquals("India", text(list.getChildAt(0), R.id.team));
        assertEquals("Pakistan", text(list.getChildAt(1), R.id.team));
    }
}
