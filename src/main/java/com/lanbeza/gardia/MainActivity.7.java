package com.lanbeza.gardia;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lanbeza.gardia.BLEmodel.BLEService;
import java.util.ArrayList;

/**
 * Main screen holding one pager page per saved device. The selected page's device is the one kept
 * connected over BLE.
 */
public class MainActivity extends AppCompatActivity implements View.OnTouchListener {
    
    private BLEService mBleService;
    private BluetoothAdapter mBluetoothAdapter;
    private DevHomeFragment[] mDevDf;
    private DfuObject mDfuObject;
    BluetoothDevice mNowDevice;
    private ArrayList<String[]> mSaveDevLists;
    private ImageView mDeviceHomeMain = null;
    private ImageView mSystemSetting = null;
    private ImageView mDeviceStartRiding = null;
    private ImageView mDevFwVersionImageView = null;
    private ViewPager mDevHomePager = null;
    private DevHomeFragmentClass mDevHomeFragmentsAdapter = null;
    private TextView mTvDeviceHomeTitle = null;
    private TextView mTvDeviceHomeUuidTitle = null;
    private TextView mTvDeviceHomeVerTitle = null;
    private TextView mTvDeviceHomeStartRidingTitle = null;
    private TextView mDevNameTextView = null;
    private TextView mDevUuidTextView = null;
    private TextView mFwVerTextView = null;
    private TextView mDevBatteryTextView = null;
    private boolean mBleDevConnected = false;
    private boolean mBleSetDataListener = false;
    private boolean mDeviceBleConnectAgain = false;
    private boolean mBleSystemOff = false;
    private boolean mGetDeviceAttributeDo = false;
    private boolean mNeedFwUpdate = false;
    private boolean onPageScrolledFlag = false;
    private boolean mLightingConnectSend = false;
    private int mLightingConnectSendTick = 0;
    private String mPrePage = "";
    private String mNowPage = "";
    private String mDevUUID = "---";
    private String mDevSoftwareVersion = "---";
    private String mDevSerialNumber = "";
    private String mDevDfuOrgMac = "";
    private String mDevDfuMac = "";
    private String mDevDfuName = "";
    private int mDeviceAttributeTick = 0;
    private int mDevBatteryLevel = 0;
    private int mPreDevBatteryLevel = 0;
    private int mDispW = 0;
    private int mDispH = 0;
    private int mSaveDevDataIdx = 0;
    /**
     * Index of the page built in the connected state. -1 means no page is connected.
     */
    private int mSaveDevDataConnectedIdx = -1;

