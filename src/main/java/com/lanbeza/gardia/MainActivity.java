package com.lanbeza.gardia;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.lanbeza.gardia.BLEmodel.BLEService;
import java.util.ArrayList;

/**
 * This activity keeps every screen's views, the BLE state and the firmware update state as fields.
 * Because it implements View.OnTouchListener, any view given this activity as its listener reports
 * touches here.
 */
public class MainActivity extends AppCompatActivity implements View.OnTouchListener{

    private static final String APP_VER ="1.8.91";
    private static final String APP_RELEASE_DATE ="2023.01.30";
    /**
     * This is a compile-time constant, so Java drops any block guarded by it. Changing it takes
     * effect only after a rebuild.
     */
    private final static boolean DEV_UPDATE_FORCE = false;
    /**
     * There are only two vehicle sizes, 0 and 1. They pair with the two sets of eight car views
     * and eight alarm views, one per size.
     */
    private static final int BIG_CAR = 0;
    private static final int BLE_CONNECT_TIMEOUT = 500;
    private static final int BLE_DATA_TIMEOUT = 50;
    private static final String BROADCAST_TAG = "BRYTON_BLE";
    /**
     * The approach levels are ordered 0, 1 and 2, from no approach to fast approach.
     */
    private static final int CAR_FAST_APPROACH = 2;
    /**
     * The fast threshold is twice the normal one, 10 against 5.
     */
    private static final int CAR_FAST_RANGE_THRESHOLD = 10;
    /**
     * Eight matches the literal length of every per-car array in CarDataPackage and
     * CarDataTempPackage, and the eight numbered big-car, small-car and alarm views. Those arrays
     * use the literal 8 rather than this constant, so changing the car count means changing every
     * one of them together.
     */
    private static final int CAR_ITEM_MAX = 8;
    private static final double CAR_MAX_DISTANCE = 110.0;
    private static final int CAR_NORMAL_APPROACH = 1;
    private static final int CAR_NORMAL_RANGE_THRESHOLD = 5;
    private static final int CAR_NO_APPROACH = 0;
    /**
     * This is a compile-time constant, so code guarded by it is left out of the build while it is
     * false. Changing it requires recompiling.
     */
    private static final boolean CAR_SIM = false;
    /**
     * The light control codes run from 1 to 8, each distinct. None of them is 0, so 0 never names
     * a light mode here.
     */
    private static final int LIGHT_CTRL_BLAKE_OFF = 8;
    private static final int LIGHT_CTRL_BLAKE_ON = 7;
    private static final int LIGHT_CTRL_DAY_FLASH = 4;
    private static final int LIGHT_CTRL_HIGH_SOLID = 1;
    private static final int LIGHT_CTRL_LOW_SOLID = 2;
    private static final int LIGHT_CTRL_NIGHT_FLASH = 5;
    private static final int LIGHT_CTRL_PELOTON = 3;
    private static final int LIGHT_CTRL_STANDBY = 6;
    /**
     * mDevDf is an array of DevHomeFragment.
     */
    private static final int MY_DEV_NUM = 1;
    /**
     * ALL is the bitwise OR of OS and RADAR (1 | 2 = 3). The nonzero update values therefore
     * combine as bit flags, and NONE (0) has no bit set.
     */
    private static final int OTA_UPDATE_ALL = 3;
    private static final int OTA_UPDATE_NONE = 0;
    private static final int OTA_UPDATE_OS = 1;
    private static final int OTA_UPDATE_RADAR = 2;
    private static final int PERMISSION_REQUEST_BACKGROUND_LOCATION = 2;
    private static final int PERMISSION_REQUEST_FINE_LOCATION = 1;
    private static final int REQUEST_CODE_REQUIRED_PERMISSIONS = 1;
    /**
     * This is a long literal, 30000.
     */
    private static final long SCAN_PERIOD = 30000L;
    private static final int SMALL_CAR = 1;
    private static final int UI_DISP_H = 680;
    private static final int UI_DISP_W = 360;
    private static final int UI_WAIT_TIME = 20;
    private static final String[] SYS_LANG_TAB = {"English", "Deutsch", "Espa\u00f1ol", "Fran\u00e7ais", "Magyar",
            "Italiano", "\u65e5\u672c\u8a9e", "\ud55c\uad6d\uc5b4", "Norsk", "Nederlands", "Polski", "Portugu\u00eas",
            "Rom\u00e2n\u00e1", "\u0e20\u0e32\u0e29\u0e32\u0e44\u0e17\u0e22", "\u7b80\u4f53\u4e2d\u6587",
            "\u7e41\u9ad4\u4e2d\u6587"};
    /**
     * Below Android 12, BLE scanning requires location permission instead of the Bluetooth runtime
     * permissions, so this is the set that applies on older releases.
     */
    private static final String[] BLE_PERMISSIONS = {"android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION"};
    /**
     * BLUETOOTH_SCAN and BLUETOOTH_CONNECT are runtime permissions only from Android 12 (API 31)
     * onward. Earlier releases do not define them, so this set applies only at that level and
     * above.
     */
    private static final String[] ANDROID_12_BLE_PERMISSIONS = {"android.permission.BLUETOOTH_SCAN",
            "android.permission.BLUETOOTH_CONNECT"};

