/*
 * A pass reward reply, shaped exactly like a red-packet get reply.
 */
package com.valrera.android.xsbusi.module;

public class PassRewardBean extends RedPacketGetResult {
}
