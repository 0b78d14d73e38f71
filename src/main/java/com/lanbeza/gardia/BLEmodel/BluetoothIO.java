/*
 * Manages one Android GATT client link and hands each request's result to a single pending
 * callback. connect() starts the link with this object as the callback target. When the link comes
 * up it broadcasts a local intent, starts service discovery and posts a 3-second timeout that
 * drops the link if discovery does not answer. The gatt field is set only when discovery succeeds,
 * so requests before that fail or do nothing. Write, read and RSSI requests store their
 * ActionCallback in currentCallback, and the matching GATT callback consumes it once.
 * Device-information and battery reads cache their values for the getters, and a disconnect
 * refreshes and closes the client, clears it and raises a flag the caller polls.
 */
package com.lanbeza.gardia.BLEmodel;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.UUID;

public class BluetoothIO extends BluetoothGattCallback {
    private static final String TAG = "BluetoothIO";
    /**
     * Set by connect(); BroadcastData needs it to reach the local broadcast manager.
     */
    Context context;
    BluetoothDevice device;
    /**
     * Set only by a successful service discovery and cleared on every disconnect callback; every
     * request method checks it first.
     */
    BluetoothGatt gatt;
    // The client whose link came up last, until that link drops; the discovery timeout
    // disconnects it.
    BluetoothGatt connectingGatt;
    /**
     * Handler passed to connect(); it runs the discovery timeout.
     */
    private Handler mHandler;
    /**
     * The one pending request callback; a new request overwrites it, and onSuccess or onFail
     * clears it before answering.
     */
    ActionCallback currentCallback;
    /**
     * One listener per characteristic UUID; the first registration for a UUID stays until the map
     * is cleared.
     */
    HashMap<UUID, NotifyListener> notifyListeners;
    /**
     * True between a successful discovery and the next disconnect; the get...Do reads do nothing
     * while it is false.
     */
    boolean isGattRequest = false;
    boolean isConnected;
    /**
     * Last RSSI reported by onReadRemoteRssi; it starts at 0.
     */
    int curr_rssi;
    private int error_count = 0;

    private String mDevUUID = "";
    private String mDevManufactureName = "";
    private String mDevSoftwareVersion = "";
    private String mDevModelNumber = "";
    private String mDevSerialNumber = "";
    private int mDevBatteryLevel = 0;
    /**
     * Count of battery reads in a row that failed to start; two in a row set mBleDisable.
     */
    private int mDevGattTimeout = 0;
    /**
     * Cleared when a write starts and set when onCharacteristicWrite reports success, so a poller
     * sees true only for a completed write.
     */
    private boolean mWriteCharacteristicFlag = false;
    /**
     * Raised by every disconnect callback, including the status 133 case, and cleared only by
     * getBleConnectingTimeout.
     */
    private boolean mBleConnectFailed = false;
    private boolean mBleDisable = false;

    public void clearWriteCharacteristicStatus(){
        mWriteCharacteristicFlag = false;
    }

    public boolean getWriteCharacteristicStatus(){
        return mWriteCharacteristicFlag;
    }

    public boolean getBleDisableStatus(){
        return mBleDisable;
    }

    /**
     * Read-once flag: after a disconnect the first call returns true and clears it, so a second
     * call returns false.
     */
    public boolean getBleConnectingTimeout(){
        boolean flag = mBleConnectFailed;
        if(mBleConnectFailed == true){
            Log.d("Grad Debug", "@@@@@@@@@@@@  getBleConnectingTimeout.");
            mBleConnectFailed = false;
        }
        return flag;
    }

    public BluetoothIO() {
        notifyListeners = new HashMap<>();
    }

    /**
     * The callback stored here is answered by onServicesDiscovered, with null on success or the
     * discovery status on failure. The client returned by connectGatt is not kept; the fields are
     * filled from the callbacks.
     */
    public void connect(Context context, ActionCallback callback, BluetoothDevice device, Handler handler) {
        this.context = context;
        mHandler = handler;
        currentCallback = callback;
        this.device = device;
        Log.d("Grad Debug", "@@@@@@@@@@@@  BLE Connect.");
        this.device.connectGatt(context, false, this);
    }