    // Temporary per-target values, one slot per tracked car
    static class CarDataTempPackage {
        /**
         * This uses the same slot indexing as CarDataPackage. rangeTarget, cycleMax and cycleIndex
         * at index i belong to one car, so the three lengths must stay equal.
         */
        int[] rangeTarget = new int[8];
        int[] cycleMax = new int[8];
        int[] cycleIndex = new int[8];

        /**
         * Every slot starts at 0. The bound of 8 must stay equal to the array length for the loop
         * to cover all slots without going out of range.
         */
        public CarDataTempPackage() {
            for (int i = 0; i < 8; i++) {
                rangeTarget[i] = 0;
                cycleMax[i] = 0;
                cycleIndex[i] = 0;
            }
        }
    }

    // Radar target data, one slot per tracked car
    static class CarDataPackage {
        /**
         * These are parallel arrays indexed by car slot. The level, side, range and speed at index
         * i all describe the same target, so the four arrays must keep the same length.
         */
        int[] threadLevelTarget = new int[8];
        int[] threadSideTarget = new int[8];
        int[] rangeTarget = new int[8];
        int[] speedTarget = new int[8];

        /**
         * Every slot starts at 0. The loop bound of 8 equals each array's length, so it reaches
         * every slot and never runs past the end.
         */
        public CarDataPackage() {
            for (int i = 0; i < 8; i++) {
                threadLevelTarget[i] = 0;
                threadSideTarget[i] = 0;
                rangeTarget[i] = 0;
                speedTarget[i] = 0;
            }
        }
    }

