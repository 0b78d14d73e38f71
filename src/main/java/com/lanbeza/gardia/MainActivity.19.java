package com.lanbeza.gardia;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.ParcelUuid;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lanbeza.gardia.BLEmodel.BLEService;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

// This file shows one section of the MainActivity class. This section covers saved device
// list handling, BLE scan start and stop, config and firmware file access, radar firmware
// transfer, and a receiver for Bluetooth adapter state changes.
// Members declared elsewhere in the class that this section uses:
//   private ScanCallback leScanCallback
//   private boolean jeffPermissionCheck()
//   public boolean jeffEnableBT()
//   private void saveCfg()
//   private void bleNoDevicePage()
public class MainActivity extends AppCompatActivity implements View.OnTouchListener {
    private ArrayList<String[]> mSaveDevLists;
    private ProgressBar mBleScanPB;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeScanner mBleScanner;
    private BLEService mBleService;

    private CarDataPackage mCarDataPackage = new CarDataPackage();

    private void dumpCarDataPackage(){
        Log.d("Grad Debug","[" +
                String.valueOf(mCarDataPackage.threadLevelTarget[0])  + "," +
                String.valueOf(mCarDataPackage.threadLevelTarget[1])  + "," +
                String.valueOf(mCarDataPackage.threadLevelTarget[2])  + "," +
                String.valueOf(mCarDataPackage.threadLevelTarget[3])  + "," +
                String.valueOf(mCarDataPackage.threadLevelTarget[4])  + "," +
                String.valueOf(mCarDataPackage.threadLevelTarget[5])  + "," +
                String.valueOf(mCarDataPackage.threadLevelTarget[6])  + "," +
                String.valueOf(mCarDataPackage.threadLevelTarget[7])  +
                "][" +
                String.valueOf(mCarDataPackage.threadSideTarget[0])  + "," +
                String.valueOf(mCarDataPackage.threadSideTarget[1])  + "," +
                String.valueOf(mCarDataPackage.threadSideTarget[2])  + "," +
                String.valueOf(mCarDataPackage.threadSideTarget[3])  + "," +
                String.valueOf(mCarDataPackage.threadSideTarget[4])  + "," +
                String.valueOf(mCarDataPackage.threadSideTarget[5])  + "," +
                String.valueOf(mCarDataPackage.threadSideTarget[6])  + "," +
                String.valueOf(mCarDataPackage.threadSideTarget[7])  +
                "][" +
                String.valueOf(mCarDataPackage.rangeTarget[0])  + "," +
                String.valueOf(mCarDataPackage.rangeTarget[1])  + "," +
                String.valueOf(mCarDataPackage.rangeTarget[2])  + "," +
                String.valueOf(mCarDataPackage.rangeTarget[3])  + "," +
                String.valueOf(mCarDataPackage.rangeTarget[4])  + "," +
                String.valueOf(mCarDataPackage.rangeTarget[5])  + "," +
                String.valueOf(mCarDataPackage.rangeTarget[6])  + "," +
                String.valueOf(mCarDataPackage.rangeTarget[7])  +
                "][" +
                String.valueOf(mCarDataPackage.speedTarget[0])  + "," +
                String.valueOf(mCarDataPackage.speedTarget[1])  + "," +
                String.valueOf(mCarDataPackage.speedTarget[2])  + "," +
                String.valueOf(mCarDataPackage.speedTarget[3])  + "," +
                String.valueOf(mCarDataPackage.speedTarget[4])  + "," +
                String.valueOf(mCarDataPackage.speedTarget[5])  + "," +
                String.valueOf(mCarDataPackage.speedTarget[6])  + "," +
                String.valueOf(mCarDataPackage.speedTarget[7])  +
                "]"
        );
    }

