/*
 * Declares two no-argument callbacks, one for swiping up and one for swiping down.
 */
package com.prirotix.voicy.Interfaces;

public interface PieVideoScrollListener {
    void onSwipeUpInPie();
    void onSwipeDownInPie();
}