    private ArrayList<BluetoothDevice> mBleDeviceLists;
    private ArrayList<String[]> mBleScanData;
    private ScanListBaseAdapter mBleScanDataAdapter;
    private ListView mBleScanDevListView;
    private ProgressBar mBleScanPB;
    private ProgressBar mBleScanPB2;
    private ProgressBar mBleScanPB3;
    private BluetoothLeScanner mBleScanner;
    private BluetoothLeScanner mBleScannerOta;
    private BLEService mBleService;
    private BluetoothAdapter mBluetoothAdapter;
    private DevHomeFragment[] mDevDf;
    private DfuObject mDfuObject;
    private AlertDialog mDia_chkLocation;
    private ListView mExistDevListView;
    private ArrayList<String[]> mExistDevLists;
    private ExistDeviceListBaseAdapter mExistDeviceDataAdapter;
    private IntentFilter mFilter;
    private IntentFilter mFilter2;
    private LanguageListBaseAdapter mLanguageListBaseAdapter;
    private ListView mListLangItem;
    private ArrayList<LanguageObj> mListLanguage;
    /**
     * This has package access rather than private, unlike most fields here, so other classes in
     * the package can read it directly.
     */
    BluetoothDevice mNowDevice;
    private BleReceiver mReceiver;
    /**
     * There are two receivers, each paired with its own filter, mFilter and mFilter2.
     */
    private BleReceiver2 mReceiver2;
    private ArrayList<String[]> mSaveDevLists;
    /**
     * This also has package access, so it is reachable from outside the class within
     * com.lanbeza.gardia.
     */
    SharedPreferences mSharedPreferences;
    private Thread mThread;
    /**
     * This keeps a second Thread reference apart from mThread, so the two can be started and
     * stopped independently.
     */
    private Thread mUiThread;
    private ImageView mWelcomeDrag;
    /**
     * This starts as an empty array rather than null, so a length check or loop over it is valid
     * before any device list has been built.
     */
    private int[] mExistDevMapLists = new int[0];
    private int mExistDevMapListsIdx = 0;
    /**
     * Every view field starts as null and holds a view only after it is bound to the layout. Using
     * one before that throws NullPointerException.
     */
    private ImageView mLandingMain = null;
    private ImageView mWelcomeMain = null;
    private ImageView mDiscoveringMain = null;
    private ImageView mDiscoveringPrevPage = null;
    private ImageView mDiscoveringNoDevicePrevPage = null;
    private ImageView mDiscoveringDeviceListPrevPage = null;
    private ImageView mDiscoveringNoDevMain = null;
    private ImageView mDiscoveringDeviceMain = null;
    private ImageView mDeviceHomeMain = null;
    private ImageView mRidingLightMain = null;
    private ImageView mSystemSetting = null;
    private ImageView mDeviceStartRiding = null;
    private ImageView mDevFwVersionImageView = null;
    private ImageView mRidingMain = null;
    private ImageView mRidingBackPage = null;
    private ImageView mRidingLight = null;
    private ImageView mRidingVoice = null;
    private ImageView mRidingMiddleBar = null;
    private ImageView mRidingRader = null;
    /**
     * There are eight big-car views, one for each of the CAR_ITEM_MAX slots. The small-car and
     * alarm views below come in the same count.
     */
    private ImageView mRidingBigCar1 = null;
    private ImageView mRidingBigCar2 = null;
    private ImageView mRidingBigCar3 = null;
    private ImageView mRidingBigCar4 = null;
    private ImageView mRidingBigCar5 = null;
    private ImageView mRidingBigCar6 = null;
    private ImageView mRidingBigCar7 = null;
    private ImageView mRidingBigCar8 = null;
    private ImageView mRidingSmallCar1 = null;
    private ImageView mRidingSmallCar2 = null;
    private ImageView mRidingSmallCar3 = null;
    private ImageView mRidingSmallCar4 = null;
    private ImageView mRidingSmallCar5 = null;
    private ImageView mRidingSmallCar6 = null;
    private ImageView mRidingSmallCar7 = null;
    private ImageView mRidingSmallCar8 = null;
    private ImageView mRidingBigCarAlarm1 = null;
    private ImageView mRidingBigCarAlarm2 = null;
    private ImageView mRidingBigCarAlarm3 = null;
    private ImageView mRidingBigCarAlarm4 = null;
    private ImageView mRidingBigCarAlarm5 = null;
    private ImageView mRidingBigCarAlarm6 = null;
    private ImageView mRidingBigCarAlarm7 = null;
    private ImageView mRidingBigCarAlarm8 = null;
    private ImageView mRidingSmallCarAlarm1 = null;
    private ImageView mRidingSmallCarAlarm2 = null;
    private ImageView mRidingSmallCarAlarm3 = null;
    private ImageView mRidingSmallCarAlarm4 = null;
    private ImageView mRidingSmallCarAlarm5 = null;
    private ImageView mRidingSmallCarAlarm6 = null;
    private ImageView mRidingSmallCarAlarm7 = null;
    private ImageView mRidingSmallCarAlarm8 = null;
    private ImageView mRidingLightSettingHelpMain = null;
    private ImageView mRidingLightSettingHelpBtn = null;
    private ImageView mRidingLightSettingDismissBtn = null;
    private ImageView mRidingLightSettinItemSelect1 = null;
    private ImageView mRidingLightSettinItemSelect2 = null;
    private ImageView mRidingLightSettinItemSelect3 = null;
    private ImageView mRidingLightSettinItemSelect4 = null;
    private ImageView mRidingLightSettinItemSelect5 = null;
    private ImageView mRidingLightSettinItemSelect6 = null;
    private ImageView mRidingLightSettinItemSamllSelect1 = null;
    private ImageView mRidingLightSettinItemSamllSelect2 = null;
    private ImageView mRidingLightSettinItemSamllSelect3 = null;
    private ImageView mRidingLightSettinItemSamllSelect4 = null;
    private ImageView mRidingLightSettinItemSamllSelect5 = null;
    private ImageView mRidingLightSettinItemSamllSelect6 = null;
    private ImageView mRidingLightSettingHelpDismissBtn = null;
    private ImageView mRidingLightSettingHelpIcon1 = null;
    private ImageView mRidingLightSettingHelpIcon2 = null;
    private ImageView mRidingLightSettingHelpIcon3 = null;
    private ImageView mRidingLightSettingHelpIcon4 = null;
    private ImageView mRidingLightSettingHelpIcon5 = null;
    private ImageView mRidingLightSettingHelpIcon6 = null;
    private ImageView mRidingLightSettingHelpBackBtn = null;
    private ImageView mSystemSettingMain = null;
    private ImageView mSystemSettingBackBtn = null;
    private ImageView mSystemSettingItem1Btn = null;
    private ImageView mSystemSettingItem2Btn = null;
    private ImageView mSystemSettingItem3Btn = null;
    private ImageView mSystemSettingItem4Btn = null;
    private ImageView mSystemSettingItem5Btn = null;
    private ImageView mSystemSettingItem6Btn = null;
    private ImageView mSystemSettingItem7Btn = null;
    private ImageView mSystemSettingItem8Btn = null;
    private ImageView mSystemSettingAlarmMain = null;
    private ImageView mSystemSettingAlarmBackBtn = null;
    private ImageView mSystemSettingAlarmItemSelect1 = null;
    private ImageView mSystemSettingAlarmItemSelect2 = null;
    private ImageView mSystemSettingAlarmItemSelect3 = null;
    private ImageView mSystemSettingUserWarningsMain = null;
    private ImageView mSystemSettingUserWarningsBackBtn = null;
    private ImageView mFwUpdateMain = null;
    private ImageView mFwUpdateCancelBtn = null;
    private ImageView mFwUpdateBigRing = null;
    private ImageView mFwUpdateSmallRing = null;
    /**
     * Unlike its neighbours, this is declared as a RingView rather than an ImageView.
     */
    private RingView mFwUpdateSmallRingSf = null;
    private ImageView mFwUpdateBtn1 = null;
    private ImageView mFwUpdateBtn2 = null;
    private ImageView mRidingBatteryStatus = null;
    private ImageView mBtDisableView = null;
    private ImageView mSystemSettingDeviceManageMain = null;
    private ImageView mSystemSettingDeviceManageBackBtn = null;
    private ImageView mSystemSettingDeviceManageAddNew = null;
    private ImageView mSystemSettingDeviceManageAddNewBtn = null;
    private ImageView mSystemSettingDeviceManageConnect = null;
    private ImageView mSystemSettingDeviceManageConnBackBtn = null;
    private ImageView mSystemSettingDeviceManageCar = null;
    private ImageView mSystemSettingDeviceManageConnMain = null;
    private ImageView mSystemSettingDeviceManageConnConnectBtn = null;
    private ImageView mSystemSettingDeviceManageConnDisconnectBtn = null;
    private ImageView mSystemSettingDeviceManageConnForgetBtn = null;
    private ImageView mLanguagesMain = null;
    private ImageView mLanguagesBackBtn = null;
    private ImageView mLanguagesTraditionalChines = null;
    private ImageView mLanguagesEnglish = null;
    private ImageView mAboutMain = null;
    private ImageView mAboutBackBtn = null;
    private ImageView mAboutItem1 = null;
    private ImageView mAboutItem2 = null;
    private ImageView mAboutItem3 = null;
    private ImageView mDialogMain = null;
    private ImageView mDialogCompleteMain = null;
    private ImageView mDialogBleDisconnectedMain = null;
    private ViewPager mDevHomePager = null;
    /**
     * The pager and its adapter start null and are set together with the device home fragments
     * held in mDevDf.
     */
    private DevHomeFragmentClass mDevHomeFragmentsAdapter = null;
    private TextView mLandingSwVer = null;
    private TextView mTvWelcome = null;
    private TextView mTvWelcomeBtnTitle = null;
    private TextView mTvDiscoveringBackBtnTitle = null;
    private TextView mTvDiscoveringTitle = null;
    private TextView mTvDiscoveringTitle2 = null;
    private TextView mTvDiscoveringNoDevBackBtnTitle = null;
    private TextView mTvDiscoveringDeviceBackBtnTitle = null;
    private TextView mTvDiscoveringNoDevTitle = null;
    private TextView mTvDiscoveringNoDevTitle2 = null;
    private TextView mTvDiscoveringNoDevTitle3 = null;
    private TextView mTvDiscoveringNoDevTitle4 = null;
    private TextView mTvDiscoveringDeviceTitle = null;
    private TextView mTvDeviceHomeTitle = null;
    private TextView mTvDeviceHomeUuidTitle = null;
    private TextView mTvDeviceHomeVerTitle = null;
    private TextView mTvDeviceHomeStartRidingTitle = null;
    private TextView mTvRidingLightSettingHelpTitle = null;
    private TextView mTvRidingLightSettingHelpDismiss = null;
    private TextView mTvRidingLightSettingHelpIcon1 = null;
    private TextView mTvRidingLightSettingHelpIcon2 = null;
    private TextView mTvRidingLightSettingHelpIcon3 = null;
    private TextView mTvRidingLightSettingHelpIcon4 = null;
    private TextView mTvRidingLightSettingHelpIcon5 = null;
    private TextView mTvRidingLightSettingHelpIcon6 = null;
    private TextView mTvRidingLightSettingHelpIcon1Sub = null;
    private TextView mTvRidingLightSettingHelpIcon2Sub = null;
    private TextView mTvRidingLightSettingHelpIcon3Sub = null;
    private TextView mTvRidingLightSettingHelpIcon4Sub = null;
    private TextView mTvRidingLightSettingHelpIcon5Sub = null;
    private TextView mTvRidingLightSettingHelpIcon6Sub = null;
    private TextView mSystemSettingDeviceRadarUpgrade = null;
    private TextView mSystemSettingAlarmBackTitle = null;
    private TextView mSystemSettingUserWarningsBackTitle = null;
    private TextView mSystemSettingUserWarningsts = null;
    private TextView mDevNameTextView = null;
    private TextView mDevUuidTextView = null;
    private TextView mFwVerTextView = null;
    private TextView mDevBatteryTextView = null;
    private TextView mRidingBatteryTextView = null;
    private TextView mFwUpdateTitle = null;
    private TextView mFwUpdateTitle2 = null;
    private TextView mFwUpdateProgress1 = null;
    private TextView mFwUpdateProgress2 = null;
    private TextView mFwUpdateCancel = null;
    private TextView mTvFwUpdateBtn1 = null;
    private TextView mTvFwUpdateBtn2 = null;
    private TextView mRidingBatteryRemaining = null;
    private TextView mRidingBtDisconnect = null;
    private TextView mRidingLightTitle1 = null;
    private TextView mRidingLightTitle2 = null;
    private TextView mRidingLightSelect1 = null;
    private TextView mRidingLightSelect2 = null;
    private TextView mRidingLightSelect3 = null;
    private TextView mRidingLightSelect4 = null;
    private TextView mRidingLightSelect5 = null;
    private TextView mRidingLightSelect6 = null;
    private TextView mRidingLightDismiss = null;
    private TextView mSystemSettingTitle = null;
    private TextView mSystemSettingTitle2 = null;
    private TextView mSystemSettingTitle3 = null;
    private TextView mSystemSettingTitle4 = null;
    private TextView mSystemSettingTitle5 = null;
    private TextView mSystemSettingItem1 = null;
    private TextView mSystemSettingItem2 = null;
    private TextView mSystemSettingItem3 = null;
    private TextView mSystemSettingItem4 = null;
    private TextView mSystemSettingItem5 = null;
    private TextView mSystemSettingItem55 = null;
    private TextView mSystemSettingItem6 = null;
    private TextView mSystemSettingAlarmItem1 = null;
    private TextView mSystemSettingAlarmItem2 = null;
    private TextView mSystemSettingAlarmItem3 = null;
    private TextView mSystemSettingDevBackTitle = null;
    private TextView mSystemSettingDevAddNewTitle = null;
    private TextView mSystemSettingDevConnectTitle = null;
    private TextView mSystemSettingDevConnectBtnTitle = null;
    private TextView mSystemSettingDevMyProductsTitle = null;
    private TextView mSystemSettingDevNowName = null;
    private TextView mSystemSettingDevNowUuid = null;
    private TextView mSystemSettingDevConnModelName = null;
    private TextView mSystemSettingDevConnNameTitle = null;
    /**
     * This is the one editable field among the device-manage views. It is declared as EditText
     * rather than TextView, so the user can type into it.
     */
    private EditText mSystemSettingDevConnName = null;
    private TextView mSystemSettingDevConnTypeTitle = null;
    private TextView mSystemSettingDevConnType = null;
    private TextView mSystemSettingDevConnUuidTitle = null;
    private TextView mSystemSettingDevConnUuid = null;
    private TextView mSystemSettingDevConnConnectBtn = null;
    private TextView mSystemSettingDevConnDisconnectBtn = null;
    private TextView mSystemSettingDevConnForgetBtn = null;
    private TextView mLanguagesTitle = null;
    private TextView mLanguagesLangTraditionalChinese = null;
    private TextView mLanguagesLangEnglish = null;
    private TextView mTvAboutMainTitle = null;
    private TextView mTvAboutItem1Title = null;
    private TextView mTvAboutItem2Title = null;
    private TextView mTvAboutItem3Title = null;
    private TextView mTvAboutItem1 = null;
    private TextView mTvAboutItem2 = null;
    private TextView mTvAboutItem3 = null;
    private TextView mTvAboutItem4 = null;
    private TextView mTvDialogFwUpgradeTitle = null;
    private TextView mTvDialogFwUpgradeMessage = null;
    private TextView mTvDialogFwUpgradeOk = null;
    private TextView mTvDialogFwUpgradeCancel = null;
    private TextView mTvDialogFwUpgradeCompleteTitle = null;
    private TextView mTvDialogFwUpgradeCompleteMessage = null;
    private TextView mTvDialogFwUpgradeCompleteOk = null;
    private TextView mTvDialogBleDisconnectedTitle = null;
    private TextView mTvDialogBleDisconnectedMessage = null;
    private TextView mTvDialogBleDisconnectedOk = null;
    private TextView mFwUpdateVersion = null;
    /**
     * The current, earlier and simulated packages are separate instances, so writing to one never
     * changes another.
     */
    private CarDataPackage mCarDataPackage = new CarDataPackage();
    private CarDataPackage mPreCarDataPackage = new CarDataPackage();
    private CarDataPackage mSimCarDataPackage = new CarDataPackage();
    /**
     * This holds per-slot working values for the simulated car data, laid out in the same eight
     * slots as mSimCarDataPackage.
     */
    private CarDataTempPackage mSimCarDataTempPackage = new CarDataTempPackage();
    private boolean mRunSimMode = false;
    private boolean mBleScanning = false;
    private boolean mPreBleDevConnected = false;
    private boolean mBleDevConnected = false;
    private boolean mBleScanHasDev = false;
    private boolean mRidingRun = false;
    private boolean mPreHasCar = false;
    /**
     * The system voice, system light, riding voice and both alarm options all default to on.
     */
    private boolean mSystemVoiceOn = true;
    private boolean mSystemLightOn = true;
    private boolean mBleEarlyConnect = false;
    private boolean mBleSetDataListener = false;
    /**
     * This starts as true, unlike the other state flags, which start as false.
     */
    private boolean mRadarFwDataNoExit = true;
    private boolean mFwUpdateFailedTrack = false;
    private boolean mDeviceBleConnectAgain = false;
    private boolean mForceReturnSystemSettingDeviceManagePage = false;
    private boolean mSystemSettingDeviceManageConnectBtnEnable = false;
    private boolean mDevBleChangeConnectDo = false;
    private boolean mRadarFwUpdateAutoConnect = false;
    private boolean mBleSystemOff = false;
    private boolean mPreBleSystemOff = false;
    private boolean mRidingVoiceOn = true;
    private boolean mSystemAlarmDetectedToneOn = true;
    private boolean mSystemAlarmVibrationOn = true;
    private boolean mGetDeviceAttributeDo = false;
    private boolean mNoCarSoundTrigger = false;
    private boolean mFastCarInSoundTrigger = false;
    private boolean mNormalCarInSoundTrigger = false;
    private boolean mNeedFwUpdate = false;
    private boolean mFwUpdateDo = false;
    private boolean mFwUpdateComplete = false;
    private boolean mHasFwUpdated = false;
    private boolean mBleDevConnectTickEnable = false;
    private boolean mDfuUpdateEnable = false;
    private boolean mDfuUpdateDoing = false;
    /**
     * This is the only scan-related flag that defaults to true.
     */
    private boolean mBleScanningReturnDiscover = true;
    private boolean mDfuStop = false;
    private boolean mDfuRadarDownloadReady = false;
    private boolean mDfuRadarWaitBoot = false;
    private boolean mDfuRadarWaitBootAfter = false;
    private boolean mDfuRadarWaitBootAfterTickEnable = false;
    private boolean mDfuCheckVersionEnable = false;
    private boolean mDfuCheckVersionSuccess = false;
    private boolean mDfuCheckVersionFailed = false;
    private boolean mDfuSimDo = false;
    /**
     * This counter starts at 0, alongside mDfuSimDo starting as false.
     */
    private int mDfuSimDoCycle = 0;
    private boolean mDfuWaitDevReboot = false;
    private boolean mTouchOtherDevice = false;
    private boolean onPageScrolledFlag = false;
    private boolean mDfuUpdateFailed = false;
    private boolean mLightingConnectSend = false;
    private boolean mDevBleForceConnectDo = false;
    private boolean mForceSkip = false;
}
