package com.lanbeza.gardia;

import android.bluetooth.BluetoothDevice;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanbeza.gardia.BLEmodel.BLEService;
import java.util.ArrayList;

/**
 * Activity that runs the Bluetooth discovery pages. Each page replaces the content view and is
 * then sized from mDispW and mDispH.
 */
public class MainActivity extends AppCompatActivity implements View.OnTouchListener {
    BluetoothDevice mNowDevice;
    private BLEService mBleService;

    //--------------------------------------------------------------------------------------------
    //BT Variable
    //--------------------------------------------------------------------------------------------
    private ArrayList<String[]> mBleScanData;
    private ArrayList<BluetoothDevice> mBleDeviceLists;
    private ArrayList<String[]> mSaveDevLists;

    private ScanListBaseAdapter mBleScanDataAdapter;
    private ListView mBleScanDevListView;

    private ProgressBar mBleScanPB3;
    private ProgressBar mBleScanPB2;

    //-----------------------------------------------------------------------------------------
    //UI
    private ImageView mDiscoveringNoDevicePrevPage = null;
    private ImageView mDiscoveringDeviceListPrevPage = null;
    private ImageView mDiscoveringNoDevMain = null;
    private ImageView mDiscoveringDeviceMain = null;
    private ImageView mDevFwVersionImageView = null;

    private TextView mTvDiscoveringNoDevBackBtnTitle = null;
    private TextView mTvDiscoveringDeviceBackBtnTitle = null;
    private TextView mTvDiscoveringNoDevTitle = null;
    private TextView mTvDiscoveringNoDevTitle2 = null;
    private TextView mTvDiscoveringNoDevTitle3 = null;
    private TextView mTvDiscoveringNoDevTitle4 = null;
    private TextView mTvDiscoveringDeviceTitle = null;

    private boolean mBleScanning = false;
    private boolean mForceReturnSystemSettingDeviceManagePage = false;    //Connect this device for system setting page
    private boolean mSystemSettingDeviceManageConnectBtnEnable = false;

    private boolean mBleSystemOff = false;

    private boolean mBleScanningReturnDiscover = true;  //true: back to welcome page, false: back to device manage page

    private String mNowPage = "";

    private String mDevScanName = "";
    private String mDevDfuOrgMac = "";
    private String mDevDfuMac = "";
    private String mDevDfuName = "";

    /**
     * Reset to 500 each time the device list page opens.
     */
    private int mBleDevConnectTick = 500;

    /**
     * Display size in pixels. While these stay 0, every scaled width, height and margin also comes
     * out 0.
     */
    private int mDispW = 0;
    private int mDispH = 0;
    private String mDevName = "Gardia R300";
    //-----------------------------------------------------------------------------------------

