/*
 * Common interface for objects that free native or codec resources when release() is called.
 */
package com.prirotix.glcameramix.media;

public interface Releasable {


    void release();
}
