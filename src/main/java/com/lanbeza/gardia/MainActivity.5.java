package com.lanbeza.gardia;

import android.graphics.Color;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanbeza.gardia.BLEmodel.BLEService;
import java.util.ArrayList;

import pl.droidsonroids.gif.GifDrawable;

public class MainActivity extends AppCompatActivity implements View.OnTouchListener {
    private ProgressBar mBleScanPB;
    private ProgressBar mBleScanPB2;
    private BLEService mBleService;
    private DfuObject mDfuObject;
    private ArrayList<String[]> mSaveDevLists;
    private Thread mThread;
    private ImageView mLandingMain = null;
    private ImageView mWelcomeMain = null;
    private ImageView mDiscoveringMain = null;
    private ImageView mDiscoveringPrevPage = null;
    private ImageView mDiscoveringNoDevMain = null;
    private ImageView mSystemSettingDeviceManageBackBtn = null;
    private ImageView mSystemSettingDeviceManageAddNewBtn = null;
    private TextView mLandingSwVer = null;
    private TextView mTvWelcome = null;
    private TextView mTvWelcomeBtnTitle = null;
    private TextView mTvDiscoveringBackBtnTitle = null;
    private TextView mTvDiscoveringTitle = null;
    private TextView mTvDiscoveringTitle2 = null;
    private TextView mTvDiscoveringNoDevBackBtnTitle = null;
    private TextView mTvDiscoveringNoDevTitle = null;
    private TextView mTvDiscoveringNoDevTitle2 = null;
    private TextView mTvDiscoveringNoDevTitle3 = null;
    private TextView mTvDiscoveringNoDevTitle4 = null;
    private TextView mDevUuidTextView = null;
    private TextView mFwVerTextView = null;
    private TextView mDevBatteryTextView = null;
    private TextView mRidingBatteryTextView = null;
    private TextView mSystemSettingDevAddNewTitle = null;
    private TextView mSystemSettingDevConnectBtnTitle = null;
    private TextView mSystemSettingDevNowUuid = null;
    private ImageView mWelcomeDrag;
    private ImageView mDiscoveringNoDevicePrevPage = null;
    private boolean mBleScanning = false;
    private boolean mBleScanHasDev = false;
    private boolean mBleEarlyConnect = false;
    private boolean mSystemSettingDeviceManageConnectBtnEnable = false;
    private boolean mNeedFwUpdate = false;
    private boolean mFwUpdateDo = false;
    private boolean mBleDevConnectTickEnable = false;
    private boolean mBleScanningReturnDiscover = true;
    private boolean mDfuRadarWaitBootAfterTickEnable = false;
    private boolean mDfuCheckVersionEnable = false;
    private boolean mDfuCheckVersionSuccess = false;
    private boolean mDfuCheckVersionFailed = false;
    private boolean mDfuSimDo = false;
    private int mDfuSimDoCycle = 0;
    private String mNowPage = "";
    private String mDevUUID = "---";
    private String mDevManufactureName = "";
    private String mDevSoftwareVersion = "---";
    private String mDevModelNumber = "";
    private String mDevSerialNumber = "";
    private int mDeviceAttributeTick = 0;
    private int mDevBatteryLevel = 0;
    private int mBleDevConnectTick = 500;
    private int mDispW = 0;
    private int mDispH = 0;
    private int mWelcomePageMoveNum = 0;
    private int mSaveDevDataIdx = 0;
    private boolean mRadarFwUpdate = false;
    private boolean mWelcomePageMoveDo = false;
    private int mBleTempDataIdx = 0;

