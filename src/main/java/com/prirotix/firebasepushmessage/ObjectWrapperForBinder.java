package com.prirotix.firebasepushmessage;

import android.os.Binder;

/**
 * Carries an object of a push notification to the screen it opens, through Bundle.putBinder.
 */
public class ObjectWrapperForBinder extends Binder {

    private final Object mData;

    public ObjectWrapperForBinder(Object data) {
        mData = data;
    }

    public Object getData() {
        return mData;
    }
}
