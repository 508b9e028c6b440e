// Stand-in for the TopOn SDK class of this name, used because the real ad SDK can't be had here.
package com.anythink.splashad.api;

/**
 * Details of a splash dismissal; the stand-in has none.
 */
public class ATSplashAdExtraInfo {
}