    /**
     * Drives the attribute reads from a tick counter. Each BLE read is requested with a "...Do"
     * call and its result is picked up 30 ticks later, in the next case. For example, the
     * manufacture name requested at 1 is read at 30, and the software version requested at 60 is
     * read at 120. Reordering the cases would read values before they are requested.
     */
    private void getDeviceAttribute(int deviceAttributeTick) {
        // Without a service the counter goes back to 0, so the sequence starts over from the first
        // read once a service exists.
        if (mBleService == null) {
            mDeviceAttributeTick = 0;
        } else {
            switch (deviceAttributeTick) {
                case 1:
                    mBleService.getDeviceManufactureNameDo();
                    break;
                case 30:
                    mBleService.getDeviceModelNumberDo();
                    mDevManufactureName = mBleService.getDeviceManufactureName();
                    Log.d("Grad Debug", "mDevManufactureName =" + mDevManufactureName);
                    break;
                case 60:
                    mBleService.getSoftwareVersionDo();
                    mDevModelNumber = mBleService.getDeviceModelNumber();
                    break;
                case 90:
                    mBleService.getDeviceSerialNumberDo();
                    break;
                case 120:
                    mBleService.getDeviceBatteryLevelDo();
                    mDevSerialNumber = mBleService.getDeviceSerialNumber();
                    // Test mode that feeds fixed versions instead of the device's. The first pass
                    // reports "R0.6.5", the next two report "R0.7.5", and after that the real
                    // version is used. getNeedUpdate sees the version from the previous pass,
                    // because it runs before the overwrite.
                    if (mDfuSimDo) {
                        mDfuObject.getNeedUpdate(mDevSoftwareVersion);
                        if (mDfuSimDoCycle == 0) {
                            mDfuSimDoCycle = 1;
                            mDevSoftwareVersion = "R0.6.5";
                        }
                        else if (mDfuSimDoCycle == 1 || mDfuSimDoCycle == 2) {
                            mDfuSimDoCycle++;
                            mDevSoftwareVersion = "R0.7.5";
                        }
                        else {
                            mDevSoftwareVersion = mBleService.getSoftwareVersion();
                        }
                    } else {
                        mDevSoftwareVersion = mBleService.getSoftwareVersion();
                    }
                    mDfuRadarWaitBootAfterTickEnable = false;
                    if (mDfuObject != null) {
                        // Serials of five characters or fewer, including the "---" placeholder,
                        // never set a download path.
                        if (mDevSerialNumber.length() > 5) {
                            mDfuObject.setDownloadPath(mDevSerialNumber);
                            mDfuObject.getFileInfo();
                        }
                    }
                    // One-shot check: the flag is cleared here, so each request compares versions
                    // only once. Success also clears the pending-update flag.
                    if (mDfuCheckVersionEnable) {
                        mDfuCheckVersionEnable = false;
                        if (checkDfuUpdateVersion()) {
                            mDfuCheckVersionSuccess = true;
                            mNeedFwUpdate = false;
                        } else {
                            mDfuCheckVersionFailed = true;
                        }
                    }
                    // Page names are compared as exact strings, including the "()" suffix used by
                    // the settings pages.
                    if (mNowPage.equals("deviceHomePage")) {
                        if (mDevSerialNumber.length() > 5) {
                            mDevUUID = mDevSerialNumber;
                            mDfuObject.setDownloadPath(mDevUUID);
                        }
                        reflashDevConnectHomePage();
                        Log.d("Grad Debug", "80 -> " + String.valueOf(mSaveDevDataIdx) + "," + mSaveDevLists.get(mSaveDevDataIdx)[2] + "," + mDevSerialNumber);
                        // Each saved entry is a four-element array whose index 2 holds the serial,
                        // with "---" meaning it is not known yet. The entry is replaced by a new
                        // array rather than edited, and then persisted. mSaveDevDataIdx must be a
                        // valid index here, or get throws.
                        if (mSaveDevLists.get(mSaveDevDataIdx)[2].equals("---")) {
                            String[] mTempSaveDevData = {
                                    mSaveDevLists.get(mSaveDevDataIdx)[0],
                                    mSaveDevLists.get(mSaveDevDataIdx)[1],
                                    mDevSerialNumber,
                                    mSaveDevLists.get(mSaveDevDataIdx)[3]
                            };
                            mSaveDevLists.set(mSaveDevDataIdx, mTempSaveDevData);
                            mDevUuidTextView.setText(mDevSerialNumber);
                            saveCfg();
                        }
                    }
                    Log.d("Grad Debug", ">>>>>>>>>>>>>>> systemSettingDeviceManagePage() = " + mNowPage + "," + mDevSerialNumber + "," + String.valueOf(mSaveDevDataIdx));
                    if (mNowPage.equals("systemSettingDeviceManagePage()")) {
                        mSystemSettingDevNowUuid.setText(mDevSerialNumber);
                        if (mSaveDevLists.get(mSaveDevDataIdx)[2].equals("---")) {
                            String[] mTempSaveDevData = {
                                    mSaveDevLists.get(mSaveDevDataIdx)[0],
                                    mSaveDevLists.get(mSaveDevDataIdx)[1],
                                    mDevSerialNumber,
                                    mSaveDevLists.get(mSaveDevDataIdx)[3]
                            };
                            mSaveDevLists.set(mSaveDevDataIdx, mTempSaveDevData);
                            saveCfg();
                        }
                        mSystemSettingDeviceManageConnectBtnEnable = true;
                        mSystemSettingDevConnectBtnTitle.setVisibility(View.VISIBLE);
                        mSystemSettingDevConnectBtnTitle.setTextColor(Color.rgb(255, 218, 0));
                        mSystemSettingDeviceManageAddNewBtn.setVisibility(View.VISIBLE);
                        mSystemSettingDeviceManageAddNewBtn.setImageResource(R.drawable.device_add_cross);
                        mSystemSettingDevAddNewTitle.setTextColor(Color.rgb(255, 255, 255));
                        mSystemSettingDeviceManageBackBtn.setVisibility(View.VISIBLE);
                        // With exactly one saved device, the add button uses the alternate image
                        // and a dimmed text color.
                        if (mSaveDevLists.size() == 1) {
                            mSystemSettingDeviceManageAddNewBtn.setImageResource(R.drawable.device_add_cross_2);
                            mSystemSettingDevAddNewTitle.setTextColor(Color.rgb(59, 71, 93));
                        }
                    }
                    if (mNowPage.equals("systemSettingDeviceManageConnectPage()")) {
                        mSystemSettingDeviceManageConnectBtnEnable = true;
                    }
                    break;
                case 150:
                    mDevBatteryLevel = mBleService.getDeviceBatteryLevel();
                    Log.d("Grad Debug", "100 -> " + String.valueOf(mDevBatteryLevel));
                    if (mNowPage.equals("deviceHomePage")) {
                        mDevBatteryTextView.setText(String.valueOf(mDevBatteryLevel) + "%");
                    }
                    if (mNowPage.equals("ridingPage")) {
                        mRidingBatteryTextView.setText(String.valueOf(mDevBatteryLevel) + "%");
                    }
                    getRidingBatteryReminaing();
                    break;
            }
            // After the initial sequence, every tick that is a multiple of 100 (200, 300, ...)
            // refreshes the battery. The refresh is skipped during a firmware update and while
            // mNowPage equals "SystemSettingDeviceManageConnectPage".
            if (deviceAttributeTick > 150) {
                if ((deviceAttributeTick % 100) == 0) {
                    if (!mFwUpdateDo) {
                        if (!mNowPage.equals("SystemSettingDeviceManageConnectPage")) {
                            mBleService.getDeviceBatteryLevelDo();
                            mDevBatteryLevel = mBleService.getDeviceBatteryLevel();
                            getRidingBatteryReminaing();
                        }
                    }
                    if (mNowPage.equals("deviceHomePage")) {
                        mFwVerTextView.setText(mDevSoftwareVersion);
                    }
                }
            }
        }
    }

