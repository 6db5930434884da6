/* Stand-in for RxPermissions (not served): the app only constructs it; it keeps the activity it asks for. */
package com.tbruyelle.rxpermissions2;

import androidx.fragment.app.FragmentActivity;

public class RxPermissions {

    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }
}
