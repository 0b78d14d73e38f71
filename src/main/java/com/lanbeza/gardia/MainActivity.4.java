package com.lanbeza.gardia;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanbeza.gardia.BLEmodel.BLEService;
import java.util.ArrayList;

/**
 * 主程式/從這邊開始
 */
public class MainActivity extends AppCompatActivity implements View.OnTouchListener {

    private BLEService mBleService;
    private BluetoothAdapter mBluetoothAdapter;
    private ArrayList<BluetoothDevice> mBleDeviceLists;
    private ScanListBaseAdapter mBleScanDataAdapter;
    private ArrayList<String[]> mSaveDevLists;

    private boolean mRunSimMode = false;
    private boolean mPreBleDevConnected = false;
    private boolean mBleDevConnected = false;
    private boolean mRidingRun = false;
    private boolean mSystemLightOn = true;
    private boolean mBleSetDataListener = false;
    private boolean mFwUpdateFailedTrack = false;
    private boolean mBleSystemOff = false;
    private boolean mPreBleSystemOff = false;
    private boolean mGetDeviceAttributeDo = false;
    private boolean mLightingConnectSend = false;
    private int mLightingConnectSendTick = 0;

    private String mDevSoftwareVersion = "---";
    private String mDevDfuMac = "";

    private String mDevDfuName = "";
    private int mBleAutoConnectedTick = 0;
    private int mOtaUpdateOnlyRadarAutoConnectTick = 0;
    private int mThreadUiTick = 0;
    private int mDeviceAttributeTick = 0;

    private int mFwUpdateProgress = 0;
    private int mPreFwUpdateProgress = 0;
    private int mFwUpdateFailTimeout = 0;

    private ImageView mDeviceStartRiding = null;
    private ImageView mRidingBatteryStatus = null;
    private ImageView mSystemSettingDeviceManageBackBtn = null;
    private ImageView mSystemSettingDeviceManageAddNewBtn = null;


    private TextView mTvDeviceHomeTitle = null;
    private TextView mTvDeviceHomeStartRidingTitle = null;
    private TextView mDevBatteryTextView = null;
    private TextView mRidingBatteryTextView = null;
    private TextView mRidingBatteryRemaining = null;
    private TextView mRidingBtDisconnect = null;
    private TextView mSystemSettingDevAddNewTitle = null;
    private TextView mSystemSettingDevConnectBtnTitle = null;
    private TextView mSystemSettingDevNowUuid = null;
    private EditText mSystemSettingDevConnName = null;

    private int mLightingStatus = 0;
    private int mPreLightingStatus = 0;
    private int mDevBatteryLevel = 0;
    private int mPreDevBatteryLevel = 0;

    private boolean mBleDevConnectTickEnable = false;
    private boolean mDfuUpdateEnable = false;
    private boolean mDfuStop = false;
    private boolean mDfuRadarWaitBootAfterTickEnable = false;

    private boolean mDfuCheckVersionEnable = false;
    /**
     * This counts down one per pass while enabled. 500 passes are about 10 s before the no-device
     * page shows.
     */
    private int mBleDevConnectTick = 500;
    private int mDfuRadarWaitBootAfterTick = 0;

    private DevHomeFragment[] mDevDf;
    private DfuObject mDfuObject;

    private Thread mUiThread;

    BluetoothDevice mNowDevice;

    private boolean mRadarFwUpdate = false;

    private String mNowPage = "";

