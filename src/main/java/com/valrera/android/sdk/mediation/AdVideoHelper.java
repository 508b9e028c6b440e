package com.valrera.android.sdk.mediation;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Holds the game's activity, which the game hands in when it starts; ads, toasts and popups
 * show on it.
 */
public class AdVideoHelper {
    /**
     * Weak, so a finished activity is not kept alive; a cleared reference counts as no activity.
     */
    public static WeakReference<Activity> mainActivity;
}