    /**
     * Eight slots per field; dumpCarDataPackage prints each field as one bracketed group of eight.
     */
    static class CarDataPackage {
        int     threadLevelTarget[] = new int[8];
        int     threadSideTarget[] = new int[8];
        int     rangeTarget[] = new int[8];
        int     speedTarget[] = new int[8];
        public CarDataPackage() {
            for (int i = 0; i < 8; i++) {
                threadLevelTarget[i] = 0;
                threadSideTarget[i] = 0;
                rangeTarget[i] = 0;
                speedTarget[i] = 0;
            }
        }
    }

    static class CarDataTempPackage {
        int     rangeTarget[] = new int[8];
        int     cycleMax[] = new int[8];
        int     cycleIndex[] = new int[8];
        public CarDataTempPackage() {
            for (int i = 0; i < 8; i++) {
                rangeTarget[i] = 0;
                cycleMax[i] = 0;
                cycleIndex[i] = 0;
            }
        }
    }

    private void myDevicesListAdd (String address, String name, String sig, String stat) {
        Log.d("Grad Debug","myDevicesListAdd() size = " + String.valueOf(mSaveDevLists.size()));
        // Entries are keyed by address: an empty address is ignored, and an existing address is
        // neither updated nor saved again.
        if (address.isEmpty() == true) return;

        boolean need_add = true;
        for(int i=0; i<mSaveDevLists.size(); i++) {
            String[] tbuff = mSaveDevLists.get(i);
            Log.d("Grad Debug","myDevicesListAdd() " + address);
            if (tbuff[0].equals(address)) {
                need_add = false;
            }
        }

        if (need_add == true) {
            String[] tbuff = new String[4];
            tbuff[0] = address;
            tbuff[1] = name;
            tbuff[2] = sig;
            // Field 3 is the part of the name before the first "-": "ABC-12" gives "ABC", and a
            // name without "-" is kept whole.
            tbuff[3] = name.split("-",0)[0];
            Log.d("Grad Debug","myDevicesListAdd() ------");
            mSaveDevLists.add(tbuff);
            saveCfg();
        }
    }
    /**
     * Replaces the entry at index 0, whatever its address, and appends the new one at the end. The
     * list size stays the same, or grows from 0 to 1, and duplicates are not checked.
     */
    private void myDevicesListUpdate (String address, String name, String sig, String stat) {
        String[] tbuff = new String[4];
        tbuff[0] = address;
        tbuff[1] = name;
        tbuff[2] = sig;
        tbuff[3] = name.split("-",0)[0];
        if (mSaveDevLists.size() > 0) {
            mSaveDevLists.remove(0);
        }
        mSaveDevLists.add(tbuff);
        saveCfg();
    }

    /**
     * Removes only the first matching entry and does not call saveCfg, so the removal persists
     * only with the next save.
     */
    private void myDevicesListDel (String address) {
        int del_idx = -1;
        for(int i=0; i<mSaveDevLists.size(); i++) {
            String[] tbuff = mSaveDevLists.get(i);
            if (tbuff[0].equals(address)) {
                del_idx = i;
                break;
            }
        }
        if (del_idx != -1) {
            mSaveDevLists.remove(del_idx);
        }
    }

    private boolean mBleScanning = false;
    private boolean mBleDevConnected = false;
    private boolean mBleScanHasDev = false;
    private boolean mBleSystemOff = false;
    private boolean mBleDevConnectTickEnable = false;
    private boolean mScaningDo = false;
    private void scanLeDevice(final boolean enable) {
        Log.d("Grad Debug","scanLeDevice() .................... " + enable);
        if (enable) {
            if (!mBleScanning) {
                startScanning(0);
            }
            // Set at once, ahead of the asynchronous start, so a repeated enable does not queue a
            // second start.
            mBleScanning = true;
        } else {
            stopScanning();
            // The no-device page is shown only when a scan was running and found nothing.
            if ((mBleScanning == true) && !mBleScanHasDev && mBleScanPB != null) {
                mBleScanPB.setVisibility(View.GONE);
                bleNoDevicePage();
            }
            mBleDevConnectTickEnable = false;
            mBleScanning = false;
            mBleScanner.stopScan(leScanCallback);
        }
    }