    /**
     * Rebuilds the device home screen and resets the per-device state. The views must be looked up
     * only after setContentView, since they belong to the new layout.
     */
    private void deviceHomePage(){
        boolean bSearchDevice = false;
        mNowPage = "deviceHomePage";
        mPrePage = "deviceHomePage";
        mGetDeviceAttributeDo = false;
        mNeedFwUpdate = false;
        mDevSoftwareVersion = "---";
        mDevBatteryLevel = 0;
        mPreDevBatteryLevel = 0;
        mLightingConnectSend = false;
        mLightingConnectSendTick = 0;

        setContentView(R.layout.device_home);
        Log.d("Grad Debug", "@@@@@@@@@@@@ >>>>>>>>>>>>>>>>>>>>> deviceHomePage()");
        mDfuObject.clear();
        mBleSetDataListener = false;
        mDeviceHomeMain = findViewById(R.id.iv_device_home_main);
        mSystemSetting = findViewById(R.id.iv_system_setting);
        mDeviceStartRiding = findViewById(R.id.iv_start_riding);
        mDevFwVersionImageView = findViewById(R.id.iv_new_dev_fw);
        mTvDeviceHomeTitle = findViewById(R.id.tv_device_home_title1);
        mTvDeviceHomeUuidTitle = findViewById(R.id.tv_device_home_uuid_title);
        mTvDeviceHomeVerTitle = findViewById(R.id.tv_device_fw_ver_title);
        mTvDeviceHomeStartRidingTitle =  findViewById(R.id.tv_home_device_start_riding);
        mDevNameTextView = findViewById(R.id.tv_device_name);
        mDevUuidTextView = findViewById(R.id.tv_device_uuid);
        mFwVerTextView = findViewById(R.id.tv_device_fw_ver);
        mDevBatteryTextView = findViewById(R.id.tv_device_battery);
        mTvDeviceHomeTitle.setText(R.string.SearchingFor);
        mDevHomePager = findViewById(R.id.device_home_pager);
        ViewPager.OnPageChangeListener pagechanged = new ViewPager.OnPageChangeListener()    {
          @Override
          public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            // onPageScrolled fires many times during one drag, so this flag limits the reset and
            // the disconnect of every page to once per drag. onPageSelected clears it again.
            if (onPageScrolledFlag == false)  {
              onPageScrolledFlag = true;
              mSaveDevDataConnectedIdx = -1;
                mTvDeviceHomeTitle.setText(R.string.SearchingFor);
                mDeviceStartRiding.setImageResource(R.drawable.start_riding_no_connect);
                mTvDeviceHomeStartRidingTitle.setTextColor(Color.rgb(59,71,93));
              Log.d("Grad Debug", "onPageScrolledFlag");
              for (int i=0; i< mSaveDevLists.size(); i++){
                mGetDeviceAttributeDo = false;
                Log.d("Grad Debug", ">>>>>>>>>> onPageScrolledFlag() = "+String.valueOf(i)+"/"+String.valueOf(mSaveDevLists.size()));
                // mDevDf must hold one fragment per mSaveDevLists entry, because it is indexed by
                // the list's size here.
                mDevDf[i].device_disconnect();
              }
            }
          }
          @Override
          public void onPageSelected(int position) {
            Log.d("Grad Debug", "onPageSelected() = "+String.valueOf(position));
            onPageScrolledFlag = false;
            // The current link is dropped before the selected page's device is connected, so only
            // one device is connected at a time.
            mBleService.disconnect();
            mSaveDevDataIdx = position;
            mDevBatteryTextView.setText("-- %");
            mDevSoftwareVersion = "--";
            mFwVerTextView.setText(mDevSoftwareVersion);
            mDeviceAttributeTick = 0;
            mNeedFwUpdate = false;
            device_fw_new_version(mNeedFwUpdate);
            // Each page position maps to the list entry at the same index. Entry [0] is the MAC,
            // [1] the name and [2] the UUID.
            mNowDevice = mBluetoothAdapter.getRemoteDevice(mSaveDevLists.get(mSaveDevDataIdx)[0]);
            if (mBleSystemOff == false) {
                mBleService.connect(mNowDevice);
            }
            mDevUuidTextView.setText(mSaveDevLists.get(mSaveDevDataIdx)[2]);  //Device UUID
            mDevDfuName = mSaveDevLists.get(mSaveDevDataIdx)[1];
            mDevDfuMac = mSaveDevLists.get(mSaveDevDataIdx)[0];
          }
          @Override
          public void onPageScrollStateChanged(int state) {
    
          }
        };
        mDevHomePager.addOnPageChangeListener(pagechanged);
        // An empty list gets one placeholder entry built from the current DFU MAC and name, with
        // "---" as UUID. The list is never empty after this, so the get(mSaveDevDataIdx) calls
        // below have an entry to read, and the index becomes 0.
        if (mSaveDevLists.size()==0) {
            myDevicesListAdd(mDevDfuMac,mDevDfuName,"---", "Gardia R300");
            mSaveDevDataIdx = mSaveDevLists.size() - 1;
        }
        else {
            mDevDfuName = mSaveDevLists.get(0)[1];
            mDevDfuMac = mSaveDevLists.get(0)[0];
        }
        Log.d("Grad Debug", "mSaveDevDataIdx index = " + String.valueOf(mSaveDevDataIdx)+", Name = "+ mSaveDevLists.get(mSaveDevDataIdx)[1]);
        int itemMax=mSaveDevLists.size();
        
