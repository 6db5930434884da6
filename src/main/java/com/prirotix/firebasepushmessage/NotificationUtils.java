package com.prirotix.firebasepushmessage;

/**
 * Shows the app's push notifications.
 */
public class NotificationUtils {
}
