package com.valrera.android.xsbusi.bridge;

/**
 * The game's side of the bridge: the SDK answers the game through it.
 */
public interface XSBridge {
    /**
     * The tests record each call as the method, a space, then the json.
     */
    void XSSdkCallback(String method, String json);
}