    /**
     * Treats the device as up to date when it matches the DFU version. Outside radar mode, the
     * first four characters are compared, so "R0.7.5" against "R0.7.9" matches on "R0.7". Both
     * strings must have at least four characters, or substring throws.
     */
    private boolean checkDfuUpdateVersion() {
        String mDfuVer = mDfuObject.getDfuVersion();
        Log.d("Grad Debug", "checkDfuUpdateVersion() " + mDevSoftwareVersion + "," + mDfuVer);

        if (!mRadarFwUpdate) {
            if (mDevSoftwareVersion.substring(0, 4).equals(mDfuVer.substring(0, 4))) {
                return true;
            }
        } else {
            if (mRadarFwUpdate) {
                // In radar mode, the last character of the device version is compared with the DFU
                // version's character at the same index. "R0.6.5" against "R0.7.5" compares index
                // 5 and matches on "5". The DFU version must be at least as long as the device
                // version.
                if (mDevSoftwareVersion.substring(mDevSoftwareVersion.length() - 1, mDevSoftwareVersion.length()).equals(mDfuVer.substring(mDevSoftwareVersion.length() - 1, mDevSoftwareVersion.length()))) {
                    return true;
                }
            }
        }
        // Exact equality is the fallback when the partial comparison does not match.
        if (mDevSoftwareVersion.equals(mDfuVer)) {
            return true;
        }
        return false;
    }