        Fragment[] fragment;
        fragment = new Fragment[itemMax];
        mDevDf = new DevHomeFragment[itemMax];
        Log.d("Grad Debug", ">>>>>>>>>> itemMax = "+ String.valueOf(itemMax)+",mSaveDevDataIdx = "+mSaveDevDataIdx);
        for (int i=0;i<itemMax;i++) {
            // Only the text before the first "-" is shown, so "Name-1234" becomes "Name". A name
            // with no "-" is shown whole.
            String[] itemNameSplit=mSaveDevLists.get(i)[1].toString().split("-");
          // At most one page is built in the connected state, and only that case switches the
          // start-riding button to its active image and colour. An index of -1 matches no page.
          if (i==mSaveDevDataConnectedIdx) {
              Log.d("Grad Debug","For entry");
              String itemName = itemNameSplit[0];
              mDevDf[i] = new DevHomeFragment(i, 1, mDispW, mDispH, itemMax, itemName);
              mDeviceStartRiding.setImageResource(R.drawable.start_riding);
              mTvDeviceHomeStartRidingTitle.setTextColor(Color.rgb(22,31,48));
          }
          else {
              String itemName = itemNameSplit[0];
              mDevDf[i] = new DevHomeFragment(i, 0, mDispW, mDispH, itemMax, itemName);
          }

        }
        for (int i=0;i<itemMax;i++) {
            fragment[i] = mDevDf[i];
        }
        mDevHomeFragmentsAdapter=new DevHomeFragmentClass(getSupportFragmentManager(),fragment);
        mDevHomePager.setAdapter(mDevHomeFragmentsAdapter);
        mDevNameTextView.setText("");
        device_fw_new_version(mNeedFwUpdate);
        // The firmware file lookup only runs for a serial longer than 5 characters, so the empty
        // default skips it.
        if (mDevSerialNumber.length() > 5) {
            mDevUUID = mDevSerialNumber;
          mDfuObject.setDownloadPath(mDevUUID);
          mDfuObject.getFileInfo();
        }
        mDevUuidTextView.setText(mSaveDevLists.get(mSaveDevDataIdx)[2]);
        mFwVerTextView.setText(mDevSoftwareVersion);
        if (mDevBatteryLevel > 0) {
          mDevBatteryTextView.setText(String.valueOf(mDevBatteryLevel)+"%");
        }
        else {
          mDevBatteryTextView.setText("-- %");
        }
        Log.d("Grad Debug", "mDevHomePager = " + String.valueOf(mSaveDevDataIdx));
        // The page is selected after a 10 ms delay, once the adapter has been attached above.
        // Moving to a different page fires onPageSelected, which does the connect for that entry.
        mDevHomePager.postDelayed(new Runnable() {
          @Override
          public void run() {
            mDevHomePager.setCurrentItem(mSaveDevDataIdx);
          }
        }, 10);

        deviceHomePageAutoLayout();

        mSystemSetting.setOnClickListener(new View.OnClickListener() {
          public void onClick(View arg0) {
            systemSettingPage();
          }
        });

        mDeviceStartRiding.setOnClickListener(new View.OnClickListener() {
          public void onClick(View arg0) {
            // The riding page opens only while a device is connected. Otherwise the tap does
            // nothing.
            if (mBleDevConnected) {
              ridingPage();
            }
          }
        });


