/*
 * A width and height pair read through two getters.
 */
package com.prirotix.glcameramix.utils;

public interface ISize {

    int getWidth();

    int getHeight();
}
