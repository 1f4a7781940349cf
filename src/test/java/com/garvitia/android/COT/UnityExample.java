package com.garvitia.android.COT;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import com.unity3d.player.UnityPlayer;
import com.xindong.tyrantdb.TyrantdbGameTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The program's start: does the engine's part and no more. It sets the phone up, starts
 * MainActivity as the launcher would, then makes the calls given as -Dcalls="…" by reflection, as
 * the game's scripts do: calls separated by ';', each "method argument" on MainActivity or
 * "Class.method argument" for a static helper ("Class.method.method argument" calls on what the
 * first returned; a Context parameter gets the game's activity). It prints each call with what it
 * returned, the messages the game received (and what the tracker and the update service were
 * asked) and the activity the call started. It asserts nothing.
 *
 * mvn test -Dtest=UnityExample -Dcalls="initSDK x;getLang x;setLevel 7;login google;buy 0.99,Gems,A1,100"
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample
{
    private static final String[] PACKAGES = {"com.garvitia.android.COT.", "com.example.test1."};
    private static final List<String> TAGS = List.of(UnityPlayer.TAG, TyrantdbGameTracker.TAG, "LebianSdk");

    @Test
    public void run() throws Exception
    {
        Device.setUp();
        MainActivity game = Device.startGame();
        int heard = printMessages(0);
        for (String call : System.getProperty("calls", "").split(";")) {
            if (call.isBlank()) {
                continue;
            }
            String[] words = call.trim().split(" ", 2);
            Object result;
            try {
                result = invoke(game, words[0], words.length > 1 ? words[1] : null);
            } catch (InvocationTargetException e) {
                result = "threw " + e.getCause();
            }
            System.out.println("> " + call.trim() + " -> " + result);
            heard = printMessages(heard);
            Intent started = shadowOf(game).getNextStartedActivity();
            if (started != null) {
                System.out.println("  started " + started);
                Bundle extras = started.getExtras();
                for (String key : extras == null ? new String[0] : extras.keySet().toArray(new String[0])) {
                    System.out.println("    " + key + " = " + describe(extras.get(key)));
                }
            }
        }
    }

    /** Prints what the game was sent, and what the tracker and the update service were asked. */
    private static int printMessages(int heard)
    {
        Device.messages();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (ShadowLog.LogItem item : logs.subList(heard, logs.size())) {
            if (TAGS.contains(item.tag)) {
                System.out.println("  " + item.tag + ": " + item.msg.trim());
            }
        }
        return logs.size();
    }

    private static Object invoke(MainActivity game, String path, String argument) throws Exception
    {
        String[] names = path.split("\\.");
        Object target = game;
        Class<?> type = MainActivity.class;
        int next = 0;
        if (names.length > 1) {
            type = projectClass(names[0]);
            target = null;
            next = 1;
        }
        for (; next < names.length; next++) {
            boolean last = next == names.length - 1;
            Method method = find(type, names[next], last && argument != null);
            Class<?>[] parameters = method.getParameterTypes();
            Object[] arguments = new Object[parameters.length];
            for (int i = 0; i < parameters.length; i++) {
                arguments[i] = parameters[i] == String.class ? argument : game;
            }
            target = method.invoke(target, arguments);
            type = method.getReturnType();
        }
        return target;
    }

    private static Class<?> projectClass(String name) throws ClassNotFoundException
    {
        for (String projectPackage : PACKAGES) {
            try {
                return Class.forName(projectPackage + name);
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        throw new ClassNotFoundException(name);
    }

    /** The public method of that name that takes the argument, if one is given, and a Context. */
    private static Method find(Class<?> type, String name, boolean withArgument) throws NoSuchMethodException
    {
        for (Method method : type.getMethods()) {
            int strings = 0;
            boolean fits = method.getName().equals(name);
            for (Class<?> parameter : method.getParameterTypes()) {
                strings += parameter == String.class ? 1 : 0;
                fits &= parameter == String.class || parameter.isAssignableFrom(MainActivity.class);
            }
            if (fits && strings == (withArgument ? 1 : 0)) {
                return method;
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + name);
    }

    /** A value of the project's own, such as a PayInfo, shown by its getters. */
    private static String describe(Object value) throws Exception
    {
        if (value == null || !value.getClass().getName().startsWith(PACKAGES[0])) {
            return String.valueOf(value);
        }
        StringBuilder text = new StringBuilder(value.getClass().getSimpleName());
        for (Method getter : value.getClass().getDeclaredMethods()) {
            if (getter.getName().startsWith("get") && getter.getParameterCount() == 0) {
                text.append(' ').append(getter.getName().substring(3)).append('=').append(getter.invoke(value));
            }
        }
        return text.toString();
    }
}
