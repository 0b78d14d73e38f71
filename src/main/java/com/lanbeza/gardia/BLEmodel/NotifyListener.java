/*
 * Receives the raw bytes of characteristic notifications that BluetoothIO dispatches by UUID.
 */
package com.lanbeza.gardia.BLEmodel;

public interface NotifyListener {
    public void onNotify(byte[] bs);
}
