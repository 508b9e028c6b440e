package com.valrera.android.sdk.mediation;

/**
 * An interstitial slot of one mediation SDK.
 */
public interface IAdInterService {
}
