package com.lanbeza.gardia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanbeza.gardia.BLEmodel.BLEService;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements View.OnTouchListener{

    //##################
    //# WIDGETS, ...   #
    //##################
    private BLEService mBleService;
    private ArrayList<String[]> mSaveDevLists;
    private DfuObject mDfuObject;

    private ImageView mSystemSetting = null;
    private ImageView mRidingBatteryStatus = null;
    private ImageView mSystemSettingDeviceManageBackBtn = null;

    private TextView mRidingBatteryTextView = null;
    private TextView mRidingBatteryRemaining = null;
    private TextView mRidingBtDisconnect = null;
    private TextView mSystemSettingDevConnectBtnTitle = null;
    private TextView mSystemSettingDevNowUuid = null;

    //##################
    //# FLAGS          #
    //##################
    private boolean mRunSimMode = false;
    private boolean mBleDevConnected = false;
    private boolean mRidingRun = false;

    private boolean mBleSetDataListener = false;
    private boolean mDeviceBleConnectAgain = false;
    private boolean mRadarFwUpdateAutoConnect = false;
    private boolean mGetDeviceAttributeDo = false;

    private boolean mDfuUpdateEnable = false;
    private boolean mDfuUpdateDoing = false;

    private boolean mDfuStop = false;
    private boolean mDfuRadarDownloadReady = false;
    private boolean mDfuRadarWaitBoot = false;
    private boolean mDfuRadarWaitBootAfter = false;
    private boolean mDfuRadarWaitBootAfterTickEnable = false;

    private boolean mLightingConnectSend = false;
    private boolean mForceSkip = false;

    private boolean mOtaUpdateOnlyRadarAutoConnect = false;

    private int mLightingConnectSendTick = 0;
    //##################
    //# PARMATERS      #
    //##################
    private String mNowPage = "";
    private String mDevDfuMac = "";

    private int mDeviceAttributeTick = 0;
    private int mBleDataTick = 50;
    private int mUpdateType = 0;

    private int mDevBatteryLevel = 0;
    private int mBleDevConnectTick = 500;
    private int mSaveDevDataConnectedIdx = -1;

    //##################
    //# BROADCAST CLASS#
    //##################
    // Reacts to BLE connection events, DFU status messages and riding data,
    // updating the screen and state fields to match.
    class BleReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String message = intent.getStringExtra("message");

            // While mForceSkip is set, every broadcast is dropped, even before it is logged.
            if(mForceSkip) return;
            Log.d("Grad Debug", "onReceive() "+message);

            // The status substring checks run on every message before the exact-match chain below,
            // so such a message also reaches the final else branch.
            if(message.indexOf("a0001202") >= 0) {
                // The failure dialog opens only once, because mDfuStop stays set after the first
                // matching message.
                if(!mDfuStop) {
                    fwUpdateFailedDialog();
                }
                mDfuStop = true;
            }

            if( message.indexOf("a0001201") >= 0 ) {
                // This runs once per update: mDfuRadarDownloadReady is never cleared in this
                // receiver.
                if(!mDfuRadarDownloadReady) {
                    mDfuRadarDownloadReady = true;
                    // Only update type 2 marks the DFU object complete and drops the link here, so
                    // a later reconnect can be picked up through mOtaUpdateOnlyRadarAutoConnect.
                    if(mUpdateType==2){
                        mDfuObject.setIsComplete();
                        mBleService.disconnect();
                        mOtaUpdateOnlyRadarAutoConnect = true;
                    }
                }
            }
            // contentEquals needs an exact match, so any text around the status string sends it to
            // the car-data branch.
            if (message.contentEquals("BLE Connected")) {
                Log.d("Grad Debug", ">>>>>>>>>> BLE Connected");
                mBleDevConnected = true;
                mBleDevConnectTick = 500;
                mDeviceBleConnectAgain = false;
                mRadarFwUpdateAutoConnect = false;
                // Attribute reading restarts from tick 0 only if it is not already in progress.
                if(mGetDeviceAttributeDo==false)
                {
                    mDeviceAttributeTick = 0;
                    mGetDeviceAttributeDo=true;
                }

                if (mNowPage.equals("ridingPage")) {

                    btDisconnectViewEnable(false);
                    Log.d("Grad Debug", "mRidingBleDisconnect INVISIBLE");
                    ridingMiddleBarSet(0);
                    ridingRaderImageSet(0);
                }
                if (mNowPage.equals("deviceHomePage")) {
                    mSystemSetting.setVisibility(View.VISIBLE);
                }
                if (mNowPage.equals("systemSettingDeviceManagePage()")) {
                    mSystemSettingDevConnectBtnTitle.setVisibility(View.VISIBLE);
                    mSystemSettingDevConnectBtnTitle.setTextColor(0xffffda00);
                    // The first saved device must exist, and its entry needs at least three
                    // fields.
                    mSystemSettingDevNowUuid.setText(mSaveDevLists.get(0)[2]);
                    mSystemSettingDeviceManageBackBtn.setVisibility(View.VISIBLE);
                }
                // A reconnect after the radar boot wait ends DFU mode and restarts attribute
                // reading.
                if(mDfuRadarWaitBoot==true){
                    mDfuUpdateEnable = false;
                    mDfuRadarWaitBoot=false;
                    mDeviceAttributeTick = 0;
                }
                mLightingConnectSend=true;
                mLightingConnectSendTick=0;
            } else if (message.contentEquals("BLE DisConnected")) {
                mSaveDevDataConnectedIdx=-1;
                mBleDevConnected=false;
                mBleSetDataListener=false;
                Log.d("Grad Debug", "---------------------------------  Msg: BLE DisConnected.");
                // mDfuUpdateDoing makes sure the DFU scan starts only once, on the first
                // disconnect while DFU is enabled.
                if( mDfuUpdateEnable == true && mDfuUpdateDoing==false) {
                    mDfuUpdateDoing = true;
                    Log.d("Grad Debug", ">>>> startOta() " + mDevDfuMac);
                    Log.d("Grad Debug", ">>>>> startScanningOta() " + mDevDfuMac);
                    startScanning(1);
                }
                // The post-boot flags are set once, on the first disconnect during the boot wait.
                if( mDfuRadarWaitBoot == true && mDfuRadarWaitBootAfter==false){
                    mDfuRadarWaitBootAfter = true;
                    mDfuRadarWaitBootAfterTickEnable=true;
                }

                if (mNowPage.equals("ridingPage")) {
                    Log.d("Grad Debug", "mRidingBleDisconnect VISIBLE");
                    // A BleOff message already on screen is kept and not overwritten with the
                    // disconnected text.
                    if(!mRidingBtDisconnect.getText().equals(getString(R.string.BleOff)))
                    {
                        mRidingBtDisconnect.setText(R.string.GardiaDisconnected);
                        ridingPageAutoLayout2();
                    }
                    btDisconnectViewEnable(true);
                    all_car_disable();
                    // Battery level is set to 0 before the remaining time is recalculated for the
                    // disconnected state.
                    mDevBatteryLevel=0;
                    getRidingBatteryReminaing();
                    ridingMiddleBarSet(3);
                    ridingRaderImageSet(3);
                    mRidingBatteryStatus.setImageResource(R.drawable.battery_00);
                    mRidingBatteryTextView.setText("-- %");
                    mRidingBatteryRemaining.setText("");
                }
                if (mNowPage.equals("deviceHomePage")) {
                    deviceHomePage();
                }
                if (mNowPage.equals("systemSettingDeviceManagePage()")) {
                    mSystemSettingDevConnectBtnTitle.setVisibility(View.INVISIBLE);
                    mSystemSettingDevNowUuid.setText("---");
                    mSystemSettingDeviceManageBackBtn.setVisibility(View.VISIBLE);
                }
            }  else {
                // Any other message is treated as a car data packet, but only while riding outside
                // sim mode.
                if( mRunSimMode==false && mRidingRun) {
                    parserCarDataPackage(message);
                    dumpCarDataPackage();
                    // If the data tick has reached -1, the first new packet clears the
                    // disconnected view.
                    if( mBleDataTick == -1 ){
                        btDisconnectViewEnable(false);
                        ridingMiddleBarSet(0);
                        ridingRaderImageSet(0);
                    }
                    mBleDataTick = 50;
                }
            }
        }
    }
}