        mDevFwVersionImageView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The MAC is kept for the update before the confirm dialog opens, so a later page
            // change does not alter the target.
            mDevDfuOrgMac = mDevDfuMac;
            fwUpdateConfirmDialog();
          }
        });
        // A null service means BLE has not been set up yet. checkBleFunc is called only when there
        // are saved devices, and it defaults to the first one.
        if (mBleService == null) {
            Log.d("Grad Debug", "deviceHomePage Ble ");
            for (int i=0; i< mSaveDevLists.size(); i++) {
                Log.d("Grad Debug", "[" + String.valueOf(i) + "] Name = " + mSaveDevLists.get(i)[1]);
                Log.d("Grad Debug", "[" + String.valueOf(i) + "] Mac  = " + mSaveDevLists.get(i)[0]);
            }
            if (mSaveDevLists.size() > 0) {
                checkBleFunc(bSearchDevice);
                mNowDevice = mBluetoothAdapter.getRemoteDevice(mSaveDevLists.get(0)[0]);

            }
        }
         // This reconnect request is used once and then cleared. It is skipped while BLE is
         // switched off.
         if (mDeviceBleConnectAgain){
            mDeviceBleConnectAgain = false;
            if (mBleSystemOff == false) {
                mBleService.connect(mNowDevice);
            }
        }
        // Restarts the attribute polling from tick 0 when a link already exists.
        if (mBleDevConnected) {
            mDeviceAttributeTick = 0;
            mGetDeviceAttributeDo = true;
        }
    }

    // Positions and sizes are scaled from a 360x680 design grid to the display size.
    private void deviceHomePageAutoLayout(){
      RelativeLayout.LayoutParams deviceHomeMainLayoutParams;
      deviceHomeMainLayoutParams = new RelativeLayout.LayoutParams(mDeviceHomeMain.getLayoutParams());
      deviceHomeMainLayoutParams.width= mDispW;
      deviceHomeMainLayoutParams.height= mDispH;
      mDeviceHomeMain.setLayoutParams(deviceHomeMainLayoutParams);

      RelativeLayout.LayoutParams devHomePagerParams = new RelativeLayout.LayoutParams(mDevHomePager.getLayoutParams());
      // 360/360 gives the full display width.
      devHomePagerParams.width = mDispW * 360 / 360;
      // The multiply comes before the divide, so integer division loses at most one pixel. For
      // example, with mDispH = 1360 the height is 1360 * 350 / 680 = 700 and the top margin is
      // 220.
      devHomePagerParams.height = mDispH * 350 / 680;
      devHomePagerParams.leftMargin = 0;
      devHomePagerParams.topMargin = mDispH * 110 / 680;
      mDevHomePager.setLayoutParams(devHomePagerParams);

        RelativeLayout.LayoutParams systemSettingLayoutParams = new RelativeLayout.LayoutParams(mSystemSetting.getLayoutParams());
        systemSettingLayoutParams.width = mDispW * 29 / 360;
        systemSettingLayoutParams.height = mDispH * 20 / 680;
        systemSettingLayoutParams.leftMargin = mDispW * 310 / 360;
        systemSettingLayoutParams.topMargin = mDispH * 21 / 680;
        mSystemSetting.setLayoutParams(systemSettingLayoutParams);


        RelativeLayout.LayoutParams deviceFwTitlewLayoutParams = new RelativeLayout.LayoutParams(mTvDeviceHomeTitle.getLayoutParams());
        // 400/360 is wider than the display. For example, a 1080 px display gives 1200 px.
        deviceFwTitlewLayoutParams.width = mDispW * 400 / 360;
        deviceFwTitlewLayoutParams.height= mDispH * 30/ 680;
        deviceFwTitlewLayoutParams.leftMargin = mDispW * 30 / 360;
        deviceFwTitlewLayoutParams.topMargin = mDispH * 90 /680;
        mTvDeviceHomeTitle.setLayoutParams(deviceFwTitlewLayoutParams);

        RelativeLayout.LayoutParams deviceNamelLayoutParams = new RelativeLayout.LayoutParams(mDevNameTextView.getLayoutParams());
        deviceNamelLayoutParams.width=mDispW * 400 / 360;
        deviceNamelLayoutParams.height=mDispH * 60 / 680;
        deviceNamelLayoutParams.leftMargin = mDispW * 30 / 360;
        deviceNamelLayoutParams.topMargin =mDispH *  110 / 680;
        mDevNameTextView.setLayoutParams(deviceNamelLayoutParams);

        RelativeLayout.LayoutParams deviceHomeUuidTitleRelativeLayout= new RelativeLayout.LayoutParams(mTvDeviceHomeUuidTitle.getLayoutParams());
        deviceHomeUuidTitleRelativeLayout.width=mDispW * 100 / 360;
        deviceHomeUuidTitleRelativeLayout.height=mDispH * 20  / 680;
        deviceHomeUuidTitleRelativeLayout.leftMargin = mDispW * 32 / 360;
        deviceHomeUuidTitleRelativeLayout.topMargin = mDispH * 467 / 680;
        mTvDeviceHomeUuidTitle.setLayoutParams(deviceHomeUuidTitleRelativeLayout);

        RelativeLayout.LayoutParams deviceUuidRelativeLayout= new RelativeLayout.LayoutParams(mDevUuidTextView.getLayoutParams());
        deviceUuidRelativeLayout.width=mDispW * 200 / 360;
        deviceUuidRelativeLayout.height=mDispH * 20  / 680;
        deviceUuidRelativeLayout.leftMargin =mDispW * 120  / 360;
        deviceUuidRelativeLayout.topMargin =mDispH * 467 / 680;
        mDevUuidTextView.setLayoutParams(deviceUuidRelativeLayout);

        RelativeLayout.LayoutParams deviceHomeTitleUuidRelativeLayout= new RelativeLayout.LayoutParams(mTvDeviceHomeVerTitle.getLayoutParams());
        deviceHomeTitleUuidRelativeLayout.width=mDispW * 100 / 360;
        deviceHomeTitleUuidRelativeLayout.height=mDispH * 20  / 680;
        deviceHomeTitleUuidRelativeLayout.leftMargin =mDispW * 32 / 360;
        deviceHomeTitleUuidRelativeLayout.topMargin =mDispH * 509 / 680;
        mTvDeviceHomeVerTitle.setLayoutParams(deviceHomeTitleUuidRelativeLayout);

        RelativeLayout.LayoutParams fwVerRelativeLayout= new RelativeLayout.LayoutParams(mFwVerTextView.getLayoutParams());
        fwVerRelativeLayout.width=mDispW * 55 / 360;
        fwVerRelativeLayout.height=mDispH * 20 / 680;
        fwVerRelativeLayout.leftMargin =mDispW * 120 / 360;
        fwVerRelativeLayout.topMargin =mDispH * 509 / 680;
        mFwVerTextView.setLayoutParams(fwVerRelativeLayout);

      RelativeLayout.LayoutParams deviceBatteryRelativeLayout= new RelativeLayout.LayoutParams(mDevBatteryTextView.getLayoutParams());
      deviceBatteryRelativeLayout.width=mDispW * 100 / 360;
      deviceBatteryRelativeLayout.height=mDispH * 20  / 680;
      deviceBatteryRelativeLayout.leftMargin =mDispW * 120  / 360;
      deviceBatteryRelativeLayout.topMargin =mDispH * 551  / 680;
      mDevBatteryTextView.setLayoutParams(deviceBatteryRelativeLayout);

      RelativeLayout.LayoutParams fwNewAlertRelativeLayout= new RelativeLayout.LayoutParams(mDevFwVersionImageView.getLayoutParams());
      fwNewAlertRelativeLayout.width=mDispW * 47 / 360;
      fwNewAlertRelativeLayout.height=mDispH * 19  / 680;
      // Placed directly to the right of the firmware version text, so it follows that view's
      // scaled width.
      fwNewAlertRelativeLayout.leftMargin =fwVerRelativeLayout.leftMargin + fwVerRelativeLayout.width;
      fwNewAlertRelativeLayout.topMargin =mDispH * 509  / 680;
      mDevFwVersionImageView.setLayoutParams(fwNewAlertRelativeLayout);

      RelativeLayout.LayoutParams startRidingLayoutParams = new RelativeLayout.LayoutParams(mDeviceStartRiding.getLayoutParams());
      startRidingLayoutParams.width = mDispW * 330 / 360;
      startRidingLayoutParams.height = mDispH * 100 / 680;
      startRidingLayoutParams.topMargin = mDispH * 574 / 680;
      // Centred horizontally. For example, with mDispW = 1080 the width is 990 and the left margin
      // is 45.
      startRidingLayoutParams.leftMargin = (mDispW - startRidingLayoutParams.width) / 2;
      mDeviceStartRiding.setLayoutParams(startRidingLayoutParams);


      RelativeLayout.LayoutParams startRidingTextLayoutParams = new RelativeLayout.LayoutParams(mTvDeviceHomeStartRidingTitle.getLayoutParams());
      startRidingTextLayoutParams.height=mDispH * 40 /680;
      startRidingTextLayoutParams.topMargin=mDispH *611 /680;
      // Only the height and top are scaled here. Width and left margin come from the view's
      // existing params.
      mTvDeviceHomeStartRidingTitle.setLayoutParams(startRidingTextLayoutParams);
    }

}
