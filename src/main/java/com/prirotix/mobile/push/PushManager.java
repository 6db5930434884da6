/*
 * Push registration with Amazon SNS. SNS push delivery is an outside service that has no server here, and the device
 * token comes from Firebase Cloud Messaging (stored in prefs "ah_firebase"/"regId" by the messaging service, which is
 * not part of this build): without a token the device stays unregistered, and the app goes on as it does then.
 */
package com.prirotix.mobile.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazonaws.AmazonClientException;

public class PushManager {

    private static final String PREFS = "push_manager";
    private final SharedPreferences prefs;
    private final Context context;

    public PushManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isPushEnabled() {
        return prefs.getBoolean("pushEnabled", false);
    }

    public void setPushEnabled(boolean enabled) {
        prefs.edit().putBoolean("pushEnabled", enabled).apply();
    }

    public void registerDevice() {
        String token = context.getSharedPreferences("ah_firebase", 0).getString("regId", null);
        if (token != null) {
            prefs.edit().putString("deviceToken", token).apply();
        }
    }

    public boolean isRegistered() {
        return prefs.getString("endpointArn", null) != null;
    }

    public String getDefaultTopic() {
        return "default";
    }

    public void subscribeToTopic(String topic) throws AmazonClientException {
        if (!isRegistered()) {
            throw new AmazonClientException("Device is not registered for push notifications.");
        }
        prefs.edit().putString("topic", topic).apply();
    }

    public String getEndpointArn() {
        return prefs.getString("endpointArn", null);
    }
}
