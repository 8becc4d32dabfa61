package com.ss.library;

import android.content.Intent;

import com.ss.library.core.Cocos2dxActivityWrapper;
import com.ss.library.core.DeviceAndSystemTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the library the way the game does: Android launches the activity, then this plays the
 * engine's part. Each line of the calls file (-Dcalls=FILE) is one jsb.reflection.callStaticMethod:
 * class, static method, JNI signature, then the arguments, separated by white space (the last
 * argument takes the rest of the line). It prints each answer and each script that reaches JS.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceAndSystemTest.ShadowFileImageDecoder.class)
public class Example {

    private int shownScripts = 0;

    @Test
    public void run() throws Exception {
        Robolectric.buildActivity(Cocos2dxActivityWrapper.class, new Intent(Intent.ACTION_MAIN)).setup();
        settle();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.trim().split("\\s+", 4);
            List<Class<?>> types = parameterTypes(parts[2]);
            String[] raw = types.isEmpty() ? new String[0] : parts[3].split("\\s+", types.size());
            Object[] args = new Object[types.size()];
            for (int i = 0; i < args.length; i++) {
                Class<?> type = types.get(i);
                args[i] = type == int.class ? Integer.valueOf(raw[i])
                        : type == boolean.class ? Boolean.valueOf(raw[i])
                        : type == float.class ? Float.valueOf(raw[i]) : raw[i];
            }
            Method method = Class.forName(parts[0].replace('/', '.'))
                    .getMethod(parts[1], types.toArray(new Class<?>[0]));
            Object answer = method.invoke(null, args);
            System.out.println("call " + parts[1] + " -> "
                    + (method.getReturnType() == void.class ? "(void)" : answer));
            settle();
        }
    }

    private static List<Class<?>> parameterTypes(String signature) throws ClassNotFoundException {
        List<Class<?>> types = new ArrayList<>();
        for (int i = 1; signature.charAt(i) != ')'; i++) {
            char c = signature.charAt(i);
            if (c == 'L') {
                int end = signature.indexOf(';', i);
                types.add(Class.forName(signature.substring(i + 1, end).replace('/', '.')));
                i = end;
            } else {
                types.add(c == 'I' ? int.class : c == 'Z' ? boolean.class : float.class);
            }
        }
        return types;
    }

    /** Waits for background work, runs the main looper's due tasks and prints the new scripts. */
    private void settle() throws InterruptedException {
        LibraryTestSupport.settle();
        List<String> scripts = LibraryTestSupport.scripts();
        for (; shownScripts < scripts.size(); shownScripts++) {
            System.out.println("  JS <- " + scripts.get(shownScripts));
        }
    }
}