    /**
     * Starts an endless background loop that posts one pass of UI work to the main thread, then
     * sleeps about 20 ms. Every tick counter in the pass counts these passes, so 100 passes is
     * roughly 2 s. Calling this twice starts a second loop and doubles every tick rate. The loop
     * ends only on interrupt.
     */
    private void thread_ui(){
        mUiThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if(mBleService != null)
                                {
                                    //BLE 狀態顯示
                                    if(mBleService.getBleDisableStatus())
                                    {
                                        // Comparing the banner text makes this teardown run once
                                        // per BLE-off event. After the first pass the text already
                                        // equals BleOff.
                                        if((mNowPage.equals("ridingPage")) &&
                                                (!mRidingBtDisconnect.getText().equals(getString(R.string.BleOff))))
                                        {
                                            mRidingBtDisconnect.setText(R.string.BleOff);
                                            ridingPageAutoLayout2();
                                            btDisconnectViewEnable(true);
                                            // Zeroing the level makes the battery block below see
                                            // a change on a later pass.
                                            mDevBatteryLevel = 0;
                                            getRidingBatteryReminaing();
                                            ridingMiddleBarSet(3);
                                            ridingRaderImageSet(3);
                                            mRidingBatteryStatus.setImageResource(R.drawable.battery_00);
                                            mRidingBatteryTextView.setText("-- %");
                                            mRidingBatteryRemaining.setText("");
                                            Log.d("Grad Debug","---------------------------- Test1");
                                            mBleService.disconnect();
                                        }

                                        if((mNowPage.equals("deviceHomePage")) && (mBleDevConnected == true))
                                        {
                                            if(mDeviceAttributeTick>400) // 等待 mDeviceAttributeTick 開始累加
                                            {
                                                Log.d("Grad Debug","----------------------------- Test2");
                                                mBleService.disconnect();
                                                deviceHomePage();
                                            }
                                        }

                                        // Page names are compared as exact strings, including the
                                        // trailing parentheses, so they must match the value
                                        // stored in mNowPage.
                                        if((mNowPage.equals("systemSettingDeviceManagePage()")) && (mBleDevConnected == true))
                                        {
                                            if(mDeviceAttributeTick>400)
                                            {
                                                mBleService.disconnect();
                                                mSystemSettingDevConnectBtnTitle.setTextColor(Color.rgb(117,128,150));
                                                mSystemSettingDeviceManageAddNewBtn.setImageResource(R.drawable.device_add_cross_2);

                                                mSystemSettingDevAddNewTitle.setTextColor(Color.rgb(59,71,93));
                                                mSystemSettingDevConnectBtnTitle.setVisibility(View.INVISIBLE);
                                                mSystemSettingDevNowUuid.setText("---");
                                                mSystemSettingDeviceManageBackBtn.setVisibility(View.VISIBLE);
                                            }
                                        }

                                    }
                                    else
                                    {
                                        if((mNowPage.equals("ridingPage")) &&
                                                (!mRidingBtDisconnect.getText().equals(getString(R.string.GardiaDisconnected))))
                                        {
                                            mRidingBtDisconnect.setText(R.string.GardiaDisconnected);
                                            ridingPageAutoLayout2();
                                        }
                                    }


                                    if((mBleService.getConnectState() == true))
                                    {
                                        // The data listener is registered on the first connected
                                        // pass only, and not again while the flag stays set.
                                        if(mBleSetDataListener == false)
                                        {
                                            mBleSetDataListener = true;
                                            mBleService.setDataListener();
                                        }

                                        mBleAutoConnectedTick = 0;
                                    }
                                    else
                                    {
                                        if(mNowPage.equals("ridingPage")
                                            || mNowPage.equals("deviceHomePage")
                                            || mNowPage.equals("systemSettingDeviceManagePage()"))
                                        {
                                            // Auto-reconnect needs at least one saved device and a
                                            // current device. Otherwise the tick does not advance.
                                            if(mSaveDevLists.size() != 0)
                                            {
                                                if(mNowDevice != null)
                                                {
                                                    mBleAutoConnectedTick++;
                                                    // The tick resets even when mBleSystemOff skips the
                                                    // connect, so the next attempt is another 100 passes
                                                    // (about 2 s) away.
                                                    if(mBleAutoConnectedTick == 100)
                                                    {
                                                        mBleAutoConnectedTick = 0;

                                                        if(mBleSystemOff == false)
                                                        {
                                                            mBleService.connect(mNowDevice);
                                                        }
                                                    }
                                                }

                                            }
                                        }
                                    }

                                }

                                //亮燈信息傳送
                                if(mLightingConnectSend)
                                {
                                    // The light command goes out after 31 passes (about 0.6 s).
                                    // The tick is reset whether or not it is sent, so a command
                                    // suppressed during DFU is dropped, not retried.
                                    if(mLightingConnectSendTick == 30)
                                    {
                                        mLightingConnectSend = false;
                                        mLightingConnectSendTick = 0;
                                        Log.d("Grad Debug","@@@@@@@@@@ mLightingConnectSend >>> " + mNowPage);
                                        if(!((mDfuUpdateEnable == true) && (mNowPage.equals("fwUpdatePage()"))))
                                        {
                                            // lightCtrl gets 7 when mSystemLightOn is true and 8
                                            // otherwise.
                                            if(mSystemLightOn)
                                                mBleService.lightCtrl(7);
                                            else
                                                mBleService.lightCtrl(8);
                                        }

                                    }
                                    else
                                        mLightingConnectSendTick++;
                                }

                                //模擬資料產生位置
                                if(mRidingRun == true)
                                {
                                    if(mRunSimMode == true)
                                    {
                                        // Fires on the seventh pass, then every sixth pass after
                                        // that (about 120 ms apart).
                                        if(mThreadUiTick >= 6)
                                        {
                                            mThreadUiTick = 0;
                                            parserCarDataPackage("");
                                        }
                                        mThreadUiTick++;
                                    }

                                    update_car_ui();
                                    // Each trigger is cleared before its sound plays, so one set
                                    // of a trigger plays the sound exactly once.
                                    if(mNoCarSoundTrigger == true)
                                    {
                                        mNoCarSoundTrigger = false;
                                        playNoCarSound();
                                    }

                                    if(mFastCarInSoundTrigger == true)
                                    {
                                        mFastCarInSoundTrigger = false;
                                        playFastCarInSound();
                                    }

                                    if(mNormalCarInSoundTrigger == true)
                                    {
                                        mNormalCarInSoundTrigger = false;
                                        playNormalCarInSound();
                                    }

                                    // The lighting mode is applied only when it differs from the
                                    // last applied value.
                                    if(mLightingStatus != mPreLightingStatus)
                                    {
                                        ridingLightModeSet(mLightingStatus);
                                        mPreLightingStatus = mLightingStatus;
                                    }
                                }

                                //getDevAtt
                                if((!mDfuUpdateEnable) && (mGetDeviceAttributeDo == true))
                                {
                                    mDeviceAttributeTick++;
                                    getDeviceAttribute(mDeviceAttributeTick);
                                }

                                // While enabled and not connected, a connect is attempted every 10
                                // passes (about 200 ms). mDfuCheckVersionEnable is set even when
                                // mBleSystemOff skips the connect.
                                if((mDfuRadarWaitBootAfterTickEnable) && (!mBleService.getConnectState()))
                                {
                                    mDfuRadarWaitBootAfterTick++;
                                    if(mDfuRadarWaitBootAfterTick>=10)
                                    {
                                        mDfuRadarWaitBootAfterTick = 0;
                                        mDfuCheckVersionEnable = true;
                                        if(mBleSystemOff == false)
                                        {
                                            mBleService.connect(mNowDevice);
                                        }
                                        Log.d("Grad Debug","@@@@@@ Dfu: Ble Connect Start...");
                                        try {
                                            Thread.sleep(1000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }


                                //電量處理
                                if(mPreDevBatteryLevel != mDevBatteryLevel)
                                {
                                    mPreDevBatteryLevel = mDevBatteryLevel;


                                    if(mNowPage.equals("deviceHomePage"))
                                    {
                                        if(mDevBatteryLevel == 0)
                                            mDevBatteryTextView.setText("-- %");
                                        else
                                            mDevBatteryTextView.setText(String.valueOf(mDevBatteryLevel) + "%");
                                    }

                                    if(mNowPage.equals("ridingPage"))
                                    {
                                        if(mBleDevConnected == true)
                                        {
                                            if(mDevBatteryLevel == 0)
                                                mRidingBatteryTextView.setText("");
                                            else
                                                mRidingBatteryTextView.setText(String.valueOf(mDevBatteryLevel) + "%");
                                        }
                                        else
                                        {
                                            mRidingBatteryStatus.setImageResource(R.drawable.battery_00);
                                            mRidingBatteryTextView.setText("-- %");
                                        }

                                    }
                                }

                                //韌體更新完成後彈出視窗
                                if(mDfuStop == false)
                                {
                                    // The completion flag is consumed here, so the dialog opens
                                    // once per completion. It is skipped while mDfuStop is set.
                                    if(mFwUpdateComplete == true)
                                    {
                                        mFwUpdateComplete = false;
                                        mHasFwUpdated = true;
                                        Log.d("Grad Debug","!!! fwUpdateCompleteDialog()");
                                        mFwUpdateFailedTrack = false;
                                        fwUpdateCompleteDialog();
                                    }
                                }


                                if(mBleDevConnectTickEnable == true)
                                {
                                    if(mBleDevConnectTick == 0)
                                    {
                                        bleNoDevicePage();
                                        mBleDevConnectTickEnable = false;
                                    }
                                    // The counter keeps falling past zero once the page has been
                                    // shown. It must be reset to a positive value before
                                    // mBleDevConnectTickEnable is set again, or it never hits zero
                                    // and the no-device page never appears.
                                    mBleDevConnectTick--;
                                }

                                if(mNowPage.equals("ridingPage"))
                                {
                                }



                                // mNeedFwUpdate latches. Once an update is found, the version is
                                // not checked again.
                                if((mNeedFwUpdate == false) && (mNowPage.equals("deviceHomePage")))
                                {
                                    if(mDfuObject.getNeedUpdate(mDevSoftwareVersion) == true)
                                    {
                                        mNeedFwUpdate = true;
                                        device_fw_new_version(mNeedFwUpdate);
                                    }
                                }


                                if(mRadarFwUpdate == false)
                                {

                                }



                                // mPreBleDevConnected follows the connection state on every page.
                                // A change that happens elsewhere is not recolored on return to
                                // the connect page.
                                if(mBleDevConnected != mPreBleDevConnected)
                                {
                                    if(mNowPage.equals("SystemSettingDeviceManageConnectPage"))
                                    {
                                        if(mBleDevConnected == false)
                                        {
                                            mSystemSettingDevConnName.setTextColor(Color.rgb(117,128,150));
                                        }
                                        else
                                        {
                                            mSystemSettingDevConnName.setTextColor(Color.rgb(255,255,255));
                                        }
                                    }

                                    mPreBleDevConnected = mBleDevConnected;
                                }


                                //New BLE Device
                                if((mNowPage.equals("deviceListPage")) && (mBleTempDataIdx > 0))
                                {
                                    for (int i = 0; i < mBleTempDataIdx; i++)
                                    {
                                        String dev_name = mBleTempNameLists[i];
                                        String dev_addr = mBleTempMacLists[i];
                                        int rssi = mBleTempRssiLists[i];

                                        // getRemoteDevice needs a valid MAC string. An invalid one
                                        // throws IllegalArgumentException.
                                        BluetoothDevice one_ble_dev = mBluetoothAdapter.getRemoteDevice(dev_addr);
                                        if (checkAddScanDev(dev_name, dev_addr, rssi))
                                        {

                                            Log.d("Grad Debug", "checkAddScanDev() " + dev_addr);

                                            // Devices already saved are not offered again in the
                                            // scan list.
                                            if(checkSaveDevExist(dev_addr) == false)
                                            {
                                                mBleDeviceLists.add(one_ble_dev);
                                                mBleScanDataAdapter.addDevice(one_ble_dev, rssi);
                                                mBleScanDataAdapter.notifyDataSetChanged();
                                            }
                                            else
                                            {
                                                Log.d("Grad Debug", "checkSaveDevExist() failed," + dev_addr);
                                            }
                                        }
                                        else
                                        {
                                            Log.d("Grad Debug", "checkAddScanDev() failed," + dev_addr);
                                        }

                                    }
                                    mBleTempDataIdx = 0;
                                }
                                //End New BLE Device


                                //FWUpdate && Failed
                                if((mFwUpdateFailedTrack == true) && (mDfuStop == false))
                                {
                                    // A stall is measured in passes with no progress change. Any
                                    // new progress value resets the count, so 600 unchanged passes
                                    // (about 12 s) are needed to declare failure.
                                    if(mFwUpdateProgress == mPreFwUpdateProgress)
                                    {
                                        mFwUpdateFailTimeout++;
                                        Log.d("Grad Debug","mFwUpdateFailTimeout = " + String.valueOf(mFwUpdateFailTimeout));
                                        if(mFwUpdateFailTimeout >= 600)
                                        {
                                            //GOTO Failed Page
                                            Log.d("Grad Debug","mFwUpdateFailTimeout = failed.");
                                            mFwUpdateFailedTrack = false;
                                            // Setting mDfuStop also blocks the completion dialog
                                            // below, so a late completion flag cannot show success
                                            // after this failure path.
                                            mDfuStop = true;
                                            try
                                            {
                                                Thread.sleep(100000);
                                            }
                                            catch (InterruptedException e)
                                            {
                                                e.printStackTrace();
                                            }
                                            fwUpdateFailedDialog();
                                        }
                                    }
                                    else
                                    {
                                        mPreFwUpdateProgress = mFwUpdateProgress;
                                        mFwUpdateFailTimeout = 0;
                                    }
                                }
                                //End FWUpdate && Failed

                                if(mOtaScanNeedEnd)
                                {
                                    mOtaScanNeedEnd = false;
                                    stopScanning();
                                    mDfuObject.startOta(mDevDfuMac, mDevDfuName);
                                }

                            }
                        });

                        // This runs on the background thread, outside the posted pass. It acts
                        // when mBleSystemOff turns true, and drops the link only on the home page.
                        if((mBleSystemOff != mPreBleSystemOff) && (mBleSystemOff == true))
                        {
                            if(mNowPage.equals("deviceHomePage"))
                            {
                                mBleService.disconnect();
                            }
                            mPreBleSystemOff = mBleSystemOff;
                        }


                        //==== Auto Connected Radar Device ====
                        if(mOtaUpdateOnlyRadarAutoConnect)
                        {
                            mOtaUpdateOnlyRadarAutoConnectTick++;

                            if(mOtaUpdateOnlyRadarAutoConnectTick >= 500)
                            {
                                mDfuRadarWaitBootAfterTickEnable = true;
                                mOtaUpdateOnlyRadarAutoConnect = false;
                                mOtaUpdateOnlyRadarAutoConnectTick = 0;
                            }
                        }
                        //===============================================

                        Thread.sleep(20);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        mUiThread.start();
    }