    private int mBleScanType = 0;
    private int mBleTempDataIdx = 0;
    @SuppressLint("MissingPermission")
    public void startScanning(int stype) {
        mBleScanType = stype;
        // mBleScanType is a field read when the task runs, so a later call made before then
        // changes the filter of this one too.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Log.d("Grad Debug","startScanning()");
                // Type 0 matches only devices advertising this 16-bit service UUID on the
                // Bluetooth base UUID; any other type uses an empty filter that matches every
                // device.
                ParcelUuid parcelUUID = ParcelUuid.fromString("00001816-0000-1000-8000-00805F9B34FB");
                List<ScanFilter> filterList = new ArrayList<>();
                ScanFilter scanFilter;
                if (mBleScanType == 0) {
                    scanFilter = new ScanFilter.Builder().setServiceUuid(parcelUUID).build();
                    // Set before the permission and adapter checks, so the adapter-on handler
                    // restarts a scan even if this one never started.
                    mScaningDo = true;
                } else {
                    scanFilter = new ScanFilter.Builder().build();
                    mScaningDo = true;
                }
                filterList.add(scanFilter);
                ScanSettings settings = new ScanSettings.Builder().build();
                if (jeffPermissionCheck() == false) {
                    // Undoes the mBleScanning = true that scanLeDevice set before this task ran.
                    mBleScanning = false;
                    return ;
                }

                if (jeffEnableBT() == false) {
                    return ;
                }

                Log.d("Grad Debug","Start Scanning...");

                // Only a fresh type 0 scan clears the found-device state.
                if (mBleScanType == 0){
                    mBleTempDataIdx = 0;
                    mBleScanHasDev = false;
                }
                if (mBleScanner == null) {
                    mBleScanner = mBluetoothAdapter.getBluetoothLeScanner();
                }
                mBleScanner.startScan(filterList, settings, leScanCallback);
            }
        });
    }

    private boolean isLocationPermissionGranted() {
        return ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void requestLocationPermission() {
        String[] permissions = { Manifest.permission.ACCESS_FINE_LOCATION };
        // The request is made only when no rationale is due; request code 1 identifies the result
        // in the permission callback.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(this, permissions, 1);
        }
    }

    @SuppressLint("MissingPermission")
    public void stopScanning() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Without BLUETOOTH_SCAN, mScaningDo stays true, so a later adapter-on event still
                // restarts scanning.
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED){
                    return ;
                }
                Log.d("Grad Debug","Stop Scanning...");
                mScaningDo = false;
                mBleScanner.stopScan(leScanCallback);
            }
        });
    }

    class BleReceiver2 extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            intent.getStringExtra("message");
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // process BLE
                int       state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                Log.d("Grad Debug", "@@@@ BluetoothAdapter = " + state);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        mBleDevConnected = false;
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        mBleSystemOff = false;
                        break;
                    case BluetoothAdapter.STATE_ON:
                        // restart a scan that was running when the adapter went down
                        if (mScaningDo) {
                            Log.d("Grad Debug", "Restart Scaning...");
                            // AsyncTask.execute runs tasks one at a time in submission order, so
                            // this stop always runs before the start below.
                            stopScanning();
                            try {
                                // Blocks the receiving thread for 2 s between the stop and the
                                // restart.
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            startScanning(1);
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        mBleSystemOff = true;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private boolean mRunSimMode = false;
    private double mRangeUnit = 0;
    private int mRangeMax = 63;
    private int mRunMode = 0;

    private boolean writeCfgFile(String data) {
        new File(this.getApplicationContext().getFilesDir(), "config.cfg").exists();

        Context cont = this.getApplicationContext();

        try{
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(cont.openFileOutput("config.cfg", Context.MODE_PRIVATE));
            outputStreamWriter.write(data);
            outputStreamWriter.close();
        }
        catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
        // Returns true even when the write failed. MODE_PRIVATE replaces any previous file
        // content.
        return true;
    }

    private String readCfgile() {
        String ret = "";
        Context cont = this.getApplicationContext();
        try {
            InputStream inputStream = cont.openFileInput("config.cfg");
            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();
                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    // Each line is prefixed with a newline, so "a" and "b" read back as "\na\nb".
                    // A missing file gives "".
                    stringBuilder.append("\n").append(receiveString);
                }
                inputStream.close();
                ret = stringBuilder.toString();

                // These fixed values are applied whenever the file opens, whatever it contains;
                // mRangeMax is not changed here.
                mRunMode = 0;
                mRangeUnit = 3.14285;
                mRunSimMode = false;
                Log.d("Grad Debug", "Read Cfg File: " + String.valueOf(mRunMode) + "," + String.valueOf(mRangeMax) + "," + String.valueOf(mRangeUnit));
            }
        }
        catch (FileNotFoundException e) {
            Log.e("login activity", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("login activity", "Can not read file: " + e.toString());
        }

        return ret;
    }

    private boolean readDfuRadarFile() {
        String fname = getFilesDir() + "/radar.bin";
        if ( !(new File( fname ).exists() )) {
            Log.d("Grad Debug", "Radar file no exist.");
            return false;
        }

        byte[] buffer = new byte[18];
        int read;
        try {
            FileInputStream fis = new FileInputStream(fname);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            int len = 0;
            while ((read = fis.read(buffer, 0, buffer.length)) != -1) {
                output.write(buffer, 0, read);
                len += read;
            }
            // An empty file leaves the previous data and length in place. The method still returns
            // true, and the checksum is recomputed over that previous data.
            if ( len > 0 ) {
                mRadarFwData = output.toByteArray();
                mRadarFwDataLen = len;
            }
            Log.d("Grad Debug", "Radar Fw file size = " + String.valueOf(mRadarFwDataLen));
            fis.close();
        } catch (java.io.IOException e) {
            Log.d("Grad Debug", e.getMessage());
            // An IOException becomes an unchecked exception, so the caller gets no false return
            // for a read failure.
            throw new RuntimeException("Error opening file " + fname + " [2]");
        }

        mRadarFwDataChecksum = getRadarFwDataChecksum();
        return true;
    }

    private boolean readRadarFile() {
        String fname = getFilesDir() + "/radar_fw_20220801.bin";

        Log.d("Grad Debug", " getCacheDir = " + getCacheDir().getPath().toString());
        Log.d("Grad Debug", "getAbsolutePath getCacheDir = " + getCacheDir().getAbsolutePath().toString());
        Log.d("Grad Debug", " getFilesDir = " + getFilesDir().getPath().toString());
        Log.d("Grad Debug", "getAbsolutePath getFilesDir = " + getFilesDir().getAbsolutePath().toString());
        Log.d("Grad Debug", " getExternalStorageDirectory = " + Environment.getExternalStorageDirectory().getPath());
        Log.d("Grad Debug", " getExternalStorageDirectory = " + Environment.getExternalStorageDirectory());
        Log.d("Grad Debug", " getExternalStoragePublicDirectory = " + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));

        if ( !(new File( fname ).exists() )) {
            Log.d("Grad Debug", "Radar file no exist.");
            return false;
        }

        byte[] buffer = new byte[18];
        int read;
        try {
            FileInputStream fis = new FileInputStream(fname);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            int len = 0;
            while ((read = fis.read(buffer, 0, buffer.length)) != -1) {
                output.write(buffer, 0, read);
                len += read;
            }
            if ( len > 0 ) {
                mRadarFwData = output.toByteArray();
                mRadarFwDataLen = len;
            }
            Log.d("Grad Debug", "Radar Fw file size = " + String.valueOf(mRadarFwDataLen));
            fis.close();
        } catch (java.io.IOException e) {
            Log.d("Grad Debug", e.getMessage());
            throw new RuntimeException("Error opening file " + fname + " [2]");
        }

        mRadarFwDataChecksum = getRadarFwDataChecksum();
        return true;
    }

    private int getFwUpdateProgress2( int idx ) {
        // Returns 1 for idx below 1, else 2.
        return (idx >=  1) ? 2 : 1;
    }

    private int getPredictRangeTarget(int range) {
        return range;
    }

    private void ridingRaderImageSet(int level) {}

    /**
     * Initial capacity only; a successful file read replaces this array with one sized to the
     * file.
     */
    private byte[] mRadarFwData = new byte[102400];
    private int mRadarFwDataLen = 0;
    private int mRadarFwDataChecksum = 0;
    private int mRadarFwUpdateIndex = 0;
    /**
     * Sums bytes as unsigned 0..255 over the first mRadarFwDataLen bytes. Example: bytes 0xFF,
     * 0x01 give 256. The int sum stays exact for files up to about 8 MB.
     */
    private int getRadarFwDataChecksum() {
        int chk = 0;
        for(int i=0; i<mRadarFwDataLen; i++) {
            chk += Byte.toUnsignedInt( mRadarFwData[i] );
        }
        return chk;
    }

    /**
     * Requires offset + len to be within mRadarFwData and len to be at most buffer.length, else
     * ArrayIndexOutOfBoundsException. Bytes of buffer past len keep the previous packet's content.
     */
    private void getRadarFwData(int offset, int len, byte[] buffer) {
        for(int i = offset; i < offset + len; i++) {
            buffer[i - offset] = mRadarFwData[i];
        }
    }

    private void deviceReset() {
        if (mBleService == null) {  Log.d("Grad Debug", "mBleService is null"); return ; }
        mBleService.deviceReset();
    }

    private void radarFwUpdate() {
        int checksum = mRadarFwDataChecksum;
        byte[] data = new byte[18];

        if (mBleService == null) { Log.d("Grad Debug", "mBleService is null"); return ; }
        // Length and checksum go out before any data, followed by a 500 ms pause before the first
        // packet.
        mBleService.radarDataWriteInfo(mRadarFwDataLen, checksum);
        try { Thread.sleep(500);  } catch (InterruptedException e) { e.printStackTrace();  }

        mRadarFwUpdateIndex = 0;
        int pos = 0;
        int index = 0;
        int i = 0;
        int len = 18;
        // pos always advances by 18 while index advances by the real packet length; on the last,
        // shorter packet pos passes mRadarFwDataLen and ends the loop. Example: 40 bytes are sent
        // as packets 0, 1 and 2 with lengths 18, 18 and 4.
        while ( pos < mRadarFwDataLen) {
            if ( (mRadarFwDataLen - pos) > 18) {
                len = 18;
            } else {
                len = mRadarFwDataLen - pos;
            }
            getRadarFwData(index, len, data);
            mBleService.radarDataWrite(i, data, len);

            index += len;
            Log.d("Grad Debug", "[" + String.valueOf(i) + "] " + String.valueOf(index) + "/" + String.valueOf(mRadarFwDataLen) + "," + String.valueOf(len));
            if (i % 10 == 0) {
                Toast.makeText(getApplicationContext(), "Index = " + String.valueOf(i), Toast.LENGTH_SHORT).show();
            }

            // Up to 999 polls 1 ms apart before this packet counts as timed out; after a completed
            // write it waits another 30 ms before the next packet.
            int timeout = 1000;
            boolean isFail = false;
            while (true) {
                boolean is = mBleService.getWriteCharacteristicStatus();
                if (is) {
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    break;
                } else {
                    if (--timeout != 0) {
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        isFail = true;
                        Log.d("Grad Debug", "Ble Send Data is timeout");
                        break;
                    }
                }
            }
            // on timeout the same packet is sent again
            if (isFail) {
                // Together with the pos += 18 below, this leaves pos, index and i unchanged, so
                // the loop repeats the same packet.
                index -= len;
                pos -= 18;
            } else {
                i += 1;
                // Counts only acknowledged packets, so it reads as progress even while a packet is
                // being retried.
                mRadarFwUpdateIndex = i;
            }
            pos += 18;
        }
    }

}
