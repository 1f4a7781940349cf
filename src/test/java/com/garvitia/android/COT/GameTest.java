/*
 * Robolectric tests that drive MainActivity's public entry points the way the game calls them,
 * then check what came out through shadows: started intents, permission requests, dialogs, toasts
 * and messages logged under the UnityPlayer and tracker tags. Each test begins from the device set
 * up by Device.setUp and a fresh game started from the launcher intent. The static helpers answer,
 * press, googleAccount and facebookUser are shared with LoginScreenTest and PayTest. Robolectric
 * does not deliver permission results by itself, so tests grant at application level and then call
 * onRequestPermissionsResult by hand.
 */
package com.garvitia.android.COT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.xindong.tyrantdb.TyrantdbGameTracker;

import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** The calls the game makes on its main activity. */
@RunWith(RobolectricTestRunner.class)
public class GameTest
{
    /**
     * One-element result arrays, matching requests that ask for a single permission.
     */
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED};
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED};

    /**
     * Runs before every test, so every game starts on a signed app with Play services, the Play
     * Store, mounted storage and a device id.
     */
    @Before
    public void setUp()
    {
        Device.setUp();
    }

    /**
     * Grants at application level, which is what the app's permission checks see; it does not
     * answer a pending request by itself.
     */
    private static void grant(String... permissions)
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /**
     * Joins every tracker message, one per line, so tests can search across many calls with
     * contains or startsWith.
     */
    static String trackerLog()
    {
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(TyrantdbGameTracker.TAG)) {
            log.append(item.msg).append('\n');
        }
        return log.toString();
    }

    /** Answers the screen that the game's activity started for a result. */
    static void answer(Activity activity, int resultCode, Intent data)
    {
        // Takes the pending start-for-result, so each answer needs its own started request; a
        // second answer with nothing pending fails on the null.
        ShadowActivity shadow = shadowOf(activity);
        // Replies with the recorded intent, so the result comes back under the request code the
        // activity chose.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, resultCode, data);
    }

    static void press(AlertDialog dialog, int button)
    {
        // The click may post work, such as a new permission request, so the main looper is idled
        // before the caller checks anything.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent googleAccount(String id)
    {
        // The id is the value tests expect to come back in LoginBack or BindBack; the email is
        // fixed.
        return new Intent().putExtra(Auth.EXTRA_ID, id).putExtra(Auth.EXTRA_EMAIL, "player@example.com");
    }

    static Intent facebookUser(String token, String id)
    {
        // The user id is what comes back in LoginBack; leaving out the token and id extras is how
        // facebookLoginCancelAndErrorAreReported produces an error.
        return new Intent().putExtra(LoginManager.EXTRA_TOKEN, token).putExtra(LoginManager.EXTRA_USER_ID, id)
                .putExtra(LoginManager.EXTRA_USER_NAME, "Player");
    }

    @Test
    public void gameStartLaysTheOverlayAndSetsTheSdksUp()
    {
        MainActivity game = Device.startGame();

        // The overlay view is attached to the window by start-up alone.
        assertTrue(game.view.isAttachedToWindow());
        List<String> messages = Device.messages();
        // The first message must be "KeyHash:" followed by a single run of non-space characters
        // and a newline.
        assertTrue(messages.get(0).matches("(?s)SDKCallBack\\.DebugBack: KeyHash:\\S+\n"));
        assertTrue(messages.contains("SDKCallBack.DebugBack: initSDK: facebook"));
        assertTrue(messages.contains("SDKCallBack.DebugBack: checkPlayService:success"));
        assertTrue(trackerLog().startsWith("init com.garvitia.android.COT"));
    }

    @Test
    public void startUpAsksStorageThenPhoneStateAndAsksAgainOnDenial()
    {
        // Start-up shows a "Hello!" dialog first; permissions are only requested after its
        // positive button is pressed.
        MainActivity game = Device.startGame();
        AlertDialog hello = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Hello!", shadowOf(hello).getTitle().toString());

        press(hello, DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertEquals(1005, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        // The grant has to come before the result call, because the next step checks the storage
        // permission before moving on to phone state.
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        game.onRequestPermissionsResult(1005, request.requestedPermissions, GRANTED);
        request = shadowOf(game).getLastRequestedPermission();
        assertEquals(1006, request.requestCode);
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);

        // A phone-state denial brings back a fresh "Hello!" dialog rather than requesting again
        // straight away.
        game.onRequestPermissionsResult(1006, request.requestedPermissions, DENIED);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(hello, again);
        assertEquals("Hello!", shadowOf(again).getTitle().toString());
        press(again, DialogInterface.BUTTON_POSITIVE);
        // A new request object with the same code 1006 shows that the positive button asked again
        // rather than reusing the earlier request.
        assertNotSame(request, shadowOf(game).getLastRequestedPermission());
        assertEquals(1006, shadowOf(game).getLastRequestedPermission().requestCode);
        game.onRequestPermissionsResult(1006, request.requestedPermissions, DENIED);
        // On the second denial the negative button closes the game.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(game.isFinishing());
    }

    @Test
    public void startUpWithStorageGrantedAsksPhoneStateOnly()
    {
        // Granted before start, so the storage step is skipped and the first positive press goes
        // straight to phone state, code 1006.
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity game = Device.startGame();

        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(1006, shadowOf(game).getLastRequestedPermission().requestCode);
        assertFalse(Device.messages().contains("SDKCallBack.DebugBack: needPermission!!!!!!!!!!!!!!!"));
    }

    @Test
    public void initSdkRemovesTheOverlayAndReturnsTheDeviceId()
    {
        MainActivity game = Device.startGame();
        // Changed after start-up, so the returned value shows the id is read when initSDK is
        // called.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");

        assertEquals("a1b2c3d4", game.initSDK("x"));
        // initSDK also detaches the overlay view that start-up attached.
        assertNull(game.view.getParent());
    }

    @Test
    public void getLangReturnsTheCountry()
    {
        Locale before = Locale.getDefault();
        // The default locale is global to the JVM, so it is restored in finally and later tests
        // still see the original.
        Locale.setDefault(Locale.FRANCE);
        try {
            assertEquals("FR", Device.startGame().getLang("x"));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void googleLoginSendsTheAccountId()
    {
        MainActivity game = Device.startGame();
        game.login("google");

        // Peek rather than get, so that answer can still take this pending request.
        Intent signIn = shadowOf(game).peekNextStartedActivityForResult().intent;
        assertEquals(Auth.ACTION_SIGN_IN, signIn.getAction());
        assertEquals(10001, shadowOf(game).peekNextStartedActivityForResult().requestCode);
        answer(game, Activity.RESULT_OK, googleAccount("g-117"));

        assertTrue(Device.messages().contains("SDKCallBack.LoginBack: g-117"));
        // The same account id reaches both the game and the tracker's setUser.
        assertTrue(trackerLog().contains("setUser g-117 TGTTypeRegistered TGTSexUnknown"));
    }

    @Test
    public void googleLoginCancelledOrWithoutPlayServicesSendsNoId()
    {
        MainActivity game = Device.startGame();
        game.login("google");
        // A cancelled result reports a failure on the debug channel and no id.
        answer(game, Activity.RESULT_CANCELED, null);
        assertTrue(Device.messages().contains("SDKCallBack.DebugBack: google SignInResult:login faild or cancel"));

        ShadowPackageManager packages = shadowOf(game.getPackageManager());
        // Without the Play services package, login starts nothing and shows a toast instead.
        packages.deletePackage("com.google.android.gms");
        game.login("google");
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        assertEquals("Google Play Services Unavailable", ShadowToast.getTextOfLatestToast());
        assertTrue(Device.messages().contains("SDKCallBack.DebugBack: checkPlayService:failed"));
        // Neither the cancelled nor the unavailable attempt may have sent any LoginBack.
        for (String message : Device.messages()) {
            assertFalse(message, message.startsWith("SDKCallBack.LoginBack"));
        }
    }

    @Test
    public void facebookLoginSendsTheGraphId()
    {
        MainActivity game = Device.startGame();
        game.login("facebook");

        assertEquals(LoginManager.REQUEST_CODE, shadowOf(game).peekNextStartedActivityForResult().requestCode);
        answer(game, Activity.RESULT_OK, facebookUser("fb-token", "fb-42"));

        assertTrue(Device.messages().contains("SDKCallBack.LoginBack: fb-42"));
    }

    @Test
    public void facebookLoginCancelAndErrorAreReported()
    {
        MainActivity game = Device.startGame();
        game.login("facebook");
        answer(game, Activity.RESULT_CANCELED, null);
        game.login("facebook");
        // RESULT_OK without token or user extras is reported as an error, not as a cancel.
        answer(game, Activity.RESULT_OK, new Intent());

        List<String> messages = Device.messages();
        assertTrue(messages.contains("SDKCallBack.DebugBack: facebook login: cancel"));
        assertTrue(messages.contains("SDKCallBack.DebugBack: facebook login: error"));
    }

    @Test
    public void bindSendsTheIdToBindBackAndIgnoresUnknownNames()
    {
        MainActivity game = Device.startGame();
        // An unknown provider name starts no sign-in.
        game.bind("twitter");
        assertNull(shadowOf(game).peekNextStartedActivityForResult());

        game.bind("google");
        answer(game, Activity.RESULT_OK, googleAccount("g-7"));

        List<String> messages = Device.messages();
        assertTrue(messages.contains("SDKCallBack.BindBack: g-7"));
        // bind reports on BindBack only, never on LoginBack.
        assertFalse(messages.contains("SDKCallBack.LoginBack: g-7"));
    }

    @Test
    public void loginOutSignsOutAndToasts()
    {
        MainActivity game = Device.startGame();
        game.loginOut("x");

        assertEquals("LogOut Success", ShadowToast.getTextOfLatestToast());
        assertTrue(Device.messages().contains("SDKCallBack.DebugBack: signOut:Status{statusCode=SUCCESS}"));
    }

    @Test
    public void buyOpensThePayScreenWithThePayInfo()
    {
        MainActivity game = Device.startGame();
        // The argument is four comma-separated fields: price, product name, custom info and an
        // amount; the amount "100" ends up as the product id "if.cot.gem.100".
        game.buy("0.99,Gems,A1,100");

        Intent pay = shadowOf(game).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        PayInfo info = (PayInfo) pay.getSerializableExtra("payInfo");
        assertEquals("if.cot.gem.100", info.getProductId());
        assertEquals("0.99", info.getPrice());
        assertEquals("Gems", info.getProductName());
        assertEquals("A1", info.getCustomInfo());
        assertTrue(Device.messages().contains("SDKCallBack.DebugBack: buy start:0.99,Gems,A1,100"));
    }

    @Test
    public void setLevelKeepsTheLevelAndRejectsAnEmptyOne()
    {
        MainActivity game = Device.startGame();
        game.setLevel("7");
        assertEquals(7, game.getPlayerLevel());
        assertTrue(trackerLog().contains("setLevel 7"));

        try {
            // An empty level is not parsed, so a NumberFormatException escapes and the stored
            // level stays at 7.
            game.setLevel("");
            fail("an empty level is not a number");
        } catch (NumberFormatException expected) {
            assertEquals(7, game.getPlayerLevel());
        }
    }

    @Test
    public void quitGameFinishes()
    {
        MainActivity game = Device.startGame();
        game.QuitGame("x");
        assertTrue(game.isFinishing());
    }

    @Test
    public void trackerSessionFollowsResumeAndStop()
    {
        // Built without the launcher intent, so this test sees only the tracker's session calls
        // for resume and stop.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(trackerLog().contains("onResume MainActivity"));
        controller.pause().stop();
        assertTrue(trackerLog().contains("onStop MainActivity"));
    }
}
