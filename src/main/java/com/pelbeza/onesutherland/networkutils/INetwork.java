/*
 * Reports the outcome of a network call: success passes the result object, and fail passes an
 * error message.
 */
package com.pelbeza.onesutherland.networkutils;

public interface INetwork {
    public void success(Object object);
    public void fail(String error);
}
