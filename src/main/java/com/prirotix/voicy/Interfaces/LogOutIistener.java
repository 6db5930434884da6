/*
 * Declares one no-argument callback with no result, for implementers to override.
 */
package com.prirotix.voicy.Interfaces;

public interface LogOutIistener {
    void OnLogoutListener();
}
