// Stand-in for the TopOn SDK class of this name, used because the real ad SDK can't be had here.
package com.anythink.core.api;

/**
 * Unlike TopOn's AdError, this one carries no code or description.
 */
public class AdError {
}
