/*
 * Reports whether Google Play services is usable on the device as a plain boolean.
 */
package com.prirotix.mobile.util;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class GoogleApiUtils {
  public static boolean isGooglePlayServicesAvailable(Context c) {
    GoogleApiAvailability api = GoogleApiAvailability.getInstance();
    int result = api.isGooglePlayServicesAvailable(c);
    
    // Every other status code collapses to false.
    return (result == ConnectionResult.SUCCESS);
  }
}
