package com.evveza.androidmatkaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public Backend backend = new Backend();

    private MainActivity signIn(String mobile, String password) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.mobile)).setText(mobile);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.login).performClick();
        return activity;
    }

    @Test
    public void signInStoresTheSessionAndOffersBothScreens() throws Exception {
        MainActivity activity = signIn("9000000000", "admin123");
        View menu = activity.findViewById(R.id.menu);
        Backend.waitFor(() -> menu.getVisibility() == View.VISIBLE);

        SharedPreferences prefs = activity.getSharedPreferences(constant.prefs, 0);
        assertEquals(36, prefs.getString("session", "").length());
        assertEquals("9000000000", prefs.getString("mobile", null));
        assertEquals("1", prefs.getString("is_admin", null));
        assertEquals(View.GONE, activity.findViewById(R.id.login_form).getVisibility());

        activity.findViewById(R.id.cricket).performClick();
        assertEquals(CricketGame.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.chats).performClick();
        assertEquals(ChatList.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A stored session skips the sign-in form.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.menu).getVisibility());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStoresNothing() throws Exception {
        MainActivity activity = signIn("9111111111", "wrong");
        Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Wrong mobile or password", ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSharedPreferences(constant.prefs, 0).getString("session", null));
        assertEquals(View.GONE, activity.findViewById(R.id.menu).getVisibility());
    }
}