    private void bleNoDevicePageAutoLayout() {
        // Places the no-device page on a 360 x 680 design grid scaled to the display. Each value
        // is multiplied before it is divided, because in integer math 17 / 360 would already be 0.
        // On a 1080 x 2040 display, the back icon is 17 * 1080 / 360 = 51 px wide, and its top
        // margin is 20 * 2040 / 680 = 60 px.
        RelativeLayout.LayoutParams mRLP = new RelativeLayout.LayoutParams(mDiscoveringNoDevMain.getLayoutParams());
        mRLP.width = mDispW;
        mRLP.height = mDispH;
        mDiscoveringNoDevMain.setLayoutParams(mRLP);

        mRLP = new RelativeLayout.LayoutParams(mDiscoveringNoDevicePrevPage.getLayoutParams());
        mRLP.width = 17 * mDispW / 360;
        mRLP.height = 17 * mDispH / 680;
        mRLP.leftMargin = 15 * mDispW / 360;
        mRLP.topMargin = 20 * mDispH / 680;
        mDiscoveringNoDevicePrevPage.setLayoutParams(mRLP);

        mRLP = new RelativeLayout.LayoutParams(mTvDiscoveringNoDevBackBtnTitle.getLayoutParams());
        mRLP.width = 300 * mDispW / 360;
        mRLP.height = 30 * mDispH / 680;
        mRLP.leftMargin = 0 * mDispW / 360;
        mRLP.topMargin = 14 * mDispH / 680;
        mTvDiscoveringNoDevBackBtnTitle.setLayoutParams(mRLP);

        mRLP = new RelativeLayout.LayoutParams(mTvDiscoveringNoDevTitle.getLayoutParams());
        mRLP.width = 300 * mDispW / 360;
        mRLP.height = 30 * mDispH / 680;
        mRLP.leftMargin = 25 * mDispW / 360;
        mRLP.topMargin = 100 * mDispH / 680;
        mTvDiscoveringNoDevTitle.setLayoutParams(mRLP);

        mRLP = new RelativeLayout.LayoutParams(mTvDiscoveringNoDevTitle2.getLayoutParams());
        mRLP.width = 300 * mDispW / 360;
        mRLP.height = 50 * mDispH / 680;
        mRLP.leftMargin = 25 * mDispW / 360;
        mRLP.topMargin = 130 * mDispH / 680;
        mTvDiscoveringNoDevTitle2.setLayoutParams(mRLP);

        mRLP = new RelativeLayout.LayoutParams(mTvDiscoveringNoDevTitle3.getLayoutParams());
        mRLP.width = 300 * mDispW / 360;
        mRLP.height = 30 * mDispH / 680;
        mRLP.leftMargin = 25 * mDispW / 360;
        mRLP.topMargin = 495 * mDispH / 680;
        mTvDiscoveringNoDevTitle3.setLayoutParams(mRLP);

        mRLP = new RelativeLayout.LayoutParams(mTvDiscoveringNoDevTitle4.getLayoutParams());
        mRLP.width = 300 * mDispW / 360;
        mRLP.height = 50 * mDispH / 680;
        mRLP.leftMargin = 25 * mDispW / 360;
        mRLP.topMargin = 560 * mDispH / 680;
        mTvDiscoveringNoDevTitle4.setLayoutParams(mRLP);

        mRLP = new RelativeLayout.LayoutParams(mBleScanPB2.getLayoutParams());
        mRLP.width = 36 * mDispW / 360;
        mRLP.height = 36 * mDispH / 680;
        mRLP.leftMargin = 163 * mDispW / 360;
        mRLP.topMargin = 620 * mDispH / 680;
        mBleScanPB2.setLayoutParams(mRLP);
    }

