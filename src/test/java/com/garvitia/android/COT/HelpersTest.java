/*
 * Robolectric tests for the static helpers the game calls while MainActivity runs: the shared
 * billing instance, the update check, navigation-bar detection, restarting the activity or the
 * whole process, and the OBB path and mount helpers. Every test starts the game first, because the
 * helpers work on that running activity. Results are read back from Robolectric shadows for the
 * alarm manager, the process, the input manager and the logs.
 */
package com.garvitia.android.COT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.input.InputManager;
import android.os.Process;
import android.view.InputDevice;
import android.view.KeyEvent;

import com.example.test1.CheckNavgation;
import com.example.test1.Empty;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowInputDevice;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowViewConfiguration;
import org.robolectric.util.ReflectionHelpers;

/** The static helpers that the game calls while its main activity runs. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest
{
    /**
     * Started fresh before every test; the helpers are checked against this activity and its
     * system services.
     */
    private MainActivity game;

    @Before
    public void setUp()
    {
        Device.setUp();
        game = Device.startGame();
    }

    @Test
    public void inAppBillingSharesOneHelperOnTheGamesActivity()
    {
        // getInstance keeps a static instance, so it is cleared before and after the test and a
        // leftover one from another test cannot leak in or out.
        InAppBilling.inAppBilling = null;
        InAppBilling billing = InAppBilling.getInstance();
        assertSame(billing, InAppBilling.getInstance());
        assertNotNull(billing.mHelper);

        billing.Pay("if.cot.gem.100");
        billing.dispose();
        // dispose drops the helper, leaving mHelper null.
        assertNull(billing.mHelper);
        InAppBilling.inAppBilling = null;
    }

    @Test
    public void checkUpdateQueriesForTheGame()
    {
        checkUpdate.check();
        // The query's answer is posted to the main looper, so it has to be idled before the
        // LebianSdk log is read.
        Device.messages();
        assertEquals("queryUpdate com.garvitia.android.COT 1.0: no update", ShadowLog.getLogsForTag("LebianSdk").get(0).msg);
    }

    @Test
    public void navigationBarOnlyWithoutMenuAndBackKeys()
    {
        // Robolectric's default configuration reports a permanent menu key, which counts as having
        // no navigation bar.
        assertFalse(CheckNavgation.checkDeviceHasNavigationBar(game));
        ShadowViewConfiguration.setHasPermanentMenuKey(false);
        assertTrue(CheckNavgation.checkDeviceHasNavigationBar(game));
        // A back key on any device: the key check asks for device id -1.
        InputManager input = (InputManager) game.getSystemService(Context.INPUT_SERVICE);
        // An input device with a back key makes the check report no navigation bar again, even
        // with no menu key.
        InputDevice keys = ShadowInputDevice.makeInputDeviceNamed("keys");
        ReflectionHelpers.setField(keys, "mId", -1);
        shadowOf(input).addInputDevice(keys);
        shadowOf(input).addInputDeviceKeys(-1, new int[] {KeyEvent.KEYCODE_BACK});
        assertFalse(CheckNavgation.checkDeviceHasNavigationBar(game));
    }

    @Test
    public void restartActivityGoesThroughEmptyToThePlayer()
    {
        // Called on the running game, the restart goes through the Empty activity, which in turn
        // starts the Unity player activity.
        CheckNavgation.restartActivity();
        Intent empty = shadowOf(game).getNextStartedActivity();
        assertEquals(Empty.class.getName(), empty.getComponent().getClassName());

        Empty trampoline = Robolectric.buildActivity(Empty.class, empty).create().get();
        Intent player = shadowOf(trampoline).getNextStartedActivity();
        assertEquals(UnityPlayerNativeActivity.class.getName(), player.getComponent().getClassName());
    }

    @Test
    public void restartApplicationSetsAnAlarmAndKillsTheProcess()
    {
        // Taken before the call, so the trigger time can be bounded at 200 to 2000 ms after it.
        long now = System.currentTimeMillis();
        CheckNavgation.restartApplication();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() >= now + 200 && alarm.getTriggerAtMs() < now + 2000);
        // The alarm's pending intent relaunches MainActivity, while the game finishes and the
        // process is killed right away.
        Intent launch = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void obbHelpersUseTheGamesObbFolderAndStorageManager() throws Exception
    {
        String folder = game.getObbDir().getPath();
        assertEquals(folder, CheckNavgation.UnityGetObbPath());
        assertEquals(new File(folder).getAbsolutePath(), CheckNavgation.UnityGetAbsoluteObbPath());

        File obb = new File(folder, "main.1.com.garvitia.android.COT.obb");
        // Sixteen zero bytes are enough for the OBB file to exist.
        Files.write(obb.toPath(), new byte[16]);
        assertTrue(CheckNavgation.UnityMountObb(obb.getPath()));
        // Mounting returns true, yet the path is not reported as mounted afterwards and has no
        // mounted path.
        assertFalse(CheckNavgation.isUnityPathMount(obb.getPath()));
        assertNull(CheckNavgation.UnityGetMountedPath(obb.getPath()));
    }

    @Test
    public void myApplicationIsTheApplication()
    {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
    }
}
