/*
 * Callback pair reporting an asynchronous action's result object, or an error code and message.
 */
package com.lanbeza.gardia.BLEmodel;

public interface ActionCallback {
    void onSuccess(Object object);
    void onFail(int errorCode, String msg);
}