    private boolean mNoCarSoundTrigger = false;
    private boolean mFastCarInSoundTrigger = false;
    private boolean mNormalCarInSoundTrigger = false;
    private boolean mNeedFwUpdate = false;
    private boolean mFwUpdateComplete = false;
    private boolean mHasFwUpdated = false;
    private int mSaveDevDataIdx = 0;

    private boolean mOtaScanNeedEnd = false;

    /**
     * Fixed buffers hold at most 100 scan results. mBleTempDataIdx is the number of valid entries.
     */
    private String[] mBleTempNameLists = new String[100];
    private String[] mBleTempMacLists = new String[100];
    private int[] mBleTempRssiLists = new int[100];
    private int mBleTempDataIdx = 0;

    private boolean mOtaUpdateOnlyRadarAutoConnect = false;


    /**
     * Points mSaveDevDataIdx at the last saved entry and writes the DFU MAC and name there. For
     * example, with 3 saved devices the index becomes 2.
     */
    private void modifyMyDevicesList(){
        if(mSaveDevLists.size() == 0)
        {
            // 新增一台
            mSaveDevDataIdx = 0;
        }
        else
        {
            //綁定多台
            mSaveDevDataIdx = mSaveDevLists.size() - 1; // 依綁定台數而變更
        }

        if(mSaveDevDataIdx < 0)
            myDevicesListAdd(mDevDfuMac, mDevDfuName, "---", "Gardia R300");
        else
            myDevicesListUpdate(mDevDfuMac, mDevDfuName, "---", "Gardia R300");
        mSaveDevDataIdx = mSaveDevLists.size() - 1; // 依綁定台數而變更
    }

    /**
     * -1 means no saved entry has been shown as connected yet.
     */
    private int mSaveDevDataConnectedIdx = -1;

    /**
     * mSaveDevDataIdx indexes mDevDf directly, so it must lie within that array. It is also
     * recorded as the connected entry.
     */
    private void reflashDevConnectHomePage() {
        mSaveDevDataConnectedIdx = mSaveDevDataIdx;
        mTvDeviceHomeTitle.setText(R.string.RearviewRadarTailLight);
        mDevDf[mSaveDevDataIdx].device_connect();
        mDeviceStartRiding.setImageResource(R.drawable.start_riding);
        mTvDeviceHomeStartRidingTitle.setTextColor(Color.rgb(22,31,48));
    }

}