    /**
     * Only asks the link to drop, and does nothing before discovery has set gatt; close and
     * cleanup happen in the STATE_DISCONNECTED callback.
     */
    public void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
            Log.d("Grad Debug", "@@@@@@@@@@@@ BLE DisConnected: " + device.getName() + "," + device.getAddress() );
            isConnected = false;
            Log.d(TAG, "BLE disconnect");
        }
    }

    /**
     * Calls the client's refresh method by reflection on the gatt field; any exception is printed
     * and otherwise ignored.
     */
    private synchronized void refreshDeviceCache(){
        try {
            Method localMethod = BluetoothGatt.class.getMethod("refresh");
            if(localMethod != null) {
                BluetoothGatt localBluetoothGatt = gatt;
                if (localBluetoothGatt != null) {
                    localMethod.invoke(localBluetoothGatt);
                }
            }
        }
        catch(Exception localException) {
            localException.printStackTrace();
        }
    }
    /**
     * The field is not cleared here; onConnectionStateChange clears it after calling this.
     */
    private synchronized void closeBluetoothGatt() {
        if(gatt !=null){
            gatt.close();
        }
    }
    /**
     * Returns null until service discovery has succeeded.
     */
    public BluetoothDevice getDevice() {
        if (gatt == null) {
            Log.e(TAG, "connect to device first");
            return null;
        } else {
            return gatt.getDevice();
        }
    }
    /**
     * The read starts only after the write succeeds, and a write failure goes straight to the
     * caller's callback. Either way the caller is answered once.
     */
    public void writeAndRead(final UUID uuid, byte[] value, final ActionCallback callback) {

        writeCharacteristic(uuid, value, new ActionCallback() {
            @Override
            public void onSuccess(Object data) {
                readCharacteristic(uuid, callback);
            }

            @Override
            public void onFail(int errorCode, String msg) {
                callback.onFail(errorCode, msg);
            }
        });
    }

    public void writeCharacteristic(UUID uuid, byte[] value, ActionCallback callback) {
        Log.d("Grad Debug", "-------------- writeCharacteristic()");
        // Without a gatt the callback fails at once; the pending callback is left as it is.
        if(gatt == null){
            if (callback != null) callback.onFail(-1, "connect to device first");
            return;
        }
        try {
            currentCallback = callback;

            // A missing service makes the next line throw, and the catch below reports it through
            // onFail with code -1.
            BluetoothGattService bleService = gatt.getService(Profile.UUID_SERVICE);
            BluetoothGattCharacteristic characteristic = bleService.getCharacteristic(uuid);
            if (characteristic == null) {
                onFail(-1, "BluetoothGattCharacteristic " + uuid + " is not exsit");
                return;
            }

            // Cleared before the write starts so that a true left by an earlier write does not
            // mark this one done.
            mWriteCharacteristicFlag = false;
            characteristic.setValue(value);

            // A false return means no onCharacteristicWrite will follow, so the callback is failed
            // here instead.
            if (!gatt.writeCharacteristic(characteristic)) {
                onFail(-1, "gatt.writeCharacteristic() return false");
            }

        } catch (Throwable e) {
            Log.e(TAG, "writeCharacteristic", e);
            onFail(-1, e.getMessage());
        }

    }

    /**
     * The characteristic is looked up in Profile.UUID_SERVICE; on success the value arrives in
     * onCharacteristicRead, which also caches the device-information fields.
     */
    public void readCharacteristic(UUID uuid, ActionCallback callback) {
        Log.d("Grad Debug", "-------------- readCharacteristic()");
        try {
            if (gatt == null) {
                Log.e(TAG, "connect to device first");
                throw new Exception("connect to device first");
            }

            currentCallback = callback;

            BluetoothGattService bleService = gatt.getService(Profile.UUID_SERVICE);
            BluetoothGattCharacteristic characteristic = bleService.getCharacteristic(uuid);
            if (characteristic == null) {
                onFail(-1, "BluetoothGattCharacteristic " + uuid + " is not exsit");
                return;
            }

            // A false return means no onCharacteristicRead will follow, so the pending callback is
            // failed here.
            if (!gatt.readCharacteristic(characteristic)) {
                onFail(-1, "gatt.readCharacteristic() return false");
            }
        } catch (Throwable e) {
            Log.e(TAG, "readCharacteristic", e);
            onFail(-1, e.getMessage());
        }
    }

    /**
     * The result arrives in onReadRemoteRssi, which answers this callback and updates curr_rssi.
     */
    public void readRssi(ActionCallback callback) {
        try {
            if (gatt == null) {
                Log.e(TAG, "connect to device first");
                throw new Exception("connect to device first");
            }

            currentCallback = callback;
            gatt.readRemoteRssi();

        } catch (Throwable e) {
            Log.e(TAG, "readRssi", e);
            onFail(-1, e.getMessage());
        }

    }

    /**
     * Clears every listener, but only when one is registered for UUID_DATA_WRITE; no descriptor is
     * written, and setNotifyListener can register the UUIDs again afterwards.
     */
    public void notifyListenersClean(){
        if(notifyListeners.containsKey(Profile.UUID_DATA_WRITE)) {
            notifyListeners.clear();
        }
    }

    /**
     * Reports whether a listener is registered for UUID_DATA_WRITE, which has the same value as
     * UUID_DATA_READ.
     */
    public boolean notifyListenersRead(){
        boolean flag = false;
        if(notifyListeners.containsKey(Profile.UUID_DATA_WRITE)) {
            flag = true;
        }
        return flag;
    }

    /**
     * Turns on local notification for the characteristic, writes the enable value to its
     * notification descriptor and stores the listener without waiting for the result of the
     * descriptor write. UUID_SERVICE must be present once discovery has run.
     */
    public void setNotifyListener(UUID uuid, NotifyListener listener) {
        if (gatt == null) {
            Log.e(TAG, "connect to device first / setNotifyListener");
            return;
        }
        // A second registration for the same UUID is ignored and does not replace the first
        // listener.
        if(notifyListeners.containsKey(uuid)){
            return;
        }
        BluetoothGattService bleService = gatt.getService(Profile.UUID_SERVICE);
        BluetoothGattCharacteristic characteristic = bleService.getCharacteristic(uuid);

        if (characteristic == null) {
            return;
        }
        gatt.setCharacteristicNotification(characteristic, true);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(Profile.UUID_DESCRIPTOR_UPDATE_NOTIFICATION);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(descriptor);

        notifyListeners.put(uuid, listener);
        Log.e(TAG, "BluetoothGattDescriptor: " + descriptor.toString());

    }
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        Log.d("Grad Debug", "@@@@@@@@@@@@@@@@@@@@@@@@ onConnectionStateChange received: Status=" + status + ", newState=" + newState);
        Log.d(TAG, "Grad Debug, Conn Status="+ status + ", newState="+newState);

        // This case raises the failure flag, closes the failed attempt's client and returns,
        // skipping the refresh and broadcast below.
        if((status == 133) && (newState == BluetoothProfile.STATE_DISCONNECTED)){
            mBleConnectFailed = true;
            gatt.close();
            return;
        }
        // Discovery and the timeout are tied together: if onServicesDiscovered answers within 3000
        // ms it removes runConnTimeout, for example at 1 s; if it does not answer within 3 s,
        // runConnTimeout drops the link.
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            isConnected = true;
            error_count=0;
            Log.d("Grad Debug", ">>>>>>>>>>>>>>>>>> onConnectionStateChange() BLE Connected");
            String device_mac_addr = gatt.getDevice().getAddress();
            Log.d("Grad Debug", ">>>>>>>>>> BLE Connected() Name: " + gatt.getDevice().getName() + ",Mac: " + device_mac_addr );

            BroadcastData("message", "BLE Connected");
            // Removes every pending callback and message on this handler, including a timeout left
            // by an earlier attempt, before the new timeout is posted.
            mHandler.removeCallbacksAndMessages(null);
            connectingGatt = gatt;
            gatt.discoverServices();
            mHandler.postDelayed(runConnTimeout, 3000);
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            isConnected = false;
            // Stops the get...Do reads before gatt is cleared below.
            isGattRequest = false;
            // Any disconnect raises the failure flag, not only the 133 case above.
            mBleConnectFailed = true;
            Log.d("Grad Debug", "@@@@@@@@@@@@@@ onConnectionStateChange() BLE DisConnected");

            // Refresh must come before close, because it is invoked on the still-open gatt. Both act
            // on the client this callback reports, which the field does not hold before discovery
            // succeeds. The field is nulled after that, so connectGatt() can no longer reconnect
            // and a new connect() is needed.
            this.gatt = gatt;
            refreshDeviceCache();
            closeBluetoothGatt();

            this.gatt = null;
            connectingGatt = null;
            BroadcastData("message", "BLE DisConnected");
        }
    }
    /**
     * Same reflective refresh as refreshDeviceCache, but not synchronized; every exception is
     * swallowed, including the one thrown when gatt is null, so the call then does nothing.
     */
    public void deviceReflash()
    {
        try {
            BluetoothGatt localBluetoothGatt = this.gatt;
            Method localMethod = localBluetoothGatt.getClass().getMethod("refresh");
            if (localMethod != null) {
                localMethod.invoke(localBluetoothGatt);
            }
        } catch (Exception localException) {
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            UUID uuid = characteristic.getUuid();
            Log.d("Grad Debug", "uuid = " + uuid );
            if(uuid.toString().equals(Profile.UUID_MANUFACTURE_NAME_READ.toString())) {
                mDevManufactureName = characteristic.getStringValue(0);
                Log.d("Grad Debug", "Manufacture Name = " + mDevManufactureName );
            }else if(uuid.toString().equals(Profile.UUID_MODEL_NUMBER_READ.toString())) {
                mDevModelNumber = characteristic.getStringValue(0);
                Log.d("Grad Debug", "Model Number = " + mDevModelNumber );
            }else if(uuid.toString().equals(Profile.UUID_SOFTWARE_VERSION_READ.toString())) {
                mDevSoftwareVersion = characteristic.getStringValue(0);
                Log.d("Grad Debug", "Software Version = " + mDevSoftwareVersion );
            }else if(uuid.toString().equals(Profile.UUID_SERIAL_NUMBER_READ.toString())) {
                mDevSerialNumber = characteristic.getStringValue(0);
                Log.d("Grad Debug", "Serial Number = " + mDevSerialNumber );
            }else if(uuid.toString().equals(Profile.UUID_BATTERY_LEVEL_READ.toString())) {
                // The level is the first byte of the first character: a raw value of 85 decodes to
                // "U" and gives 85. A negative byte is clamped to 0 by getDeviceBatteryLevel.
                String temp = characteristic.getStringValue(0).substring(0,1);
                mDevBatteryLevel = temp.getBytes()[0];
                Log.d("Grad Debug", "Battery Level = " + mDevBatteryLevel + "%" );
            }
            onSuccess(characteristic);
        } else {
            onFail(status, "onCharacteristicRead fail");
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        Log.d("Grad Debug", "---------------------- onCharacteristicWrite");
        if (status == BluetoothGatt.GATT_SUCCESS) {
            mWriteCharacteristicFlag = true;
            onSuccess(characteristic);
        } else {
            Log.d("Grad Debug", "onCharacteristicWrite() Failed." );
            onFail(status, "onCharacteristicWrite fail");
        }

    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        super.onReadRemoteRssi(gatt, rssi, status);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            onSuccess(rssi);
            curr_rssi = rssi;
        } else {
            onFail(status, "onCharacteristicRead fail");
        }
    }
    /**
     * Marks the link down and disconnects the client whose discovery did not answer; the final
     * STATE_DISCONNECTED callback then does the cleanup.
     */
    Runnable runConnTimeout = new Runnable() {
        @Override
        public void run() {
            isConnected = false;
            // Null once a disconnect callback has run, so a late timeout then does nothing.
            if(connectingGatt != null) {
                BluetoothDevice device = connectingGatt.getDevice();
                Log.d("Grad Debug", "@@@@@@@@@@@@@@ BLE DisConnected: " + device.getName() + "," + device.getAddress() );
                connectingGatt.disconnect();
                BroadcastData("message", "BLE DisConnected");
            }
        }
    };
    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        //remove disconnect timeout
        mHandler.removeCallbacks(runConnTimeout);
        Log.e(TAG, "onServicesDiscovered - " + gatt.toString() + ", Status=" + status);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // The only place gatt is set for use; the request methods depend on it.
            this.gatt = gatt;
            onSuccess(null);
            if (gatt != null){
                isGattRequest = true;
                Log.d("Grad Debug", "Dev UUID = " + device.getAddress());
                // The stored identifier is the device's address, taken from the device given to
                // connect().
                mDevUUID = device.getAddress().toString();
            }
        } else {
            onFail(status, "onServicesDiscovered fail");
            // Nothing can be used on this link, so it is dropped as the timeout would drop it.
            gatt.disconnect();
        }
    }
    /**
     * Starts a battery read; the level is stored later by onCharacteristicRead. Two failed starts
     * in a row set mBleDisable, and one successful start resets the count and clears it.
     */
    public void getDeviceBatteryLevelDo(){
        boolean bState = false;

        if(isGattRequest) {
            UUID            uuid         = Profile.UUID_BATTERY_LEVEL_READ;
            BluetoothGattService service  = gatt.getService(Profile.UUID_BATTERY_SERVICE);
            if (service == null) {
                Log.d("Grad Debug", "Battery service no found");
            }else{
                BluetoothGattCharacteristic c = service.getCharacteristic(uuid);
                if (c == null) {
                    Log.d("Grad Debug", "Battery level no found");
                } else {
                    bState = gatt.readCharacteristic(c);
                    Log.d("Grad Debug", "Battery level = " + bState);
                    if(bState == false){
                        mDevGattTimeout++;
                        if(mDevGattTimeout >= 2){
                            mBleDisable = true;
                        }
                    }else{
                        mDevGattTimeout = 0;
                        mBleDisable = false;
                    }
                }
            }
        }
    }

    /**
     * Starts a read whose value onCharacteristicRead stores; a false return is only logged.
     */
    public void getDeviceManufactureNameDo(){
        if(isGattRequest) {
            UUID            uuid         = Profile.UUID_MANUFACTURE_NAME_READ;
            BluetoothGattService service  = gatt.getService(Profile.UUID_DEVICE_INFO);
            if (service == null) {
                Log.d("Grad Debug", "BATTERY SERVICES NO FOUND");
            } else {
                BluetoothGattCharacteristic c = service.getCharacteristic(uuid);
                if (c == null) {
                    Log.d("Grad Debug", "DEVICE INFO NO FOUND");
                } else {
                    boolean bState = gatt.readCharacteristic(c);
                    Log.d("Grad Debug", "Manufacture Name = " + bState);
                }
            }
        }
    }

    /**
     * Starts a read whose value onCharacteristicRead stores; a false return is only logged.
     */
    public void getDeviceSerialNumberDo(){
        if(isGattRequest) {
            UUID            uuid         = Profile.UUID_SERIAL_NUMBER_READ;
            BluetoothGattService service  = gatt.getService(Profile.UUID_DEVICE_INFO);
            if (service == null) {
                Log.d("Grad Debug", "Device info no found");
            } else {
                BluetoothGattCharacteristic c = service.getCharacteristic(uuid);
                if (c == null) {
                    Log.d("Grad Debug", "Serial number no found");
                } else {
                    boolean bState = gatt.readCharacteristic(c);
                    Log.d("Grad Debug", "Serial number = " + bState);
                }
            }
        }

    }

    /**
     * Starts a read whose value onCharacteristicRead stores; a false return is only logged.
     */
    public void getDeviceModelNumberDo(){
        if(isGattRequest) {
            UUID            uuid         = Profile.UUID_MODEL_NUMBER_READ;
            BluetoothGattService service  = gatt.getService(Profile.UUID_DEVICE_INFO);
            if (service == null) {
                Log.d("Grad Debug", "Device info service no found");
            } else {
                BluetoothGattCharacteristic c = service.getCharacteristic(uuid);
                if (c == null) {
                    Log.d("Grad Debug", "Model number no found");
                } else {
                    boolean bState = gatt.readCharacteristic(c);
                    Log.d("Grad Debug", "Model number = " + bState);
                }
            }
        }
    }

    /**
     * Starts a read whose value onCharacteristicRead stores; a false return is only logged.
     */
    public void getSoftwareVersionDo(){
        if(isGattRequest) {
            UUID           uuid    = Profile.UUID_SOFTWARE_VERSION_READ;
            BluetoothGattService service  = gatt.getService(Profile.UUID_DEVICE_INFO);
            if (service == null) {
                Log.d("Grad Debug", "Device info service no found");
            } else {
                BluetoothGattCharacteristic c = service.getCharacteristic(uuid);
                if (c == null) {
                    Log.d("Grad Debug", "Software version no found");
                } else {
                    boolean bState = gatt.readCharacteristic(c);
                    Log.d("Grad Debug", "Software version = " + bState);
                }
            }
        }
    }

    /**
     * Clamps the cached level to 0 to 100 and writes the clamped value back, so a stored 120
     * becomes 100.
     */
    public int getDeviceBatteryLevel(){
        if(mDevBatteryLevel > 100){
            mDevBatteryLevel = 100;
        }
        if(mDevBatteryLevel < 0){
            mDevBatteryLevel = 0;
        }
        return mDevBatteryLevel;
    }
    public String getDeviceUUID(){
        return mDevUUID;
    }

    public String getDeviceManufactureName(){
        return mDevManufactureName;
    }

    /**
     * Returns the first 16 characters, or "---" when fewer are cached, which includes before any
     * read because the field starts empty.
     */
    public String getDeviceSerialNumber(){
        if(mDevSerialNumber.length() >= 16) {
            return mDevSerialNumber.substring(0, 16);
        }else{
            return "---";
        }
    }
    public String getDeviceModelNumber(){
        return mDevModelNumber;
    }

    public String getSoftwareVersion(){
        return mDevSoftwareVersion;
    }
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        if (notifyListeners.containsKey(characteristic.getUuid())) {
            notifyListeners.get(characteristic.getUuid()).onNotify(characteristic.getValue());
        }
    }

    /**
     * The callback is cleared before it is invoked, so the callback can start a new request, as
     * writeAndRead does, without its new callback being erased.
     */
    private void onSuccess(Object data) {
        if (currentCallback != null) {
            ActionCallback temp = currentCallback;
            currentCallback = null;
            temp.onSuccess(data);
        }
    }

    /**
     * Cleared before invoking for the same reason as onSuccess.
     */
    private void onFail(int errorCode, String msg) {
        if (currentCallback != null) {
            ActionCallback temp = currentCallback;
            currentCallback = null;
            temp.onFail(errorCode, msg);
        }
    }

    /**
     * Compares the device brand in lower case with "samsung".
     */
    private boolean checkIsSamsung() {
        String brand = Build.BRAND;
        Log.e("", " brand:" + brand);
        if (brand.toLowerCase().equals("samsung")) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Works only while gatt is set, which is between a successful discovery and the next
     * disconnect callback.
     */
    public void connectGatt(){
        if (null != gatt) {
            gatt.connect();
        } else {
            Log.e("ble", "the bluetoothDevice is null, please reset the bluetoothDevice");
        }
    }
    /**
     * Sends a local broadcast with the single string extra Key set to Data; the connection code
     * sends "BLE Connected" or "BLE DisConnected" under "message".
     */
    private void BroadcastData(String Key, String Data) {
        Log.d("BroadcastData", Key + "   " + Data);

        Intent intent = new Intent();
        intent.setAction("BRYTON_BLE");
        intent.putExtra(Key, Data);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Returns the last stored value, 0 before any reading. The read started here updates it later
     * and also consumes any pending request callback.
     */
    public int getRssi()
    {
        if (gatt != null)
            gatt.readRemoteRssi();

        return curr_rssi;
    }
}