    /**
     * Builds the next version by keeping the leading characters and adding one to the digit after
     * them. The rest of the string is dropped. With five or more characters the fifth character is
     * used: "1.2.3" becomes "1.2.4" and "1.2.9" becomes "1.2.10". Otherwise the fourth is used:
     * "1.23" becomes "1.24". That character must be a digit or parseInt throws, and strings
     * shorter than four characters throw.
     */
    private String modifyDevSoftwareVersion() {
        String mDfuVer;
        int mVerLen = mDevSoftwareVersion.length();
        if (mVerLen >= 5) {
            int mVer = Integer.parseInt(mDevSoftwareVersion.substring(4, 5));
            mVer++;
            mDfuVer = mDevSoftwareVersion.substring(0, 4) + String.valueOf(mVer);
        } else {
            int mVer = Integer.parseInt(mDevSoftwareVersion.substring(3, 4));
            mVer++;
            mDfuVer = mDevSoftwareVersion.substring(0, 3) + String.valueOf(mVer);
        }
        Log.d("Grad Debug", "modifyDevSoftwareVersion() = " + mDfuVer);
        return (mDfuVer);
    }

    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each new press restarts the drag count. Counting is armed only on the welcome
                // page.
                mWelcomePageMoveNum = 0;
                if (mNowPage.equals("welcomePage")) {
                    mWelcomePageMoveDo = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mNowPage.equals("welcomePage")) {
                    if (mWelcomePageMoveDo) {
                        mWelcomePageMoveNum++;
                        // Five move events in one press count as a drag. Disarming here keeps the
                        // rest of the same drag from navigating again.
                        if (mWelcomePageMoveNum >= 5) {
                            mWelcomePageMoveNum = 0;
                            mWelcomePageMoveDo = false;
                            // With no saved devices the drag goes to discovery and enables
                            // Bluetooth. Otherwise it goes straight to the device home page with
                            // an early connect.
                            if (mSaveDevLists.size() == 0) {
                                mBleEarlyConnect = false;
                                enableBT();
                                deviceDiscoverPage();
                            } else {
                                mBleEarlyConnect = true;
                                deviceHomePage();
                            }
                        }
                    }
                }
                break;
        }
        // Consuming every event keeps the move events of the press coming to this listener.
        return true;
    }

    private void welcomeUi() {
        mNowPage = "welcomePage";
        setContentView(R.layout.welcome);
        mWelcomeMain = (ImageView) findViewById(R.id.iv_welcome_main);

        mWelcomeDrag = (ImageView) findViewById(R.id.welcome_drag);
        mTvWelcome = (TextView) findViewById(R.id.tv_welcome);
        mTvWelcomeBtnTitle = (TextView) findViewById(R.id.tv_title_btn);

        mWelcomeMain.setOnTouchListener(this);

        // If the GIF fails to load, the error is only logged and the drag hint stays as laid out.
        try {
            GifDrawable gifFromResource = new GifDrawable( getResources(), R.drawable.home_drag );
            mWelcomeDrag.setImageDrawable( gifFromResource );
        }
        catch ( Exception e ) {
            e.printStackTrace();
        }

        // Returning to the welcome page drops any current BLE connection.
        if (mBleService != null) {
            mBleService.disconnect();
        }
        waitToWelcomePageAutoLayout();
    }

    /**
     * Positions are scaled from a 360 x 680 design grid to the screen size. Multiplying before the
     * integer division keeps precision. If mDispW or mDispH is still 0, every size and margin
     * comes out as 0.
     */
    private void waitToWelcomePageAutoLayout() {
        /* iv_welcome_main */
        RelativeLayout.LayoutParams mTempLayoutParams = new RelativeLayout.LayoutParams(mWelcomeMain.getLayoutParams());
        mTempLayoutParams.width = mDispW;
        mTempLayoutParams.height = mDispH;
        mWelcomeMain.setLayoutParams(mTempLayoutParams);

        /* welcome_drag */
        mTempLayoutParams = new RelativeLayout.LayoutParams(mWelcomeDrag.getLayoutParams());
        mTempLayoutParams.width = (mDispW * 100) / 360;
        mTempLayoutParams.height = (mDispH * 50) / 680;
        // Centers the view horizontally. On a 1080-wide screen the width is 1080*100/360 = 300, so
        // the margin is (1080-300)/2 = 390.
        mTempLayoutParams.leftMargin = ((mDispW) - mTempLayoutParams.width) / 2;
        mTempLayoutParams.topMargin = (mDispH * 555) / 680;
        mWelcomeDrag.setLayoutParams(mTempLayoutParams);

        /* tv_welcome */
        mTempLayoutParams = new RelativeLayout.LayoutParams(mTvWelcome.getLayoutParams());
        mTempLayoutParams.width = (mDispW * 200) / 360;
        mTempLayoutParams.height = (mDispH * 30) / 680;
        mTempLayoutParams.leftMargin = (mDispW * 74) / 360;
        mTempLayoutParams.topMargin = (mDispH * 100) / 680;
        mTvWelcome.setLayoutParams(mTempLayoutParams);

        /* tv_title_btn */
        mTempLayoutParams = new RelativeLayout.LayoutParams(mTvWelcomeBtnTitle.getLayoutParams());
        mTempLayoutParams.width = mDispW;
        mTempLayoutParams.height = (mDispH * 60) / 680;
        mTempLayoutParams.topMargin = (mDispH * 605) / 680;
        mTvWelcomeBtnTitle.setLayoutParams(mTempLayoutParams);
    }

    private void deviceDiscoverPage() {
        mNowPage = "deviceDiscoverPage";
        // Entering discovery resets the scan index, marks no device found, and restarts the
        // connect tick at 500.
        mBleTempDataIdx = 0;
        mBleDevConnectTickEnable = true;
        mBleDevConnectTick = 500;
        setContentView(R.layout.discovering);
        mDiscoveringMain = (ImageView) findViewById(R.id.iv_discovering_main);
        mDiscoveringPrevPage = (ImageView) findViewById(R.id.iv_discovering_prev_page);
        mTvDiscoveringBackBtnTitle = (TextView) findViewById(R.id.tv_discovering_backbtn_title);
        mTvDiscoveringTitle = (TextView) findViewById(R.id.tv_discovering_title);
        mTvDiscoveringTitle2 = (TextView) findViewById(R.id.tv_discovering_title2);
        mBleScanPB = (ProgressBar) findViewById(R.id.discovering_loading);
        mBleScanPB.setVisibility(View.VISIBLE);
        mBleScanHasDev = false;

        // Any existing connection is dropped before a new scan starts.
        if (mBleService != null) {
            mBleService.disconnect();
        }
        // prev_page btn
        mDiscoveringPrevPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mBleScanningReturnDiscover tells whether discovery was opened from the welcome
                // flow or from device management. Going back to device management restores the
                // flag to true, so the next discovery defaults to the welcome flow.
                if (mBleScanningReturnDiscover) {
                    scanLeDevice(false);
                    welcomeUi();
                } else {
                    scanLeDevice(false);
                    mBleScanning = false;
                    mBleScanningReturnDiscover = true;
                    mSystemSettingDeviceManageConnectBtnEnable = true;
                    systemSettingDeviceManagePage();
                }
            }
        });
        deviceDiscoverPageAutoLayout();
        checkBleFunc(true);
    }

    private void deviceDiscoverPageAutoLayout() {
        /* iv_discovering_main */
        RelativeLayout.LayoutParams mTempLayoutParams = new RelativeLayout.LayoutParams(mDiscoveringMain.getLayoutParams());
        mTempLayoutParams.width = mDispW;
        mTempLayoutParams.height = mDispH;
        mDiscoveringMain.setLayoutParams(mTempLayoutParams);

        /* iv_discovering_prev_page */
        mTempLayoutParams = new RelativeLayout.LayoutParams(mDiscoveringPrevPage.getLayoutParams());
        mTempLayoutParams.width = (mDispW * 17) / 360;
        mTempLayoutParams.height = (mDispH * 17) / 680;
        mTempLayoutParams.leftMargin = (mDispW * 15) / 360;
        mTempLayoutParams.topMargin = (mDispH * 20) / 680;
        mDiscoveringPrevPage.setLayoutParams(mTempLayoutParams);

        /* tv_discovering_backbtn_title */
        mTempLayoutParams = new RelativeLayout.LayoutParams(mTvDiscoveringBackBtnTitle.getLayoutParams());
        mTempLayoutParams.width = (mDispW * 300) / 360;
        mTempLayoutParams.height = (mDispH * 30) / 680;
        mTempLayoutParams.leftMargin = (mDispW * 20) / 360;
        mTempLayoutParams.topMargin = (mDispH * 14) / 680;
        mTvDiscoveringBackBtnTitle.setLayoutParams(mTempLayoutParams);

        /* tv_discovering_title */
        mTempLayoutParams = new RelativeLayout.LayoutParams(mTvDiscoveringTitle.getLayoutParams());
        mTempLayoutParams.width = mDispW;
        mTempLayoutParams.height = ((mDispH * 30) / 680);
        mTempLayoutParams.topMargin = ((mDispH * 430) / 680);
        mTvDiscoveringTitle.setLayoutParams(mTempLayoutParams);

        /* tv_discovering_title2 */
        mTempLayoutParams = new RelativeLayout.LayoutParams(mTvDiscoveringTitle2.getLayoutParams());
        // 360/360 of the width, which is the full screen width.
        mTempLayoutParams.width = ((mDispW * 360) / 360);
        mTempLayoutParams.height = ((mDispH * 60) / 680);
        mTempLayoutParams.topMargin = ((mDispH * 460) / 680);
        mTvDiscoveringTitle2.setLayoutParams(mTempLayoutParams);

        /* discovering_loading */
        mTempLayoutParams = new RelativeLayout.LayoutParams(mBleScanPB.getLayoutParams());
        mTempLayoutParams.width = (mDispW * 36) / 360;
        mTempLayoutParams.height = ((mDispH * 36) / 680);
        mTempLayoutParams.leftMargin = ((mDispW * 163) / 360);
        mTempLayoutParams.topMargin = ((mDispH * 620) / 680);
        mBleScanPB.setLayoutParams(mTempLayoutParams);
    }

    private void landingPage() {
        setContentView(R.layout.landing);
        mLandingMain = (ImageView) findViewById(R.id.iv_landing_main);
        mLandingSwVer = (TextView) findViewById(R.id.tv_sw_ver);
        // The version text shown here is a fixed string and does not come from the app package.
        mLandingSwVer.setText("{ 1.8.91 }");
        landingPageAutoLayout();
    }

    private void landingPageAutoLayout() {
        /* iv_landing_main */
        RelativeLayout.LayoutParams mTempLayoutParams = new RelativeLayout.LayoutParams(mLandingMain.getLayoutParams());
        mTempLayoutParams.width = mDispW;
        mTempLayoutParams.height = mDispH;
        mLandingMain.setLayoutParams(mTempLayoutParams);

        /* tv_sw_ver */
        mTempLayoutParams = new RelativeLayout.LayoutParams(mLandingSwVer.getLayoutParams());
        mTempLayoutParams.width = (mDispW * 100) / 360;
        mTempLayoutParams.height = (mDispH * 30) / 680;
        mTempLayoutParams.leftMargin = (mDispW * 150) / 360;
        mTempLayoutParams.topMargin = (mDispH * 620) / 680;
        mLandingSwVer.setLayoutParams(mTempLayoutParams);
    }

    private void waitToWelcomePage() {
        // The page name is set before the delay, so welcome-page touch handling applies while the
        // landing screen is still shown.
        mNowPage = "welcomePage";
        // Waits two seconds off the UI thread, then builds the welcome UI on the UI thread, where
        // views must be created. If the thread is interrupted, the welcome page is never shown.
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            welcomeUi();
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        mThread.start();
    }

    private void bleNoDevicePage() {
        mNowPage = "noDevicePage";
        setContentView(R.layout.discovering_no_device);
        mDiscoveringNoDevMain = (ImageView) findViewById(R.id.iv_no_discovering_main);
        mDiscoveringNoDevicePrevPage = (ImageView) findViewById(R.id.iv_discovering_no_device_prev_page);
        mTvDiscoveringNoDevBackBtnTitle = (TextView) findViewById(R.id.tv_discovering_no_dev_backbtn_title);
        mTvDiscoveringNoDevTitle = (TextView) findViewById(R.id.tv_discovering_no_dev_title);
        mTvDiscoveringNoDevTitle2 = (TextView) findViewById(R.id.tv_discovering_no_dev_title2);
        mTvDiscoveringNoDevTitle3 = (TextView) findViewById(R.id.tv_discovering_no_dev_title3);
        mTvDiscoveringNoDevTitle4 = (TextView) findViewById(R.id.tv_discovering_no_dev_title4);
        mBleScanPB2 = (ProgressBar) findViewById(R.id.discovering_no_device_loading);
        mBleScanPB2.setVisibility(View.VISIBLE);
        // Scanning restarts at once on the no-device page, so a device can still be found while
        // this page is displayed.
        mBleScanHasDev = false;
        // Event Listener
        mDiscoveringNoDevicePrevPage.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 welcomeUi();
             }
        });
        bleNoDevicePageAutoLayout();
        scanLeDevice(true);
    }

}
