/* Stand-in for the ad service (com.google.android.gms.ads), which is not rebuilt here: only the
 * members that AppOpenManager calls. */
package com.google.android.gms.ads;

public class AdError {
}
