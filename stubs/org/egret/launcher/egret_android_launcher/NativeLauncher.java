// Stand-in for the Egret runtime (an engine host that no registry serves): the launcher that loads and
// starts the runtime. It runs no game: what native hands to the runtime or to JS is logged under TAG,
// and the game's part (the start runner, a test) calls the external interfaces kept by name.
package org.egret.launcher.egret_android_launcher;

import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.HashMap;
import java.util.Map;

public class NativeLauncher {

    public static final String TAG = "EgretRuntime";

    public int closeLoadingViewAutomatically;
    public int clearGameCache;
    public int logLevel;
    public long homePageTimeout;
    public final Map<String, INativePlayer.INativeInterface> externalInterfaces = new HashMap<>();

    private final NativeActivity activity;

    NativeLauncher(NativeActivity activity) {
        this.activity = activity;
    }

    /**
     * Shows the guide drawable in root as the loading view.
     */
    public void initViews(FrameLayout root, int guideDrawable, int unused) {
        ImageView loadingView = new ImageView(activity);
        loadingView.setImageResource(guideDrawable);
        loadingView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        root.addView(loadingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * The stand-in renders nothing of its own.
     */
    public void disableNativeRender() {
    }

    /**
     * Stands for getting the runtime: reports "loadingGame" once it is there.
     */
    public void loadRuntime(String token) {
        Log.i(TAG, "loadRuntime");
        activity.progressCallback.onCallback("loadingGame", 0);
    }

    /**
     * Stands for starting the game: the stand-in runs none, and the loading view stays.
     */
    public void startRuntime(boolean showFPS) {
        Log.i(TAG, "startRuntime");
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface nativeInterface) {
        externalInterfaces.put(name, nativeInterface);
    }

    /**
     * Native talking to JS.
     */
    public void callExternalInterface(String name, String message) {
        Log.i(TAG, "toJS " + name + ": " + message);
    }

    public void a(String name, int value) {
        Log.i(TAG, "a " + name + ": " + value);
    }
}
