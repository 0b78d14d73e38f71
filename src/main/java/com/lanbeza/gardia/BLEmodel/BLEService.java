/*
 * Bound Android service that owns a shared static BluetoothIO link to one BLE device and relays
 * its notifications to the app as local broadcasts. Clients bind through LocalBinder, call
 * connect, then setDataListener to subscribe to UUID_DATA_WRITE; each notification reaches
 * onNotify, is hex-encoded and broadcast under the key "message". The connected and connectDo
 * flags stop connect from starting a second attempt while one is pending or the link is up.
 * Command methods build short byte frames, most ending in a sum byte, and write them to
 * UUID_DATA_READ; the getters and ...Do methods forward to io.
 */
package com.lanbeza.gardia.BLEmodel;

import android.app.IntentService;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class BLEService extends IntentService implements NotifyListener {
    boolean isQuit = false;
    /**
     * Static, so every BLEService instance and any code reading BLEService.io share one link
     * object; the constructor replaces it on each instantiation.
     */
    public static BluetoothIO io;
    /**
     * Set only by connect's success callback; cleared by the timeout check in connect, by
     * disconnect and by each DFU command, which lets the next connect call start a fresh attempt.
     */
    boolean connected = false;
    /**
     * True while an io.connect attempt is pending; cleared by either callback or the timeout
     * check, and left untouched by disconnect.
     */
    boolean connectDo = false;
    public String sendedmsg = "";
    private final IBinder mBinder = new BLEService.LocalBinder();
    private Handler mHandler = new Handler();

    public BLEService() {
        super("BLEService");
        io = new BluetoothIO();
    }

    public class LocalBinder extends Binder {
        public BLEService getService() {
            return BLEService.this;
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            throw new UnsupportedOperationException("Not yet implemented");
        }
    }

    public void connect(BluetoothDevice device) {
        // A timed-out attempt would otherwise leave connectDo stuck at true and block every later
        // connect, so both flags are reset before the check below.
        if (io.getBleConnectingTimeout()) {
            Log.d("Grad Debug", "@@@@@@@@@@@@@@@@@@@@@@@@ BLEService connect is timeout");
            connectDo = false;
            connected = false;
        }

        Log.d("Grad Debug", "@@@@@@@@@@@@@@@@@@@@@@@@ BLEService connect() " + connected + "," + connectDo);
        // Starts an attempt only when neither connected nor pending; any other call just logs.
        if (!connected && !connectDo) {
            Log.d("Grad Debug", "2.@@@@@@@@@@@@@@@@@@@@@@@@ BLEService connect() " + connected + "," + connectDo);
            connectDo = true;
            io.connect(this, new ActionCallback() {
                @Override
                public void onSuccess(Object object) {
                    String addr = io.getDevice().getAddress();
                    Log.d("Grad Debug", "@@@@@@@@@@@@@@@@@@@@@@@@ connect() Name: " + io.getDevice().getName() + ",Mac: " + addr);
                    connected = true;
                    connectDo = false;
                }

                @Override
                public void onFail(int errorCode, String msg) {
                    // Failure is broadcast to receivers and clears only connectDo, so the next
                    // connect call may retry; connected is left as it was.
                    BroadcastData("message", "BLE Connect Fail");
                    Log.d("Grad Debug", "@@@@@@@@@@@@@@@@@@@@@@@@ Connect onFail");
                    connectDo = false;
                }
            }, device, mHandler);
        }
    }

    public void setDataListener(){
        // Sleeps 2000 ms on a new thread, then registers this service only if connected is already
        // true; otherwise nothing is registered and nothing retries.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                    if (connected) {
                        if (io.notifyListenersRead()) {
                            io.notifyListenersClean();
                        }
                        io.setNotifyListener(Profile.UUID_DATA_WRITE, BLEService.this);
                    }
                } catch (Exception e) {
                    // Any failure here, including an interrupted sleep, is broadcast as text under
                    // the same "message" key used for notification data.
                    Log.d("Grad Debug", "------------------ BroadcastData() Msg = " + e.toString());
                    BroadcastData("message", e.toString());
                }
            }
        }).start();
    }

    public void deviceReflash(){
        io.deviceReflash();
    }

    public void disconnect(){
        Log.d("Grad Debug", "@@@@@@@@@@@@2 disconnect()");
        // The loop body runs exactly once. connected is cleared on both branches but connectDo is
        // not, so a pending attempt still blocks connect.
        for (int i = 0; i < 1; i++) {
            if(BLEService.io != null && BLEService.io.getDevice() != null) {
                String addr = BLEService.io.getDevice().getAddress();
                Log.d("Grad Debug", "--------------------- disconnect() Name: " + BLEService.io.getDevice().getName() + ",Mac: " + addr);
                connected = false;
                BLEService.io.disconnect();
            }
            else {
                Log.d("Grad Debug", "----------------- disconnect() io.getDevice() is null");
                connected = false;
            }
        }
    }

    public boolean getConnectState(){
        // Reads BluetoothIO's own isConnected field, which is separate from this service's
        // connected flag.
        return BLEService.io.isConnected;
    }

    /**
     * Writes two lowercase hex digits per byte; %02x formats a negative byte as its unsigned
     * value, e.g. {0x01, (byte) 0xA0} gives "01a0". An empty array yields "".
     */
    public static String byteArrayToHex(byte[] a) {
        StringBuilder sb = new StringBuilder(a.length * 2);
        for(byte b: a)
            sb.append(String.format("%02x", b));
        return sb.toString();
    }

    @Override
    public void onNotify(byte[] data) {
        String msg = null;

        if (data.length > 0) {
            msg = byteArrayToHex(data);
            Log.d("Grad Debug", "------------------ onNotify() Msg = " + msg);
            BroadcastData("message", msg);
        }
    }

    public void getDeviceBatteryLevelDo(){
        io.getDeviceBatteryLevelDo();
    }

    public void getDeviceManufactureNameDo(){
        io.getDeviceManufactureNameDo();
    }

    public void getDeviceSerialNumberDo(){
        io.getDeviceSerialNumberDo();
    }

    public void getDeviceModelNumberDo(){
        io.getDeviceModelNumberDo();
    }

    public void getSoftwareVersionDo(){
        io.getSoftwareVersionDo();
    }

    public int getDeviceBatteryLevel(){
       return io.getDeviceBatteryLevel();
    }

    public String getDeviceUUID(){
        return io.getDeviceUUID();
    }

    public String getDeviceManufactureName(){
        return io.getDeviceManufactureName();
    }

    public String getDeviceSerialNumber(){
        return io.getDeviceSerialNumber();
    }

    public String getDeviceModelNumber(){
        return io.getDeviceModelNumber();
    }

    public String getSoftwareVersion(){
        return io.getSoftwareVersion();
    }

    public boolean getBleDisableStatus() { return io.getBleDisableStatus(); }

    @Override
    public IBinder onBind(Intent intent){
        return mBinder;
    }

    /**
     * Returning true asks Android to call onRebind when new clients bind after all have unbound.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        Log.d("Tag", "onUnbind");
        return true;
    }

    @Override
    public void onDestroy() {
        isQuit = true;
        super.onDestroy();
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers in this app process registered for
     * this action string get it; every call in this class passes the key "message".
     */
    public void BroadcastData(String key, String data){
        Intent intent = new Intent();
        intent.setAction("BRYTON_BLE");
        intent.putExtra(key, data);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    public int curr_Rssi(){
        return io.getRssi();
    }

    /**
     * d is milliseconds since the epoch, formatted in GMT, e.g. format "yyyy-MM-dd" with d = 0
     * gives "1970-01-01". A bad pattern or a null d is caught and yields "".
     */
    public String convUNIXtime(String format, Long d){
        String convTime ="";
        try {
            SimpleDateFormat sdfAmerica = new SimpleDateFormat(format);
            sdfAmerica.setTimeZone(TimeZone.getTimeZone("GMT"));

            Date date = new Date(d);

            convTime = sdfAmerica.format(date);
        }catch(Exception e)
        {
            e.printStackTrace();
        }

        return convTime;
    }

    /**
     * Parses in the device's default time zone, unlike convUNIXtime's GMT, and returns epoch
     * milliseconds, or -1 when the pattern or text cannot be parsed.
     */
    public long getSysTime(String format, String sTime){
        Date date = null;
        SimpleDateFormat dataFormat;
        try {
            dataFormat = new SimpleDateFormat(format);
            date = dataFormat.parse(sTime);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        return date.getTime();
    }

    /**
     * Five-byte frame: 0xA0, a pair chosen by light, a fourth byte, then the sum byte. For light 1
     * to 6 the fourth byte equals the sum of the first three, e.g. A0+02+01 = A3; light 4 sends
     * 0x05 and light 5 sends 0x04. Any other value leaves every byte zero, so five zero bytes are
     * sent.
     */
    public void lightCtrl(int light){
        byte[] bData = new byte[5];
        int chcksum = 0;

        Log.d("Grad Debug", "@@@@@@@@@@@@@@@@@@@@> lightCtrl = " + light);

        switch(light){
            case 0x01:
                bData[0] = (byte) 0xA0;
                bData[1] = (byte) 0x02;
                bData[2] = (byte) 0x01;
                bData[3] = (byte) 0xA3;
                break;
            case 0x02:
                bData[0] = (byte) 0xA0;
                bData[1] = (byte) 0x02;
                bData[2] = (byte) 0x02;
                bData[3] = (byte) 0xA4;
                break;
            case 0x03:
                bData[0] = (byte) 0xA0;
                bData[1] = (byte) 0x02;
                bData[2] = (byte) 0x03;
                bData[3] = (byte) 0xA5;
                break;
            case 0x04:
                bData[0] = (byte) 0xA0;
                bData[1] = (byte) 0x02;
                bData[2] = (byte) 0x05;
                bData[3] = (byte) 0xA7;
                break;
            case 0x05:
                bData[0] = (byte) 0xA0;
                bData[1] = (byte) 0x02;
                bData[2] = (byte) 0x04;
                bData[3] = (byte) 0xA6;
                break;
            case 0x06:
                bData[0] = (byte) 0xA0;
                bData[1] = (byte) 0x02;
                bData[2] = (byte) 0x06;
                bData[3] = (byte) 0xA8;
                break;
            case 0x07:
                bData[0] = (byte) 0xA0;
                bData[1] = (byte) 0x01;
                bData[2] = (byte) 0x01;
                bData[3] = (byte) 0x01;
                break;
            case 0x08:
                bData[0] = (byte) 0xA0;
                bData[1] = (byte) 0x01;
                bData[2] = (byte) 0x01;
                bData[3] = (byte) 0x02;
                break;
        }

        // last byte is the unsigned sum of the first four
        for (int i = 0; i < (bData.length -1); i++) {
            // For light 1: 160 + 2 + 1 + 163 = 326, and 326 & 0xFF = 0x46.
            chcksum = Byte.toUnsignedInt(bData[i]) + chcksum;
        }
        bData[4] = (byte) (chcksum & 0xFF);

        io.writeCharacteristic(Profile.UUID_DATA_READ, bData, null);
    }

    public void clearWriteCharacteristicStatus(){
        io.clearWriteCharacteristicStatus();
    }

    public boolean getWriteCharacteristicStatus(){
        return io.getWriteCharacteristicStatus();
    }

    /**
     * Fixed frame A0 00 11 B1 plus a sum byte; bData[4] is still zero when the loop adds it in.
     */
    public void deviceReset(){
        byte[] bData = new byte[5];
        int cnt = 0;

        bData[0] = (byte) 0xA0;
        bData[1] = (byte) 0x00;
        bData[2] = (byte) 0x11;
        bData[3] = (byte) 0xB1;

        // Bytes add as signed values (0xA0 is -96), but the cast keeps only the low 8 bits, which
        // equal the unsigned sum's: -96 + 0 + 17 - 79 = -158, and (byte) -158 = 0x62 = (160 + 17 +
        // 177) & 0xFF.
        for (byte byteChar : bData) {
            cnt += byteChar;
        }
        bData[4] = (byte) cnt;

        io.writeCharacteristic(Profile.UUID_DATA_READ, bData, null);
    }

    /**
     * Clears connected before writing, which lets the next connect call start a new attempt; this
     * method does not call io.disconnect. Frame is A0 00 11 cmd sub sum, with cmd and sub cut to
     * their low 8 bits; e.g. cmd 1, sub 0 gives 160 + 17 + 1 = 178 = 0xB2.
     */
    public void sendDfuCommand(int dfuCmd, int dfuSubCmd){
        byte[] bData = new byte[6];
        int cnt = 0;

        //disconnected bluetooth
        connected = false;

        bData[0] = (byte) 0xA0;
        bData[1] = (byte) 0x00;
        bData[2] = (byte) 0x11;
        bData[3] = (byte) dfuCmd;
        bData[4] = (byte) dfuSubCmd;

        for (int i = 0; i <= 4; i++) {
            cnt += bData[i];
        }
        bData[5] = (byte) cnt;

        io.writeCharacteristic(Profile.UUID_DATA_READ, bData, null);
    }

    /**
     * Same frame as sendDfuCommand but with 0x14 as the third byte, which shifts the sum: cmd 1,
     * sub 0 gives 160 + 20 + 1 = 181 = 0xB5.
     */
    public void sendDfuDualCommand(int dfuCmd, int dfuSubCmd){
        byte[] bData = new byte[6];
        int cnt = 0;

        //disconnected bluetooth
        connected = false;

        bData[0] = (byte) 0xA0;
        bData[1] = (byte) 0x00;
        bData[2] = (byte) 0x14;
        bData[3] = (byte) dfuCmd;
        bData[4] = (byte) dfuSubCmd;

        for (int i = 0; i <= 4; i++) {
            cnt += bData[i];
        }
        bData[5] = (byte) cnt;

        io.writeCharacteristic(Profile.UUID_DATA_READ, bData, null);
    }

    public void sendDfuRadarDoCommand(int dfuCmd, int dfuSubCmd){
        byte[] bData = new byte[6];
        int cnt = 0;

        //disconnected bluetooth
        connected = false;

        bData[0] = (byte) 0xA0;
        bData[1] = (byte) 0x00;
        bData[2] = (byte) 0x13;
        bData[3] = (byte) dfuCmd;
        bData[4] = (byte) dfuSubCmd;

        for (int i = 0; i <= 4; i++) {
            cnt += bData[i];
        }
        bData[5] = (byte) cnt;

        io.writeCharacteristic(Profile.UUID_DATA_READ, bData, null);
    }

    //Write
    public void radarDataWriteInfo(int freq, int freq_timestamp){
        // Ten bytes: header A0 00 12 and its sum 0xB2 (160 + 18), then freq as two big-endian
        // bytes and freq_timestamp as four, e.g. freq 0x1234 gives 12 34. Bits of freq above the
        // low 16 are dropped, and connected is left alone.
        byte[] bData = new byte[10];
        int cnt = 0;

        bData[0] = (byte) 0xA0;
        bData[1] = (byte) 0x00;
        bData[2] = (byte) 0x12;
        for (int i = 0; i < 3; i++) {
            cnt += Byte.toUnsignedInt(bData[i]);
        }
        bData[3] = (byte) (cnt & 0xFF);

        bData[4] = (byte) (freq >> 8);
        bData[5] = (byte) (freq & 0xFF);

        bData[6] = (byte) ((freq_timestamp >> 24) & 0xFF);
        bData[7] = (byte) ((freq_timestamp >> 16) & 0xFF);
        bData[8] = (byte) ((freq_timestamp >> 8) & 0xFF);
        bData[9] = (byte) ((freq_timestamp >> 0) & 0xFF);

        io.writeCharacteristic(Profile.UUID_DATA_READ, bData, null);
    }

    /**
     * Twenty-byte frame with no checksum: cmd as two big-endian bytes, then len bytes of data, the
     * rest zero; all 20 bytes are written whatever len is. len must be at most 18 and at most
     * data.length, or the copy throws ArrayIndexOutOfBoundsException.
     */
    public void radarDataWrite(int cmd, byte[] data, int len){
        byte[] bData = new byte[20];

        bData[0] = (byte) (cmd >> 8);
        bData[1] = (byte) (cmd & 0xFF);

        for (int i = 0; i < len; i++) {
            bData[i+2] = data[i];
        }

        io.writeCharacteristic(Profile.UUID_DATA_READ, bData, null);
    }
}