    /**
     * Builds the device list page. New lists are made on every call, so earlier scan results are
     * dropped. The adapter shares mBleScanData, so entries added to it show in the list, and a
     * list position indexes straight into it.
     */
    private void bleDevListPage() {
        //Set UI Page
        mNowPage = "deviceListPage";
        mBleDevConnectTick = 500;

        setContentView(R.layout.discovering_device_list);

        mDiscoveringDeviceMain = findViewById(R.id.iv_discovering_device_main);
        mDiscoveringDeviceListPrevPage = findViewById(R.id.iv_discovering_device_list_prev_page);
        mTvDiscoveringDeviceBackBtnTitle = findViewById(R.id.tv_discovering_device_backbtn_title);
        mTvDiscoveringDeviceTitle = findViewById(R.id.tv_discovering_device_title);
        mBleScanDevListView = findViewById(R.id.lv_bledev_list);

        mBleDeviceLists = new ArrayList<BluetoothDevice>();
        mBleScanData = new ArrayList<String[]>();

        //new adapter and set adapter to list
        mBleScanDataAdapter = new ScanListBaseAdapter(getApplicationContext(), mBleScanData, mDispW, mDispH);
        mBleScanDevListView.setAdapter(mBleScanDataAdapter);

        mBleScanPB3 = findViewById(R.id.discovering_device_loading);
        mBleScanPB3.setVisibility(View.VISIBLE);

        bleDevListPageAutoLayout();

        mBleScanData.clear();   //In preparation for rescanning
        Log.d("Grad Debug", "mBleScanData.clear() size = " + String.valueOf(mBleScanData.size()));

        //Set on listener for discovering device list
        mBleScanDevListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("Grad Debug", "------------------------------ setOnItemClickListener() mBleScanning = " + mBleScanning);
                // The flag is cleared before connecting, so a second tap on the list does nothing.
                if (mBleScanning) {  //Only react while scanning
                    Log.d("Grad Debug", "------------------------------ setOnItemClickListener() testA1");

                    Log.d("Grad Debug", "setOnItemClickListener() " + String.valueOf(position));

                    // Each scan entry holds the name at index 0 and the MAC at index 1.
                    mDevDfuMac = ((String[]) mBleScanData.get(position))[1];
                    mDevDfuName = ((String[]) mBleScanData.get(position))[0];
                    Log.d("Grad Debug", "$$$$$$ mDevDfuMac(" + position + ") = " + mDevDfuMac + ",mDevDfuName = " + mDevDfuName);

                    mDevScanName = ((String[]) mBleScanData.get(position))[0];
                    mDevName = "GARDIA R300";
                    mBleScanning = false;

                    // Scanning stops before the connection to the picked entry starts.
                    scanLeDevice(false);
                    bleDevConnect(position);

                    // When this page was opened from the device manage page, the saved device list
                    // is updated before leaving the page.
                    if (!mBleScanningReturnDiscover) {
                        modifyMyDevicesList();
                    }
                    if (mForceReturnSystemSettingDeviceManagePage) {   //Connect this device for system setting page
                        mForceReturnSystemSettingDeviceManagePage = false;
                        scanLeDevice(false);
                        systemSettingDeviceManagePage();
                    } else {
                        deviceHomePage();
                    }
                } else {
                    Log.d("Grad Debug", "------------------------------ setOnItemClickListener() testA2");
                }
            }
        });

        //Back button: return to welcome page or device manage page
        mDiscoveringDeviceListPrevPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBleScanningReturnDiscover) {   //true: back to welcome page, false: back to device manage page
                    welcomeUi();
                } else {
                    // On this path mSaveDevLists must be non-null. The previous device mNowDevice
                    // is reconnected unless Bluetooth is off. With no saved device, the connect
                    // button is enabled instead.
                    if (mSaveDevLists.size() > 0) {
                        if (!mBleSystemOff) {
                            mBleService.connect(mNowDevice);
                        }
                    } else {
                        mSystemSettingDeviceManageConnectBtnEnable = true;
                    }
                    systemSettingDeviceManagePage();
                }
            }
        });
    }

    private void bleDevListPageAutoLayout() {
        // Uses the same 360 x 680 scaling as the no-device page. The list view keeps its own width
        // and height and only gets margins.
        RelativeLayout.LayoutParams mRLP = new RelativeLayout.LayoutParams(mDiscoveringDeviceMain.getLayoutParams());
        mRLP.width = mDispW;
        mRLP.height = mDispH;
        mDiscoveringDeviceMain.setLayoutParams(mRLP);

        mRLP = new RelativeLayout.LayoutParams(mDiscoveringDeviceListPrevPage.getLayoutParams());
        mRLP.width = 17 * mDispW / 360;
        mRLP.height = 17 * mDispH / 680;
        mRLP.leftMargin = 15 * mDispW / 360;
        mRLP.topMargin = 20 * mDispH / 680;
        mDiscoveringDeviceListPrevPage.setLayoutParams(mRLP);

        mRLP = new RelativeLayout.LayoutParams(mTvDiscoveringDeviceBackBtnTitle.getLayoutParams());
        mRLP.width = 300 * mDispW / 360;
        mRLP.height = 30 * mDispH / 680;
        mRLP.leftMargin = 30 * mDispW / 360;
        mRLP.topMargin = 14 * mDispH / 680;
        mTvDiscoveringDeviceBackBtnTitle.setLayoutParams(mRLP);

        mRLP = new RelativeLayout.LayoutParams(mBleScanDevListView.getLayoutParams());
        mRLP.leftMargin = 0 * mDispW / 360;
        mRLP.topMargin = 50 * mDispH / 680;
        mBleScanDevListView.setLayoutParams(mRLP);

        mRLP = new RelativeLayout.LayoutParams(mBleScanPB3.getLayoutParams());
        mRLP.width = 36 * mDispW / 360;
        mRLP.height = 36 * mDispH / 680;
        mRLP.leftMargin = 163 * mDispW / 360;
        mRLP.topMargin = 555 * mDispH / 680;
        mBleScanPB3.setLayoutParams(mRLP);

        mRLP = new RelativeLayout.LayoutParams(mTvDiscoveringDeviceTitle.getLayoutParams());
        mRLP.width = 400 * mDispW / 360;
        mRLP.height = 40 * mDispH / 680;
        mRLP.leftMargin = 5 * mDispW / 360;
        mRLP.topMargin = 600 * mDispH / 680;
        mTvDiscoveringDeviceTitle.setLayoutParams(mRLP);
    }

    //Show or hide the new firmware indicator and ask the user to update
    private void device_fw_new_version(boolean new_version_flag) {
        if (new_version_flag) {
            mDevFwVersionImageView.setVisibility(View.VISIBLE);
            mDevDfuOrgMac = mDevDfuMac;
            fwUpdateConfirmDialog();    //Show user firmware update Confirm dialog
        } else {
            mDevFwVersionImageView.setVisibility(View.INVISIBLE);    //Disable upgrade pic
        }
    }
}
