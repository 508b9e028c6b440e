// Stand-in for the GroMore SDK class of this name, used because the real ad SDK can't be had here.
package com.bytedance.msdk.api;

public class AdError {
}
