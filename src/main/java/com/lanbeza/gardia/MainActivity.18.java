package com.lanbeza.gardia;

import android.app.AlertDialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lanbeza.gardia.BLEmodel.BLEService;
import java.util.ArrayList;
import java.util.Random;

public class MainActivity extends AppCompatActivity implements View.OnTouchListener {
    private ImageView mRidingVoice = null;
    private ImageView mRidingLightSettinItemSelect1 = null;
    private ImageView mRidingLightSettinItemSelect2 = null;
    private ImageView mRidingLightSettinItemSelect3 = null;
    private ImageView mRidingLightSettinItemSelect4 = null;
    private ImageView mRidingLightSettinItemSelect5 = null;
    private ImageView mRidingLightSettinItemSelect6 = null;
    private ImageView mRidingLightSettinItemSamllSelect6 = null;


    private CarDataPackage mCarDataPackage = new CarDataPackage();

    /**
     * 63 is the largest value a 6-bit range field can hold (0x3f).
     */
    private int mRangeMax = 63;
    private int mLightingStatus = 0;
    private int mDevBatteryHours = 0; //時

    private boolean mBleDevConnected = false,mBleSystemOff = false;
    private int  mBleDevConnectTick = 500;
    BluetoothDevice mNowDevice;
    private boolean mRunSimMode = false;

