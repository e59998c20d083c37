// Stand-in for the Egret runtime (an engine host that no registry serves): the player's interface types.
package org.egret.runtime.launcherInterface;

public interface INativePlayer {

    /**
     * A native interface that the game's JS calls by name.
     */
    interface INativeInterface {
        void callback(String message);
    }
}
