/*
 * Something that produces media work on each produce() call; the return value tells callers
 * whether to call again.
 */
package com.prirotix.glcameramix.media;

public interface Producer extends Releasable {

    boolean produce();

}