    private AlertDialog mDia_chkLocation;
    /**
     * Modes 1..6 highlight exactly one item. Mode 6 uses its own drawables and also switches the
     * small indicator. Any other value leaves all images unchanged.
     */
    private void ridingLightSettingModeSet(int mode) {
        switch (mode) {
            case 1:
                mRidingLightSettinItemSelect1.setImageResource(R.drawable.riding_light_setting_type_select);
                mRidingLightSettinItemSelect2.setImageResource(R.drawable.riding_light_setting_type_no_select);
                mRidingLightSettinItemSelect3.setImageResource(R.drawable.riding_light_setting_type_no_select);
                mRidingLightSettinItemSelect4.setImageResource(R.drawable.riding_light_setting_type_no_select);
                mRidingLightSettinItemSelect5.setImageResource(R.drawable.riding_light_setting_type_no_select);
                mRidingLightSettinItemSelect6.setImageResource(R.drawable.riding_light_setting_type6_no_select);
                mRidingLightSettinItemSamllSelect6.setImageResource(R.drawable.lighting_61);
                break;
            case 2:
                mRidingLightSettinItemSelect1.setImageResource(R.drawable.riding_light_setting_type_no_select);
                mRidingLightSettinItemSelect2.setImageResource(R.drawable.riding_light_setting_type_select);
                mRidingLightSettinItemSelect3.setImageResource(R.drawable.riding_light_setting_type_no_select);
                mRidingLightSettinItemSelect4.setImageResource(R.drawable.riding_light_setting_type_no_select);
                mRidingLightSettinItemSelect5.setImageResource(R.drawable.riding_light_setting_type_no_select);
                mRidingLightSettinItemSelect6.setImageResource(R.drawable.riding_light_setting_type6_no_select);
                mRidingLightSettinItemSamllSelect6.setImageResource(R.drawable.lighting_61);
                break;
            case 3:
                mRidingLightSettinItemSelect1.setImageResource(R.drawable.riding_light_setting_type_no_select);
                mRidingLightSettinItemSelect2.setImageResource(R.drawable.riding_light_setting_type_no_select);
                mRidingLightSettinItemSelect3.setImageResource(R.drawable.riding_light_setting_type_select);
                mRidingLightSettinItemSelect4.setImageResource(R.drawable.riding_light_setting_type_no_select);
                mRidingLightSettinItemSelect5.setImageResource(R.drawable.riding_light_setting_type_no_select);
                mRidingLightSettinItemSelect6.setImageResource(R.drawable.riding_light_setting_type6_no_select);
                mRidingLightSettinItemSamllSelect6.setImageResource(R.drawable.lighting_61);
                break;
            case 4:
                mRidingLightSettinItemSelect1.setImageResource(R.drawable.riding_light_setting_type_no_select);
                mRidingLightSettinItemSelect2.setImageResource(R.drawable.riding_light_setting_type_no_select);
                mRidingLightSettinItemSelect3.setImageResource(R.drawable.riding_light_setting_type_no_select);
                mRidingLightSettinItemSelect4.setImageResource(R.drawable.riding_light_setting_type_select);
                mRidingLightSettinItemSelect5.setImageResource(R.drawable.riding_light_setting_type_no_select);
                mRidingLightSettinItemSelect6.setImageResource(R.drawable.riding_light_setting_type6_no_select);
                mRidingLightSettinItemSamllSelect6.setImageResource(R.drawable.lighting_61);
                break;
            case 5:
                mRidingLightSettinItemSelect1.setImageResource(R.drawable.riding_light_setting_type_no_select);
                mRidingLightSettinItemSelect2.setImageResource(R.drawable.riding_light_setting_type_no_select);
                mRidingLightSettinItemSelect3.setImageResource(R.drawable.riding_light_setting_type_no_select);
                mRidingLightSettinItemSelect4.setImageResource(R.drawable.riding_light_setting_type_no_select);
                mRidingLightSettinItemSelect5.setImageResource(R.drawable.riding_light_setting_type_select);
                mRidingLightSettinItemSelect6.setImageResource(R.drawable.riding_light_setting_type6_no_select);
                mRidingLightSettinItemSamllSelect6.setImageResource(R.drawable.lighting_61);
                break;
            case 6:
                mRidingLightSettinItemSelect1.setImageResource(R.drawable.riding_light_setting_type_no_select);
                mRidingLightSettinItemSelect2.setImageResource(R.drawable.riding_light_setting_type_no_select);
                mRidingLightSettinItemSelect3.setImageResource(R.drawable.riding_light_setting_type_no_select);
                mRidingLightSettinItemSelect4.setImageResource(R.drawable.riding_light_setting_type_no_select);
                mRidingLightSettinItemSelect5.setImageResource(R.drawable.riding_light_setting_type_no_select);
                mRidingLightSettinItemSelect6.setImageResource(R.drawable.riding_light_setting_type6_select);
                mRidingLightSettinItemSamllSelect6.setImageResource(R.drawable.lighting_62);
                break;
        }
    }
    /**
     * 0 shows off and 1 shows on. Other values leave the icon unchanged.
     */
    private void ridingVoiceModeSet(int on) {
        switch (on) {
            case 0:
                mRidingVoice.setImageResource(R.drawable.riding_voice_off);
                break;
            case 1:
                mRidingVoice.setImageResource(R.drawable.riding_voice_on);
                break;
        }
    }
    /**
     * num indexes mBleDeviceLists and must be in range. DFU state and the connected flag are reset
     * before each attempt, so results from an earlier device do not carry over.
     */
    private void bleDevConnect(int num) {
        mNowDevice = mBleDeviceLists.get(num);
        Log.d("Grad Debug", "Name = " + mNowDevice.getName() + ",Mac = " + mNowDevice.getAddress());
        if (mDfuObject != null) {
            mDfuObject.reset();
        }
        mBleDevConnected = false;
        mBleDevConnectTick = 500;
        // With the system flagged off, only the local state is reset and no connection is
        // attempted.
        if(!mBleSystemOff) {
            mBleService.connect(mNowDevice);

        }
    }
    /**
     * When the adapter is missing, the activity finishes and returns before binding the service or
     * creating the scanner. The location dialog is only created here, not shown.
     */
    private void checkBleFunc(boolean active) {
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, "Device no support bluetooth_le",
                    Toast.LENGTH_SHORT).show();
            finish();
        }
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService( Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "The Bluetooth function of the mobile phone has not been turned on",
                    Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mBleScanner = mBluetoothAdapter.getBluetoothLeScanner();


        mDia_chkLocation = new AlertDialog.Builder(this).setTitle("定位未開啟").setMessage("此APP需要定位功能以搭配藍牙.").setCancelable(false)
                .setPositiveButton("前往設定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    }
                })
                .setNegativeButton("關閉APP", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create();



        // The service is bound before scanning starts. Scanning begins only when active is true.
        doBindService();
        if(active)
            scanLeDevice(true);
    }
    private ArrayList<String[]> mBleScanData;
    private ArrayList<String[]> mSaveDevLists;
    private ArrayList<BluetoothDevice> mBleDeviceLists;
    /**
     * Returns true only when a new row {name, address, rssi} was appended to mBleScanData. Names
     * that are null or lack "GARDIA" (case-sensitive) are rejected, as are addresses already
     * listed in the scan results or the saved devices. It also returns false when mBleScanData is
     * not yet created.
     */
    private boolean checkAddScanDev(String dev_name,String dev_addr,int dev_rssi) {
        boolean chk1 = false, chk2 = false;
        if (dev_name != null) {
            if (mBleScanData == null) {
                return false;
            }
            if (dev_name.indexOf("GARDIA") >= 0) {
                for (int i = 0; i < mBleScanData.size(); i++) {
                    String[] data = mBleScanData.get(i);
                        Log.d("Grad Debug","1.Cmp["+i+"] "+  data[1]+","+dev_addr);
                        Log.d("Grad Debug","1.Data["+i+"] "+  data[0]+","+data[1]+","+data[2]);
                        if (data[1].equals(dev_addr)) {
                            Log.d("Grad Debug","1.This is true");
                            chk1 = true;
                            break;
                        }
                }
                // mSaveDevLists is not null-checked here, so it must exist before any matching
                // name arrives. Saved rows hold the address at index 0, while scan rows hold it at
                // index 1.
                for (int i = 0; i < mSaveDevLists.size(); i++) {
                    String[] data = mSaveDevLists.get(i);
                        Log.d("Grad Debug","2.Cmp["+i+"] "+  data[0]+","+dev_addr);
                        Log.d("Grad Debug","2.Data["+i+"] "+  data[0]+","+data[1]+","+data[2]);
                        if (data[0].equals(dev_addr)) {
                            chk2 = true;
                            break;
                        }
                }
                if ((chk1 == false) && (chk2 == false)) {
                    String[] data = {"", "", ""};
                    data[0] = dev_name;
                    data[1] = dev_addr;
                    data[2] = String.valueOf(dev_rssi);
                    mBleScanData.add(data);
                    Log.d("Grad Debug", "checkAddScanDev() add scan device. " +dev_name+",index = "+String.valueOf(mBleScanData.size()-1));
                    return true;
                }
            }

        }
        return false;
    }
    /**
     * Compares against index 0 of each saved row, so sumstr must be non-null and in the same form
     * that was stored there.
     */
    private boolean checkSaveDevExist(String sumstr) {
        boolean is_exist = false;
        for(int i = 0;i< mSaveDevLists.size();i++){
            Log.d("Grad Debug",  "checkSaveDevExist -> "+sumstr+"/"+mSaveDevLists.get(i)[0]);
            if(sumstr.equals(mSaveDevLists.get(i)[0])) {
                is_exist = true;
                break;
            }
        }
        Log.d("Grad Debug",  "checkSaveDevExist -> "+is_exist);
        return is_exist;
    }
    private BLEService mBleService;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeScanner mBleScanner;
    /**
     * BIND_AUTO_CREATE creates BLEService if it is not running and keeps it alive while this
     * binding exists.
     */
    private void doBindService() {
        Intent server_intent = new Intent(this, BLEService.class);
        bindService(server_intent, mBleConnc, Service.BIND_AUTO_CREATE);
    }

    private DfuObject mDfuObject;
    //--------------------模擬方式--------------------------
    private void parserCarDataPackage(String data) {
        // In simulation mode the received string is discarded and a generated frame is parsed
        // instead, so the simulated targets follow the same decoding path.
        if(mRunSimMode){
            data = getSimulationModeData();
        }
        // Only frames with the marker "30" at offset 0 and "31" at offset 16 are parsed; anything
        // else is ignored and the previous values in mCarDataPackage are kept. A frame that passes
        // must hold at least 36 hex characters, or substring throws
        // StringIndexOutOfBoundsException. Each half is 8 bytes: a marker, the levels, the sides,
        // three range bytes and two speed bytes for four targets.
        if ((data.substring(0, 2).equals("30")) && (data.substring(16, 18).equals("31"))) {
            int tmp  = 0,tmp2 = 0,tmp3 = 0;
            //第1包 等級與邊的資料
            tmp = hexStrToInt(data.substring(0+2,0+4));
            // Four targets per byte, two bits each, with target 0 in the lowest bits, so each
            // level is 0..3. The side byte below uses the same layout.
            mCarDataPackage.threadLevelTarget[0] = (tmp>>0)&0x03;
            mCarDataPackage.threadLevelTarget[1] = (tmp>>2)&0x03;
            mCarDataPackage.threadLevelTarget[2] = (tmp>>4)&0x03;
            mCarDataPackage.threadLevelTarget[3] = (tmp>>6)&0x03;
            tmp = hexStrToInt(data.substring(4,4+2));
            mCarDataPackage.threadSideTarget[0] = (tmp>>0)&0x03;
            mCarDataPackage.threadSideTarget[1] = (tmp>>2)&0x03;
            mCarDataPackage.threadSideTarget[2] = (tmp>>4)&0x03;
            mCarDataPackage.threadSideTarget[3] = (tmp>>6)&0x03;
            // four 6-bit ranges packed across three bytes
            tmp = hexStrToInt(data.substring(6,6+2));
            tmp2 = hexStrToInt(data.substring(8,8+2));
            tmp3 = hexStrToInt(data.substring(10,10+2));
            mCarDataPackage.rangeTarget[0] = (tmp>>0)&0x3f;
            // Example: ranges 63, 5, 10, 1 pack to bytes 0x7F, 0xA1, 0x04. Unpacking gives
            // 0x7F&0x3f = 63, (0xA1&0x0f)<<2 | (0x7F>>6) = 4|1 = 5, (0x04&0x03)<<4 | (0xA1>>4) =
            // 10, and 0x04>>2 = 1.
            mCarDataPackage.rangeTarget[1] = ((tmp2>>0)&0x0f)<<2|((tmp>>6)&0x03);
            mCarDataPackage.rangeTarget[2] = ((tmp3>>0)&0x03)<<4|((tmp2>>4)&0x0f);
            mCarDataPackage.rangeTarget[3] = (tmp3>>2)&0x3f;
            tmp = hexStrToInt(data.substring(12,12+2));
            tmp2 = hexStrToInt(data.substring(14,14+2));
            // Speeds are 4-bit fields, 0..15, two targets per byte with the lower-numbered target
            // in the low nibble.
            mCarDataPackage.speedTarget[0] = (tmp>>0)&0x0f;
            mCarDataPackage.speedTarget[1] = (tmp>>4)&0x0f;
            mCarDataPackage.speedTarget[2] = (tmp2>>0)&0x0f;
            mCarDataPackage.speedTarget[3] = (tmp2>>4)&0x0f;
            //第2包 等級與邊的資料
            tmp = hexStrToInt(data.substring(18,18+2));
            mCarDataPackage.threadLevelTarget[4] = (tmp>>0)&0x03;
            mCarDataPackage.threadLevelTarget[5] = (tmp>>2)&0x03;
            mCarDataPackage.threadLevelTarget[6] = (tmp>>4)&0x03;
            mCarDataPackage.threadLevelTarget[7] = (tmp>>6)&0x03;
            tmp = hexStrToInt(data.substring(20,20+2));
            mCarDataPackage.threadSideTarget[4] = (tmp>>0)&0x03;
            mCarDataPackage.threadSideTarget[5] = (tmp>>2)&0x03;
            mCarDataPackage.threadSideTarget[6] = (tmp>>4)&0x03;
            mCarDataPackage.threadSideTarget[7] = (tmp>>6)&0x03;
            tmp = hexStrToInt(data.substring(22,22+2));
            tmp2 = hexStrToInt(data.substring(24,24+2));
            tmp3 = hexStrToInt(data.substring(26,26+2));
            mCarDataPackage.rangeTarget[4] = (tmp>>0)&0x3f;
            mCarDataPackage.rangeTarget[5] = ((tmp2>>0)&0x0f)<<2|((tmp>>6)&0x03);
            mCarDataPackage.rangeTarget[6] = ((tmp3>>0)&0x03)<<4|((tmp2>>4)&0x0f);
            mCarDataPackage.rangeTarget[7] = (tmp3>>2)&0x3f;
            tmp = hexStrToInt(data.substring(28,28+2));
            tmp2 = hexStrToInt(data.substring(30,30+2));
            mCarDataPackage.speedTarget[4] = (tmp>>0)&0x0f;
            mCarDataPackage.speedTarget[5] = (tmp>>4)&0x0f;
            mCarDataPackage.speedTarget[6] = (tmp2>>0)&0x0f;
            mCarDataPackage.speedTarget[7] = (tmp2>>4)&0x0f;
            // These two bytes follow both target packets and are read only from a frame that
            // passed the marker check.
            mLightingStatus = hexStrToInt(data.substring(32,32+2));
            mDevBatteryHours = hexStrToInt(data.substring(34,34+2));
        }
    }
    /**
     * Advances the simulation by one step for all 8 targets and returns the frame for the
     * resulting state.
     */
    private String getSimulationModeData() {
        String showStr = "";
        for(int i = 0;i<8;i++){
            if(mSimCarDataPackage.threadLevelTarget[i] == 0){
                mSimCarDataPackage.threadLevelTarget[i] = getRandomThreadLevelTarget();
            }
        }
        for(int i = 0;i<8;i++){
            if(mSimCarDataPackage.threadLevelTarget[i] != 0){
                int level = 1;
                // A slot with no remaining range is treated as new and starts at mRangeMax. A
                // range that lands exactly on 0 after a subtraction therefore stays active and is
                // refilled on the next call.
                if(mSimCarDataPackage.rangeTarget[i] == 0) {
                    level = (mSimCarDataPackage.threadLevelTarget[i] == 1) ? 0 : 1;
                    mSimCarDataPackage.rangeTarget[i] = mRangeMax;
                    mSimCarDataPackage.speedTarget[i] = getRandomSpeedTarget(level);
                }else {
                    level = (mSimCarDataPackage.threadLevelTarget[i] == 1) ? 0 : 1;
                    int range_sub = getPredictRangeTarget(mSimCarDataPackage.speedTarget[i]);
                    mSimCarDataPackage.rangeTarget[i] -= range_sub;
                    // Once the range goes negative the slot is cleared to all zeros, so on a later
                    // call it can be spawned again.
                    if(mSimCarDataPackage.rangeTarget[i]< 0 ){
                        mSimCarDataPackage.threadLevelTarget[i] = 0;
                        mSimCarDataPackage.speedTarget[i] = 0;
                        mSimCarDataPackage.rangeTarget[i] = 0;
                    }else{
                        mSimCarDataPackage.speedTarget[i] = getRandomSpeedTarget(level);
                    }
                }
            }
            showStr =  simDataToString();
        }
        return showStr;
    }
    /**
     * Builds a frame in exactly the layout parserCarDataPackage reads. Ranges must stay within
     * 0..63 and speeds within 0..15, or a packed byte exceeds 255 and breaks the fixed offsets.
     */
    private String simDataToString(){
        String str = "30";
        int tmp = 0,tmp2 = 0,tmp3 = 0;


        tmp = mSimCarDataPackage.threadLevelTarget[0]<<0|mSimCarDataPackage.threadLevelTarget[1]<<2|mSimCarDataPackage.threadLevelTarget[2]<<4|mSimCarDataPackage.threadLevelTarget[3]<<6;
        str += intToHexString(tmp);
        tmp = mSimCarDataPackage.threadSideTarget[0]<<0|mSimCarDataPackage.threadSideTarget[1]<<2|mSimCarDataPackage.threadSideTarget[2]<<4|mSimCarDataPackage.threadSideTarget[3]<<6;
        str += intToHexString(tmp);

        // Mirrors the unpacking: range 0 fills the low 6 bits and range 1 gives its low 2 bits to
        // the top of this byte. Its remaining 4 bits go into the next byte, and range 3 fills the
        // top 6 bits of the third.
        tmp = mSimCarDataPackage.rangeTarget[0]<<0| (mSimCarDataPackage.rangeTarget[1]&0x03)<<6;
        str += intToHexString(tmp);
        tmp = mSimCarDataPackage.rangeTarget[1]>>2|(mSimCarDataPackage.rangeTarget[2]&0x0f)<<4;
        str += intToHexString(tmp);
        tmp = mSimCarDataPackage.rangeTarget[2]>>4|mSimCarDataPackage.rangeTarget[3]<<2;
        str += intToHexString(tmp);

        tmp = mSimCarDataPackage.speedTarget[0]<<0|mSimCarDataPackage.speedTarget[1]<<4;
        str += intToHexString(tmp);
        tmp = mSimCarDataPackage.speedTarget[2]<<0|mSimCarDataPackage.speedTarget[3]<<4;
        str += intToHexString(tmp);



        str += "31";
        tmp = mSimCarDataPackage.threadLevelTarget[4]<<0|mSimCarDataPackage.threadLevelTarget[5]<<2|mSimCarDataPackage.threadLevelTarget[6]<<4|mSimCarDataPackage.threadLevelTarget[7]<<6;
        str += intToHexString(tmp);
        tmp = mSimCarDataPackage.threadSideTarget[4]<<0|mSimCarDataPackage.threadSideTarget[5]<<2|mSimCarDataPackage.threadSideTarget[6]<<4|mSimCarDataPackage.threadSideTarget[7]<<6;
        str += intToHexString(tmp);

        tmp = mSimCarDataPackage.rangeTarget[4]<<0| (mSimCarDataPackage.rangeTarget[5]&0x03)<<6;
        str += intToHexString(tmp);
        tmp = mSimCarDataPackage.rangeTarget[5]>>2|(mSimCarDataPackage.rangeTarget[6]&0x0f)<<4;
        str += intToHexString(tmp);
        tmp = mSimCarDataPackage.rangeTarget[6]>>4|mSimCarDataPackage.rangeTarget[7]<<2;
        str += intToHexString(tmp);

        tmp = mSimCarDataPackage.speedTarget[4]<<0|mSimCarDataPackage.speedTarget[5]<<4;
        str += intToHexString(tmp);
        tmp = mSimCarDataPackage.speedTarget[6]<<0|mSimCarDataPackage.speedTarget[7]<<4;
        str += intToHexString(tmp);

        // Lighting status and battery hours always come out as 0 in simulation. The trailing four
        // characters lie past offset 36 and are not read.
        str += "0000"+"0000";
        return  str;
    }
    /**
     * Pads 0..15 to two characters so every field stays one byte wide. Values above 255, or
     * negative ones, give longer strings and shift every later offset in the frame.
     */
    private String intToHexString(int val){
        String str;
        str = Integer.toHexString(val);
        str = (str.length() == 1)?"0"+str:str;
        return str;
    }
    /**
     * nextInt(201) yields 0..200, so 2 in 201 draws return level 2 and all the others return 0.
     * Level 1 is never produced here.
     */
    private int getRandomThreadLevelTarget(){
        int num = 0;
        num = new Random().nextInt(200+1)+0;
        if( num == 25 || num == 50 )
            return 2;
        return 0;
    }
    // level 0 gives a speed of 1..3, any other level 5..7
    private int getRandomSpeedTarget(int level){
        int num = 0;
        int max = (level == 0)?3:7;
        int min = (level == 0)?1:5;
        num = new Random().nextInt(max-min+1)+min;
        return num;
    }
    private CarDataPackage mSimCarDataPackage = new CarDataPackage();

    /**
     * Reads only the first two characters as a byte, 0..255. Only '0'-'9' and lowercase 'a'-'f'
     * are recognised, and any other character adds nothing, so "A0" gives 0. Integer.toHexString
     * emits lowercase, so simulated frames decode as they were built. Strings shorter than two
     * characters throw.
     */
    private int hexStrToInt(String h) {
        int tmp2 = 0;
        char c1 = h.charAt(0);
        char c2 = h.charAt(1);
        if( (c1>= '0') && (c1<= '9') ){
            tmp2 = (c1-'0')*16;
        }
        if( (c1== 'a') ){
            tmp2 = 160;
        }
        if( (c1== 'b') ){
            tmp2 = 176;
        }
        if( (c1== 'c') ){
            tmp2 = 192;
        }
        if( (c1== 'd') ){
            tmp2 = 208;
        }
        if( (c1== 'e') ){
            tmp2 = 224;
        }
        if( (c1== 'f')){
            tmp2 = 240;
        }
        if( (c2>= '0') && (c2<= '9') ){
            tmp2 += (c2-'0');
        }
        if( (c2== 'a')){
            tmp2 += 10;
        }
        if( (c2== 'b') ){
            tmp2 += 11;
        }
        if( (c2== 'c') ){
            tmp2 += 12;
        }
        if( (c2== 'd') ){
            tmp2 += 13;
        }
        if( (c2== 'e') ){
            tmp2 += 14;
        }
        if( (c2== 'f') ){
            tmp2 += 15;
        }
        return tmp2;
    }
}
