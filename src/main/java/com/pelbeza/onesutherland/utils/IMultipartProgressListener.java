/*
 * Callback receiving a running count, a progress value and a file name.
 */
package com.pelbeza.onesutherland.utils;

public interface IMultipartProgressListener {

    void transferred(long num, int progress, String fileName);
}
