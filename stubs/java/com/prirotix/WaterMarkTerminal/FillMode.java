/* Stand-in for the WaterMarkTerminal GL video renderer (MasayukiSuda's Mp4Composer-android, renamed), which is not rebuilt here: how the source frame fills the output size. */
package com.prirotix.WaterMarkTerminal;

public enum FillMode {
    PRESERVE_ASPECT_FIT
}
