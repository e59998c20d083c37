package com.norbero.xiuzhen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.egret.launcher.egret_android_launcher.NativeActivity;
import org.egret.launcher.egret_android_launcher.NativeLauncher;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The game's JS part, played through the Egret stand-in: calls a native interface by name and reads what
 * native handed to the runtime and to JS.
 */
public final class Js {

    static NativeLauncher launcher(Activity activity) throws ReflectiveOperationException {
        Field field = NativeActivity.class.getDeclaredField("launcher");
        field.setAccessible(true);
        return (NativeLauncher) field.get(activity);
    }

    static void call(Activity activity, String name, String message) throws ReflectiveOperationException {
        launcher(activity).externalInterfaces.get(name).callback(message);
    }

    static List<String> received() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(NativeLauncher.TAG)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Runs the main looper, letting network replies in, until the condition holds or 5 s have passed.
     */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.call();
    }
}
