package com.prirotix.voicy.AppUtils;

public final class Constants {

    // What to do with a sound once it has been downloaded (DownloadAudioAndProceed's action)
    public static final int ACTION_SHARE = 1;
    public static final int ACTION_RECORD = 2;

    private Constants() {
    }
}
