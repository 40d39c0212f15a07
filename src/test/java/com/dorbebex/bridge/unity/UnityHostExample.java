/*
 * Drives the game activity under Robolectric from a script of JSON lines, echoing each line with
 * "> " and each method's return value with "< ". The run method builds the activity, then for
 * every line turns a lone call into a one-element batch. Lifecycle names go to the
 * ActivityController; all other names go through invoke, which finds a method by name and argument
 * count and builds each argument with convert.
 */
package com.dorbebex.bridge.unity;

import android.content.Intent;
import android.content.res.Configuration;

import com.dorbebex.bridge.HostDevice;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Plays Unity's part: starts the game activity, then makes each call of the file named by the
 * system property calls, one JSON array a line: a method's name, then its arguments; a line
 * of several such arrays makes those calls back to back. The activity's lifecycle steps (onPause, onStop, onRestart, onStart, onResume, onDestroy) are taken
 * through as Android would; other names are the activity's methods. An Intent argument is given as
 * its action, a Configuration as Robolectric qualifiers such as "+land".
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() throws Exception {
        // Sends Android Log output to standard output, so log lines appear among the "> " and "< "
        // lines in the order they happen.
        ShadowLog.stream = System.out;
        HostDevice.prepare();
        // setup() takes the activity through create, start, postCreate, resume and visible, so the
        // first scripted call reaches a resumed activity.
        ActivityController<HonorCustomUnityActivity> controller =
                Robolectric.buildActivity(HonorCustomUnityActivity.class).setup();
        HonorCustomUnityActivity activity = controller.get();
        HostDevice.settle(200);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (line.trim().isEmpty()) {
                continue;
            }
            // Echoed before parsing, so a malformed line is shown before its JSONException ends
            // the run.
            System.out.println("> " + line);
            JSONArray calls = new JSONArray(line);
            // ["login"] starts with a string and is wrapped as [["login"]], while [["a"],["b"]]
            // already starts with an array; an empty line "[]" throws here.
            if (!(calls.get(0) instanceof JSONArray)) {
                calls = new JSONArray().put(calls);
            }
            for (int i = 0; i < calls.length(); i++) {
                JSONArray call = calls.getJSONArray(i);
                String name = call.getString(0);
                if (name.matches("on(Pause|Stop|Restart|Start|Resume|Destroy)")) {
                    // "onRestart" loses its "on" prefix and is lowercased to "restart", which is
                    // then called on the controller; the script must give these steps in an order
                    // Android allows.
                    ActivityController.class.getMethod(name.substring(2).toLowerCase()).invoke(controller);
                } else {
                    Object result = invoke(activity, name, call);
                    // A void method returns null, so it prints "returned null".
                    System.out.println("< " + name + " returned " + result);
                }
            }
            // Runs once per line, not once per call, so calls grouped on one line get no pause
            // between them.
            HostDevice.settle(1000);
        }
    }

    private static Object invoke(HonorCustomUnityActivity activity, String name, JSONArray call) throws Exception {
        // Searches from the runtime class up to Object, so a subclass's override is found before
        // the method it overrides. Private and protected methods are found too, because
        // getDeclaredMethods is used.
        for (Class<?> type = activity.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                Class<?>[] params = method.getParameterTypes();
                // Matches on name and argument count only; if two overloads share both, the one
                // getDeclaredMethods lists first is taken, and that order is not specified.
                if (!method.getName().equals(name) || params.length != call.length() - 1) {
                    continue;
                }
                Object[] args = new Object[params.length];
                for (int i = 0; i < params.length; i++) {
                    args[i] = convert(activity, params[i], call.get(i + 1));
                }
                // Needed to call private or protected methods; an exception thrown inside the
                // method comes out wrapped in InvocationTargetException and fails the test.
                method.setAccessible(true);
                return method.invoke(activity, args);
            }
        }
        // For example, ["login", 1, 2] with no two-argument login ends with "login with 2
        // arguments".
        throw new NoSuchMethodException(name + " with " + (call.length() - 1) + " arguments");
    }

    private static Object convert(HonorCustomUnityActivity activity, Class<?> type, Object value) throws Exception {
        // A JSON null becomes null for every parameter type, checked before any cast.
        if (value == JSONObject.NULL) {
            return null;
        } else if (type == int.class) {
            return ((Number) value).intValue();
        } else if (type == long.class) {
            return ((Number) value).longValue();
        } else if (type == Intent.class) {
            return new Intent((String) value);
        } else if (type == Configuration.class) {
            // Changes the Robolectric device configuration for the rest of the run, not just this
            // call, then reads the configuration back from the activity's resources.
            RuntimeEnvironment.setQualifiers((String) value);
            return activity.getResources().getConfiguration();
        } else if (type.isArray()) {
            JSONArray array = (JSONArray) value;
            Object result = Array.newInstance(type.getComponentType(), array.length());
            for (int i = 0; i < array.length(); i++) {
                Array.set(result, i, convert(activity, type.getComponentType(), array.get(i)));
            }
            return result;
        }
        // A String parameter takes any JSON value as text, so 5 arrives as "5"; other types, such
        // as boolean, get the JSON value unchanged and invoke unboxes it.
        return type == String.class ? value.toString() : value;
    }
}
