/*
 * A single Robolectric test for LoginActivity: each sign-in button starts its provider's flow, the
 * answer is forwarded to the game's activity as a LoginBack message and the screen finishes, and
 * the log-out button shows a toast. The helpers from GameTest build and deliver the provider
 * results.
 */
package com.garvitia.android.COT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The login screen: its buttons sign in and hand the id to the game's activity, then close. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest
{
    private static Activity openLoginScreen()
    {
        // A fresh screen for each button, since a successful login finishes the screen.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void click(Activity screen, String name)
    {
        // The view id is looked up by name in the app's package and then clicked.
        screen.findViewById(screen.getResources().getIdentifier(name, "id", "com.garvitia.android.COT")).performClick();
    }

    @Test
    public void loginButtonsPassTheIdToTheGameAndClose()
    {
        Device.setUp();
        // The game must already be running, because the login screen sends the id to the game's
        // activity.
        Device.startGame();

        Activity google = openLoginScreen();
        click(google, "google_login");
        GameTest.answer(google, Activity.RESULT_OK, GameTest.googleAccount("g-55"));
        // Checked before the messages, which are only read once both logins have finished.
        assertTrue(google.isFinishing());

        Activity facebook = openLoginScreen();
        click(facebook, "fb_login");
        GameTest.answer(facebook, Activity.RESULT_OK, GameTest.facebookUser("fb-token", "fb-55"));
        assertTrue(facebook.isFinishing());

        List<String> messages = Device.messages();
        assertTrue(messages.contains("SDKCallBack.LoginBack: g-55"));
        assertTrue(messages.contains("SDKCallBack.LoginBack: fb-55"));

        // Log-out needs no result, so it is checked by its toast alone.
        click(openLoginScreen(), "logOut");
        assertEquals("LogOut Success", ShadowToast.getTextOfLatestToast());
    }
}
