// Stand-in for the Egret runtime (an engine host that no registry serves): the runtime's progress callback.
package org.egret.launcher.egret_android_launcher;

public interface NativeCallback {
    void onCallback(String message, int value);
}
