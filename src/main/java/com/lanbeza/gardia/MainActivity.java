package com.lanbeza.gardia;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import pl.droidsonroids.gif.GifDrawable;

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
     * Eight is the length of every per-car array in CarDataPackage and CarDataTempPackage, and
     * matches the eight numbered big-car, small-car and alarm views.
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
    private static final int LIGHT_CTRL_BRAKE_OFF = 8;
    private static final int LIGHT_CTRL_BRAKE_ON = 7;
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
        int[] rangeTarget = new int[CAR_ITEM_MAX];
        int[] cycleMax = new int[CAR_ITEM_MAX];
        int[] cycleIndex = new int[CAR_ITEM_MAX];

        /**
         * Every slot starts at 0.
         */
        public CarDataTempPackage() {
            for (int i = 0; i < CAR_ITEM_MAX; i++) {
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
        int[] threadLevelTarget = new int[CAR_ITEM_MAX];
        int[] threadSideTarget = new int[CAR_ITEM_MAX];
        int[] rangeTarget = new int[CAR_ITEM_MAX];
        int[] speedTarget = new int[CAR_ITEM_MAX];

        /**
         * Every slot starts at 0.
         */
        public CarDataPackage() {
            for (int i = 0; i < CAR_ITEM_MAX; i++) {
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
    private boolean mOtaScanNeedEnd = false;
    private boolean mScaningDo = false;

    private String mDevName = "Gardia R300";
    private String mDevUuid = "5BFD4VFV5436BGF";
    private String mFwFersion = "0.41.009.0006.04.0111.01";
    private String mDevBattery = "90%";
    /**
     * Name, MAC and RSSI lists for scan results, filled in parallel at mBleTempDataIdx.
     */
    private String[] mBleTempNameLists = new String[100];
    private String[] mBleTempMacLists = new String[100];
    private int[] mBleTempRssiLists = new int[100];

    private int mBleTempDataIdx = 0;
    private int mSaveDevDataIdx = 0;
    private int mSaveDevDataConnectedIdx = -1;
    private int mBleScanType = 0;

    private double mRun_step1 = 110;
    private double mRun_step2 = 112;
    private double mRun_step3 = 114;
    private double mRun_step4 = 116;
    private double mRun_step5 = 118;
    private double mRun_step6 = 120;
    private double mRun_step7 = 122;
    private double mRun_step8 = 124;
    private double mRangeUnit = 0;
    private String mPrePage = "";
    private String mNowPage = "";
    private String mDevUUID = "---";
    private String mDevManufactureName = "";
    private String mDevSoftwareVersion = "---";
    private String mDevModelNumber = "";
    private String mDevSerialNumber = "";
    private String mDevScanName = "";
    private String mDevDfuOrgMac = "";
    private String mDevDfuMac = "";
    private String mDevDfuName = "";
    /**
     * Index 15 is the fallback until loadCfg runs, so SYS_LANG_TAB needs at least 16 entries.
     */
    private String mSystemLang = SYS_LANG_TAB[15];
    private String mT1 = "";
    private String mT2 = "";
    private String mOtaDevMac = "";

    private int mFwUpdateBigRingStart = 0;
    private int mFwUpdateBigRingEnd = 0;
    private int mFwUpdateSmallRingStart = 0;
    private int mFwUpdateSmallRingEnd = 0;
    private int mSendErrCnt = 0;
    private int mBleAutoConnectedTick = 0;
    private int mOtaUpdateOnlyRadarAutoConnectTick = 0;
    private int mThreadUiTick = 0;

    private int mRidingLightMode = 0;
    private int mDeviceAttributeTick = 0;
    private int mRangeMax = 63;
    private int mRunMode = 0;

    private int mFwUpdateProgress = 0;
    private int mPreFwUpdateProgress = 0;
    private int mFwUpdateFailTimeout = 0;
    private int mFwUpdateRing = 0;

    private int mBleDataTick = BLE_DATA_TIMEOUT;

    private int mDevReConnectIndex=0;

    private boolean mSystemSettingDevUsedOther = false;

    private boolean mFwUpdateConnectForceSkip = false;
    private boolean mFwUpdateConnectTrigger = false;
    private boolean mOtaUpdateOnlyRadarAutoConnect = false;

    /**
     * One flag per language, matching the sixteen indices 0 to 15 that loadCfg reads from
     * SYS_LANG_TAB.
     */
    private boolean[] mSysLangSelect = new boolean[16];
    private int mLightingConnectSendTick = 0;
    private int mLightingStatus = 0;
    private int mPreLightingStatus = 0;
    private int mSystemLightMode = 0;
    private int mUpdateType = OTA_UPDATE_NONE;
    private int mDevBatteryLevel = 0;
    private int mPreDevBatteryLevel = 0;
    private int mDevBatteryHours = 0;
    private int mPreFastCarNum = 0;
    private int mPreNormalCarNum = 0;
    private int mBleDevConnectTick = BLE_CONNECT_TIMEOUT;
    private int mDfuWaitTime = 0;
    private int mDispW = 0;
    private int mDispH = 0;

    private String mTouchOtherDeviceUuid = "";
    private int mTouchOtherDeviceIndex=0;

    /**
     * Holds up to 102400 bytes. mRadarFwDataLen gives how much of it is valid.
     */
    private byte[] mRadarFwData = new byte[102400];
    private int mRadarFwSendNum = 18;

    private int mSendSize = 0;

    private int mRadarFwDataLen = 0;
    private int mRadarFwDataSendNum = 0;
    private int mRadarFwDataIdx = 0;
    private int mRadarFwDataOfs = 0;
    private int mRadarFwDataChecksum = 0x0;
    private int mRadarFwUpdateIndex = 0;
    private int mDfuRadarWaitBootAfterTick = 0;
    private int mWelcomePageMoveNum = 0;

    private boolean mRadarFwUpdate = false;
    private boolean mWelcomePageMoveDo = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Log.d("Grad Debug", "PERMISSION_GRANTED = " + isLocationPermissionGranted());
        Log.d("Grad Debug", "Version = " + getAndroidVersion());

        getDispInfo();
        loadCfg();

        setLocale();

        readRadarFile();
        Log.d("Grad Debug", "CheckSum = " + String.valueOf(mRadarFwDataChecksum));

        mDfuObject = new DfuObject(getApplicationContext());

        // An empty saved-device list means no device is paired yet, so the landing flow runs.
        // Otherwise mBleEarlyConnect lets the service connection connect as soon as it binds.
        if(mSaveDevLists.size() == 0) {
            landingPage();
            waitToWelcomePage();
        }
        else {
            mBleEarlyConnect = true;
            deviceHomePage();
        }

        mReceiver = new BleReceiver();
        mReceiver2 = new BleReceiver2();

        mFilter = new IntentFilter();
        mFilter.addAction(BROADCAST_TAG);

        // mReceiver listens only to in-app local broadcasts. mReceiver2 is registered with the
        // context, so it also receives system broadcasts. Both are registered once, here, and
        // released in onDestroy.
        mFilter2 = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mReceiver, mFilter);
        registerReceiver(mReceiver2, mFilter2);

        thread_ui();

        // The config is written and then read back straight away. The result of the write is only
        // logged.
        boolean res = writeCfgFile("sim=0,max=43#");
        Log.d("Grad Debug", "Write Cfg = " + res);
        readCfgile();

        PackageManager manager = getApplicationContext().getPackageManager();
        try {
            String languageToUse = manager.getResourcesForApplication("android").getConfiguration().locale.getLanguage();
            Log.d("Grad Debug", "language = " + languageToUse);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private ScanCallback leScanCallback = new ScanCallback() {

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            Log.d("Grad Debug", "------------------> Device Name: " + result.getDevice().getName() + " rssi: " + result.getRssi());
            int rssi = result.getRssi();

            // Scan type 0 collects devices for the list; any other type looks for the OTA device
            if(mBleScanType == 0) {
                // While the device manage page is showing, scan results are ignored and not
                // collected.
                if(mNowPage.equals("systemSettingDeviceManagePage()")){
                    Log.d("Grad Debug", "------------------> return.");
                    return;
                }

                BluetoothDevice device = result.getDevice();
                String DevName = device.getName();
                String DevAddress = device.getAddress();
                // Devices that advertise no name are never listed.
                if (DevName == null) {
                    return;
                }
                // The list page is opened only on the first named result of a scan, and the flag
                // keeps it from opening again.
                if (mBleScanHasDev == false) {
                    bleDevListPage();
                    mBleScanHasDev = true;
                }

                // The advertised name has no space, so it is rewritten into the display form
                // before it is stored.
                if (DevName.startsWith("GARDIAR300L")) {
                    DevName = DevName.replace("GARDIAR300L", "GARDIA R300L");
                }

                // The three lists share one index and hold 100 entries each. Results past the
                // hundredth are dropped. Results are not deduplicated, so repeated reports from
                // one device each take a slot.
                if (mBleTempDataIdx < 0 || mBleTempDataIdx >= mBleTempNameLists.length
                        || mBleTempDataIdx >= mBleTempMacLists.length
                        || mBleTempDataIdx >= mBleTempRssiLists.length) {
                    return;
                }

                mBleTempNameLists[mBleTempDataIdx] = DevName;
                mBleTempMacLists[mBleTempDataIdx] = DevAddress;
                mBleTempRssiLists[mBleTempDataIdx] = rssi;
                mBleTempDataIdx++;
                Log.d("Grad Debug", "mBleTempDataIdx = " + mBleTempDataIdx);
            }
            else {
                // Once the address matches mDevDfuMac, the flag stays set, so later matches are
                // ignored. The comparison is an exact string match on the address.
                if(mOtaScanNeedEnd == false) {
                    if(result.getDevice().getAddress().toString().equals(mDevDfuMac)){
                        Log.d("Grad Debug", ">>>> Scan Ota Dev is find.");
                        mOtaScanNeedEnd = true;
                    }
                }
            }
        }
    };

    private ServiceConnection mBleConnc = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            mBleService = ((BLEService.LocalBinder) iBinder).getService();
            Log.d("Grad Debug","ServiceConnection : onServiceConnected()");
            // The connect happens here only if the saved-device path asked for it and Bluetooth
            // has not been marked off. mNowDevice must already be set by then.
            if (mBleEarlyConnect == true && mBleSystemOff == false) {
                mBleService.connect(mNowDevice);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    private boolean mPermissionInit = false;

    /**
     * API 31 and above uses the Bluetooth scan and connect permissions, and older versions use the
     * location permissions.
     */
    public static void requestBlePermissions(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ActivityCompat.requestPermissions(activity,ANDROID_12_BLE_PERMISSIONS, requestCode);
        } else {
            ActivityCompat.requestPermissions(activity,BLE_PERMISSIONS, requestCode);
        }
    }

    private boolean jeffPermissionCheck() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, "android.permission.BLUETOOTH_SCAN");
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                // Request code 1 here and code 2 below match the cases in
                // onRequestPermissionsResult that start scanning. Only BLUETOOTH_SCAN is checked
                // on API 31 and above.
                showPermissionDialog(ANDROID_12_BLE_PERMISSIONS, 1);
                return false;
            } else {
                return true;
            }
        } else {
            int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                showPermissionDialog(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 2);
                return false;
            } else {
                return true;
            }
        }
    }

    private void showPermissionDialog(String[] permission, int requestCode) {
        // The explanation dialog is shown only on the first call. The flag is set before the
        // dialog appears, so later calls request permission directly.
        if (mPermissionInit == true) {
            ActivityCompat.requestPermissions(this, permission, requestCode);
        } else {
            mPermissionInit = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setMessage(R.string.LocationPermissionNote);
                    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(MainActivity.this, permission, requestCode );
                        }
                    });
                    builder.create().show();
                }
            });
        }
    }

    public boolean jeffEnableBT() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            if(mBluetoothAdapter.isEnabled() == true) {
                return true;
            }

            // Bluetooth is enabled only when the permission for this API level is granted. The
            // rescan below is scheduled either way.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ActivityCompat.checkSelfPermission(this, "android.permission.BLUETOOTH_SCAN") == PackageManager.PERMISSION_GRANTED) {
                    mBluetoothAdapter.enable();
                }
            } else {
                int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
                if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                    mBluetoothAdapter.enable();
                }
            }
            // The Handler is created on the UI thread so the delayed scan runs there. mBleScanning
            // is reset first so scanLeDevice starts a fresh scan.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mBleScanning=false;
                            scanLeDevice(true);
                        }
                    }, 500);
                }
            });
        }
        // This returns true only when the adapter was already on. It also returns false when there
        // is no adapter.
        return false;
    }

    private void permissionCheck() {
        String ANDROID12 = "OS Android 12.0";
        String androidVer = getAndroidVersion();

        // The Bluetooth permission path is taken only when getAndroidVersion returns exactly "OS
        // Android 12.0". Any other version string goes to the location path.
        if (androidVer.equals(ANDROID12)) {
            if (ContextCompat.checkSelfPermission(this, "android.permission.BLUETOOTH_SCAN") != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.BLUETOOTH_SCAN")) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"}, 1);
                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"}, 1);
                }
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_FINE_LOCATION);
                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_FINE_LOCATION);
                }
            }
            enableBT();
        }
    }

    public void enableBT() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        ArrayList<String> denied = new ArrayList<>();

        String ANDROID12 = "OS Android 12.0";
        String androidVer = getAndroidVersion();

        if (androidVer.equals(ANDROID12)) {
            if (ActivityCompat.checkSelfPermission(getApplicationContext(), "android.permission.BLUETOOTH_CONNECT")
                    != PackageManager.PERMISSION_GRANTED) {
                denied.add("android.permission.BLUETOOTH_CONNECT");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The permission is checked again instead of reading grantResults. Code 1 always checks
        // BLUETOOTH_SCAN and code 2 fine location, whichever call made the request.
        switch (requestCode) {
            case 1:
                if (ContextCompat.checkSelfPermission(this, "android.permission.BLUETOOTH_SCAN") == PackageManager.PERMISSION_GRANTED) {
                    scanLeDevice(true);
                }
                break;
            case 2:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    scanLeDevice(true);
                }
                break;
        }
    }

    private void permissionAccess() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Android M permission check
            if (this.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // Background location is asked for only after fine location is granted, and only
                // through the explanation dialog when a rationale is due.
                if (this.checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    if (this.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("This app needs background location access");
                        builder.setMessage("Please grant location access so this app can detect beacons in the background.");
                        builder.setPositiveButton(android.R.string.ok, null);
                        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // The request is sent when the dialog is dismissed, so closing it
                                // by any means still asks for the permission.
                                requestPermissions(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, PERMISSION_REQUEST_BACKGROUND_LOCATION);
                            }
                        });
                        builder.show();

                    }
                }
            } else {
                // When fine location is missing and no rationale is due, fine and background
                // location are requested together.
                if (!this.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION}, PERMISSION_REQUEST_FINE_LOCATION);
                }
            }
        }
    }

    private void loadCfg() {
        mSharedPreferences = getSharedPreferences("System", Context.MODE_PRIVATE);

        if(mSaveDevLists == null) {
            mSaveDevLists = new ArrayList<String[]>();
        }

        // The list is cleared so that a reload does not add the saved device a second time.
        mSaveDevLists.clear();

        mSystemLang = mSharedPreferences.getString("Language", "None");
        // Without a stored choice the language follows the device locale. A locale outside the
        // sixteen listed keeps mSystemLang as "None".
        if(mSystemLang.equals("None")) {

            String lang = Locale.getDefault().getLanguage()+"_"+Locale.getDefault().getCountry();
            if(lang.equals("en_US"))
                mSystemLang = SYS_LANG_TAB[0];
            else if(lang.equals("de_DE"))
                mSystemLang = SYS_LANG_TAB[1];
            else if(lang.equals("es_ES"))
                mSystemLang = SYS_LANG_TAB[2];
            else if(lang.equals("fr_FR"))
                mSystemLang = SYS_LANG_TAB[3];
            else if(lang.equals("hu_HU"))
                mSystemLang = SYS_LANG_TAB[4];
            else if(lang.equals("it_IT"))
                mSystemLang = SYS_LANG_TAB[5];
            else if(lang.equals("ja_JP"))
                mSystemLang = SYS_LANG_TAB[6];
            else if(lang.equals("ko_KR"))
                mSystemLang = SYS_LANG_TAB[7];
            else if(lang.equals("nb_NO"))
                mSystemLang = SYS_LANG_TAB[8];
            else if(lang.equals("nl_NL"))
                mSystemLang = SYS_LANG_TAB[9];
            else if(lang.equals("pl_PL"))
                mSystemLang = SYS_LANG_TAB[10];
            else if(lang.equals("pt_PT"))
                mSystemLang = SYS_LANG_TAB[11];
            else if(lang.equals("ro_RO"))
                mSystemLang = SYS_LANG_TAB[12];
            else if(lang.equals("th_TH"))
                mSystemLang = SYS_LANG_TAB[13];
            else if(lang.equals("zh_CN"))
                mSystemLang = SYS_LANG_TAB[14];
            else if(lang.equals("zh_TW"))
                mSystemLang = SYS_LANG_TAB[15];

            Log.d("Grad Debug","Get Default Lang = "+lang+","+mSystemLang);
        }
        Log.d("Grad Debug","Load Cfg System Lang = "+mSystemLang);

        // Missing keys read as false here, which overrides the true initial values of the matching
        // fields.
        mSystemVoiceOn = mSharedPreferences.getBoolean("Sound", false);
        mSystemAlarmDetectedToneOn = mSharedPreferences.getBoolean("Tone", false);
        mSystemAlarmVibrationOn = mSharedPreferences.getBoolean("Vibration", false);
        mSystemLightOn = mSharedPreferences.getBoolean("Light", false);
        mSystemLightMode = mSharedPreferences.getInt("LightMode",0);

        // Only slot 1 is read. An empty MAC ends the loop, and a MAC of "none" marks a slot that
        // is skipped but not treated as the end.
        for(int tmp=1;tmp<=1;tmp++) {
            String name1 = "MyDevMac"+String.valueOf(tmp);
            String name2 = "MyDevName"+String.valueOf(tmp);
            String name3 = "MyDevUuid"+String.valueOf(tmp);
            String name4 = "MyDevModelName"+String.valueOf(tmp);
            String MyDevMac = mSharedPreferences.getString(name1, "");
            String MyDevUuid = mSharedPreferences.getString(name3, "");
            String MyDevModelName = mSharedPreferences.getString(name4, "");
            if(MyDevMac.equals("")) {
                break;
            }

            String MyDevName = mSharedPreferences.getString(name2, "");
            // The stored model name is only logged; the list keeps the name prefix before '-'
            String temp[] = MyDevName.split("-");

            // Each entry is {mac, name, uuid, prefix}. A name with no '-' keeps the whole name as
            // its prefix; for example, "ABC-123" gives "ABC" and "ABC" gives "ABC".
            String temp2[] = {MyDevMac, MyDevName, MyDevUuid, temp[0]};
            if(!MyDevMac.equals("none")) {
                Log.d("Grad Debug", ">>>>>>>>>> Load Cfg Dev(" + tmp + ") = " + MyDevMac + ",Name = " + MyDevName + ",UUID = " + MyDevUuid + ",Model Name = " + MyDevModelName);
                mSaveDevLists.add(temp2);
            }
        }

        // With the light on, light mode 5 starts riding in mode 0. Every other mode is copied as
        // is.
        if (mSystemLightOn && mSystemLightMode == 5) {
            mRidingLightMode = 0;
        }
        else {
            mRidingLightMode = mSystemLightMode;
        }

        // The riding voice setting follows the system sound setting each time the config loads.
        if(mSystemVoiceOn) {
            mRidingVoiceOn = true;
        }
        else {
            mRidingVoiceOn = false;
        }
    }

    /**
     * Each edit().apply() is its own asynchronous write, so a crash part way through can leave
     * only some keys updated.
     */
    private void saveCfg(){
        Log.d("Grad Debug", "Save Cfg System Lang = "+mSystemLang);
        mSharedPreferences.edit().putString("Language", mSystemLang).apply();
        mSharedPreferences.edit().putBoolean("Sound", mSystemVoiceOn).apply();
        mSharedPreferences.edit().putBoolean("Tone", mSystemAlarmDetectedToneOn).apply();
        mSharedPreferences.edit().putBoolean("Vibration", mSystemAlarmVibrationOn).apply();
        mSharedPreferences.edit().putBoolean("Light", mSystemLightOn).apply();
        mSharedPreferences.edit().putInt("LightMode", mSystemLightMode).apply();

        // Only device slot 1 is written, because both loops stop at i < 1. Each list entry is read
        // as {mac, name, uuid, model}, so it needs at least four elements.
        if(mSaveDevLists.size() > 0){
            String SaveDevMac = "";
            String SaveDevName = "";
            String SaveDevUuid = "";
            String SaveModelName = "";

            for(int i = 0; i <  1; i++){
                if(i < mSaveDevLists.size()) {
                    String [] tmp = mSaveDevLists.get(i);

                    SaveDevMac = tmp[0];
                    SaveDevName = tmp[1];

                    Log.d("Grad Debug","saveCfg() Dev Mac = " + SaveDevMac +
                            ",Name = " + SaveDevName + ",Uuid = " + SaveDevUuid + ",Model Name = " +  SaveModelName);

                    SaveDevUuid = tmp[2];
                    SaveModelName = tmp[3];

                    // An entry whose MAC is empty writes nothing, so the slot 1 keys stored
                    // earlier are kept.
                    if( !tmp[0].isEmpty() ) {
                        // Key suffix is the slot number, i + 1, giving "MyDevMac1" and so on.
                        String StrKey = "MyDevMac" + String.valueOf(i + 1);
                        mSharedPreferences.edit().putString(StrKey, SaveDevMac).apply();

                        String StrKey2 = "MyDevName" + String.valueOf(i + 1);
                        mSharedPreferences.edit().putString(StrKey2, SaveDevName).apply();

                        String StrKey3 = "MyDevUuid" + String.valueOf(i + 1);
                        mSharedPreferences.edit().putString(StrKey3, SaveDevUuid).apply();

                        String StrKey4 = "MyDevModelName" + String.valueOf(i + 1);
                        mSharedPreferences.edit().putString(StrKey4, SaveModelName).apply();

                    }
                }else{
                    String StrKey = "MyDevMac" + String.valueOf(i + 1);
                    mSharedPreferences.edit().putString(StrKey, "none").apply();

                    String StrKey2 = "MyDevName" + String.valueOf(i + 1);
                    mSharedPreferences.edit().putString(StrKey2, "none").apply();

                    String StrKey3 = "MyDevUuid" + String.valueOf(i + 1);
                    mSharedPreferences.edit().putString(StrKey3, "none").apply();

                    String StrKey4 = "MyDevModelName" + String.valueOf(i + 1);
                    mSharedPreferences.edit().putString(StrKey4, "none").apply();
                }
            }
        }else{
            String SaveDevMac = "";
            String SaveDevName = "";
            String SaveDevUuid = "";
            String SaveModelName = "";


            for(int i = 0; i< 1; i++){
                String [] tmp = {"none", "none", "none", "none"};

                SaveDevMac = tmp[0];
                SaveDevName = tmp[1];
                SaveDevUuid = tmp[2];
                SaveModelName = tmp[3];

                if( !tmp[0].isEmpty() ) {
                    String StrKey = "MyDevMac" + String.valueOf(i + 1);
                    mSharedPreferences.edit().putString(StrKey, SaveDevMac).apply();

                    String StrKey2 = "MyDevName" + String.valueOf(i + 1);
                    mSharedPreferences.edit().putString(StrKey2, SaveDevName).apply();

                    String StrKey3 = "MyDevUuid" + String.valueOf(i + 1);
                    mSharedPreferences.edit().putString(StrKey3, SaveDevUuid).apply();

                    String StrKey4 = "MyDevModelName" + String.valueOf(i + 1);
                    mSharedPreferences.edit().putString(StrKey4, SaveModelName).apply();
                }
            }
            mSaveDevLists.clear();
        }
    }

    /**
     * Settings are rewritten from the current fields, not reset. The device slot is set to "none"
     * only when the list holds at least one device. The list is always cleared.
     */
    private void clearCfg(){
        mSharedPreferences.edit().putString("Language", mSystemLang).apply();
        mSharedPreferences.edit().putBoolean("Sound", mSystemVoiceOn).apply();
        mSharedPreferences.edit().putBoolean("Tone", mSystemAlarmDetectedToneOn).apply();
        mSharedPreferences.edit().putBoolean("Vibration", mSystemAlarmVibrationOn).apply();
        mSharedPreferences.edit().putBoolean("Light", mSystemLightOn).apply();
        mSharedPreferences.edit().putInt("LightMode", mSystemLightMode).apply();

        if(mSaveDevLists.size() > 0) {
            for (int i = 0; i < 1; i++) {
                String[] tmp = {"none", "none", "none", "none"};

                if (!tmp[0].isEmpty()) {
                    String StrKey = "MyDevMac" + String.valueOf(i + 1);
                    mSharedPreferences.edit().putString(StrKey, tmp[0]).apply();

                    String StrKey2 = "MyDevName" + String.valueOf(i + 1);
                    mSharedPreferences.edit().putString(StrKey2, tmp[1]).apply();

                    String StrKey3 = "MyDevUuid" + String.valueOf(i + 1);
                    mSharedPreferences.edit().putString(StrKey3, tmp[2]).apply();

                    String StrKey4 = "MyDevModelName" + String.valueOf(i + 1);
                    mSharedPreferences.edit().putString(StrKey4, tmp[3]).apply();
                }
            }
        }
        mSaveDevLists.clear();
    }

    private void setLocale(){
        String systemLang = "";

        Log.d("Grad Debug", "-------------------->setLocale() = " + mSystemLang);
        Locale TrgLocale = null;
        // Each table entry maps to a language_country tag. If nothing matches, systemLang keeps
        // its initial value.
        if(mSystemLang.equals(SYS_LANG_TAB[0])){
            systemLang = "en_US";
        }else if(mSystemLang.equals(SYS_LANG_TAB[1])){
            systemLang = "de_DE";
        }else if(mSystemLang.equals(SYS_LANG_TAB[2])){
            systemLang = "es_ES";
        }else if(mSystemLang.equals(SYS_LANG_TAB[3])){
            systemLang = "fr_FR";
        }else if(mSystemLang.equals(SYS_LANG_TAB[4])){
            systemLang = "hu_HU";
        }else if(mSystemLang.equals(SYS_LANG_TAB[5])){
            systemLang = "it_IT";
        }else if(mSystemLang.equals(SYS_LANG_TAB[6])){
            systemLang = "ja_JP";
        }else if(mSystemLang.equals(SYS_LANG_TAB[7])){
            systemLang = "ko_KR";
        }else if(mSystemLang.equals(SYS_LANG_TAB[8])){
            systemLang = "nb_NO";
        }else if(mSystemLang.equals(SYS_LANG_TAB[9])){
            systemLang = "nl_NL";
        }else if(mSystemLang.equals(SYS_LANG_TAB[10])){
            systemLang = "pl_PL";
        }else if(mSystemLang.equals(SYS_LANG_TAB[11])){
            systemLang = "pt_PT";
        }else if(mSystemLang.equals(SYS_LANG_TAB[12])){
            systemLang = "ro_RO";
        }else if(mSystemLang.equals(SYS_LANG_TAB[13])){
            systemLang = "th_TH";
        }else if(mSystemLang.equals(SYS_LANG_TAB[14])){
            systemLang = "zh_CN";
        }else if(mSystemLang.equals(SYS_LANG_TAB[15])){
            systemLang = "zh_TW";
        }

        String[] strTab = systemLang.split("_");
        // A tag without "_" uses the single-argument Locale constructor. For example, "ja_JP"
        // splits into "ja" and "JP".
        if(strTab.length == 1){
            TrgLocale =  new Locale(systemLang);
        }else{
            TrgLocale =  new Locale(strTab[0], strTab[1]);
        }

        // Both the JVM default locale and this activity's resource configuration are changed.
        // Views that are already inflated keep their old strings until they reload them.
        Locale.setDefault(TrgLocale);

        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = new Configuration();
        config.locale = TrgLocale;
        resources.updateConfiguration(config, dm);
    }


    private void setBluetoothPermission()
    {
        // Android 12지원: ANDROID 권한 획득
        int permissionCheck = ContextCompat.checkSelfPermission( this,   Manifest.permission.BLUETOOTH_CONNECT);
        // BLUETOOTH_CONNECT is requested only on API 31 (S) and above. The request code 2
        // identifies this request in the permission result callback.
        if (permissionCheck == PackageManager.PERMISSION_DENIED)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            { ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 2);
            }
        }
    }

    private void getDispInfo(){
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = getResources().getDisplayMetrics().density;
        // The pixel size is divided by density and then multiplied back, so mDispW and mDispH hold
        // pixels, not dp. For example, 1080 px at density 2.75 gives about 392.7 dp, which turns
        // back into about 1080. The int cast truncates the result.
        float dpHeight = outMetrics.heightPixels / density;
        float dpWidth = outMetrics.widthPixels / density;
        mDispW = (int)(dpWidth * density);
        mDispH = (int)(dpHeight * density);

        Log.d("Grad Debug", "Disp Info: "+ String.valueOf(density) + "," + String.valueOf(dpHeight)+ "," +String.valueOf(dpWidth));
    }

    private void playNormalCarInSound(){
        if(mRidingVoiceOn) {
            // The normal-car sound needs only the riding-voice flag. The no-car sound also needs
            // the detected-tone flag.
            MediaPlayer mp = MediaPlayer.create(this, R.raw.normal_car_in); // param : ct, resId
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.start();
        }
        // The display and vibration still update when sound is off.
        ridingMiddleBarSet(2);
        ridingRaderImageSet(2);
        vibrateAction2();
    }

    private void playFastCarInSound(){
        if(mRidingVoiceOn) {
            MediaPlayer mp = MediaPlayer.create(this, R.raw.fast_car_in); // param : ct, resId
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.start();
        }
        ridingMiddleBarSet(1);
        ridingRaderImageSet(1);
        vibrateAction1();
    }

    private void playNoCarSound(){
        if(mRidingVoiceOn && mSystemAlarmDetectedToneOn) {
            MediaPlayer mp = MediaPlayer.create(this, R.raw.no_car); // param : ct, resId
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.start();
        }
        ridingMiddleBarSet(0);
        ridingRaderImageSet(0);
    }

    private void vibrateAction1(){
        if(mSystemAlarmVibrationOn) {
            // Each vibrate call starts a new pattern, and the sleeps block the calling thread for
            // about 200 ms in total.
            Vibrator vbrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vbrator.vibrate(300);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            vbrator.vibrate(300);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            vbrator.vibrate(600);
        }
    }

    private void vibrateAction2(){
        if(mSystemAlarmVibrationOn) {
            Vibrator vbrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vbrator.vibrate(300);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            vbrator.vibrate(300);
        }
    }

    // state: 0 no car, 1 fast car, 2 normal car, 3 grey (idle) display
    private void ridingMiddleBarSet(int state){

        // While disconnected, the requested state is ignored and the grey bar and radar are always
        // shown.
        if(!mBleDevConnected){
            mRidingMiddleBar.setVisibility(View.VISIBLE);
            mRidingRader.setVisibility(View.VISIBLE);
            mRidingMain.setImageResource(R.drawable.riding_main_bt_off);
            mRidingMiddleBar.setImageResource(R.drawable.riding_middle_bar_gray);
            mRidingRader.setImageResource(R.drawable.riding_rader_grey);
            return;
        }

        // This is reached only when connected, so state 3 gives the same grey images as the
        // disconnected case.
        if(mBleDevConnected || state == 3) {
            mRidingMiddleBar.setVisibility(View.VISIBLE);
            mRidingRader.setVisibility(View.VISIBLE);
            switch (state) {
                case 0:
                    mRidingMain.setImageResource(R.drawable.riding_main2);
                    // State 0 hides the bar and radar that were made visible just above.
                    mRidingMiddleBar.setVisibility(View.INVISIBLE);
                    mRidingRader.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    mRidingMain.setImageResource(R.drawable.riding_main_bt_off);
                    mRidingMiddleBar.setImageResource(R.drawable.riding_middle_bar);
                    mRidingRader.setImageResource(R.drawable.riding_rader_red);
                    break;
                case 2:
                    mRidingMain.setImageResource(R.drawable.riding_main_bt_off);
                    mRidingMiddleBar.setImageResource(R.drawable.riding_middle_bar_yellow);
                    mRidingRader.setImageResource(R.drawable.riding_rader_yellow);
                    break;
                case 3:
                    mRidingMain.setImageResource(R.drawable.riding_main_bt_off);
                    mRidingMiddleBar.setImageResource(R.drawable.riding_middle_bar_gray);
                    mRidingRader.setImageResource(R.drawable.riding_rader_grey);
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        LocationManager locationMgr = (LocationManager) getSystemService(LOCATION_SERVICE);
        // The location prompt appears only when GPS is off, the dialog has been built, and it is
        // not already on screen. This stops a second copy from stacking on each resume.
        if(!locationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
                mDia_chkLocation!=null && !mDia_chkLocation.isShowing() ) {
            mDia_chkLocation.show();
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
        unregisterReceiver(mReceiver2);
        super.onDestroy();
    }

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
                                            if(mSystemLightOn)
                                                mBleService.lightCtrl(LIGHT_CTRL_BRAKE_ON);
                                            else
                                                mBleService.lightCtrl(LIGHT_CTRL_BRAKE_OFF);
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

                                // While enabled and not connected, a connect is attempted every 60
                                // passes (about 1.2 s). mDfuCheckVersionEnable is set even when
                                // mBleSystemOff skips the connect.
                                if((mDfuRadarWaitBootAfterTickEnable) && (!mBleService.getConnectState()))
                                {
                                    mDfuRadarWaitBootAfterTick++;
                                    if(mDfuRadarWaitBootAfterTick>=60)
                                    {
                                        mDfuRadarWaitBootAfterTick = 0;
                                        mDfuCheckVersionEnable = true;
                                        if(mBleSystemOff == false)
                                        {
                                            mBleService.connect(mNowDevice);
                                        }
                                        Log.d("Grad Debug","@@@@@@ Dfu: Ble Connect Start...");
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
                                            // The dialog follows 100 s later without holding the main thread.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    fwUpdateFailedDialog();
                                                }
                                            }, 100000);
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
                        }
                        mPreBleSystemOff = mBleSystemOff;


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

                        Thread.sleep(UI_WAIT_TIME);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        mUiThread.start();
    }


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
                    if (mNowPage.equals("SystemSettingDeviceManageConnectPage")) {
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
        mWelcomeMain = findViewById(R.id.iv_welcome_main);

        mWelcomeDrag = findViewById(R.id.welcome_drag);
        mTvWelcome = findViewById(R.id.tv_welcome);
        mTvWelcomeBtnTitle = findViewById(R.id.tv_title_btn);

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
        mTempLayoutParams.width = (mDispW * 100) / UI_DISP_W;
        mTempLayoutParams.height = (mDispH * 50) / UI_DISP_H;
        // Centers the view horizontally. On a 1080-wide screen the width is 1080*100/360 = 300, so
        // the margin is (1080-300)/2 = 390.
        mTempLayoutParams.leftMargin = ((mDispW) - mTempLayoutParams.width) / 2;
        mTempLayoutParams.topMargin = (mDispH * 555) / UI_DISP_H;
        mWelcomeDrag.setLayoutParams(mTempLayoutParams);

        /* tv_welcome */
        mTempLayoutParams = new RelativeLayout.LayoutParams(mTvWelcome.getLayoutParams());
        mTempLayoutParams.width = (mDispW * 200) / UI_DISP_W;
        mTempLayoutParams.height = (mDispH * 30) / UI_DISP_H;
        mTempLayoutParams.leftMargin = (mDispW * 74) / UI_DISP_W;
        mTempLayoutParams.topMargin = (mDispH * 100) / UI_DISP_H;
        mTvWelcome.setLayoutParams(mTempLayoutParams);

        /* tv_title_btn */
        mTempLayoutParams = new RelativeLayout.LayoutParams(mTvWelcomeBtnTitle.getLayoutParams());
        mTempLayoutParams.width = mDispW;
        mTempLayoutParams.height = (mDispH * 60) / UI_DISP_H;
        mTempLayoutParams.topMargin = (mDispH * 605) / UI_DISP_H;
        mTvWelcomeBtnTitle.setLayoutParams(mTempLayoutParams);
    }

    private void deviceDiscoverPage() {
        mNowPage = "deviceDiscoverPage";
        // Entering discovery resets the scan index, marks no device found, and restarts the
        // connect tick at 500.
        mBleTempDataIdx = 0;
        mBleDevConnectTickEnable = true;
        mBleDevConnectTick = BLE_CONNECT_TIMEOUT;
        setContentView(R.layout.discovering);
        mDiscoveringMain = findViewById(R.id.iv_discovering_main);
        mDiscoveringPrevPage = findViewById(R.id.iv_discovering_prev_page);
        mTvDiscoveringBackBtnTitle = findViewById(R.id.tv_discovering_backbtn_title);
        mTvDiscoveringTitle = findViewById(R.id.tv_discovering_title);
        mTvDiscoveringTitle2 = findViewById(R.id.tv_discovering_title2);
        mBleScanPB = findViewById(R.id.discovering_loading);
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
        mTempLayoutParams.width = (mDispW * 17) / UI_DISP_W;
        mTempLayoutParams.height = (mDispH * 17) / UI_DISP_H;
        mTempLayoutParams.leftMargin = (mDispW * 15) / UI_DISP_W;
        mTempLayoutParams.topMargin = (mDispH * 20) / UI_DISP_H;
        mDiscoveringPrevPage.setLayoutParams(mTempLayoutParams);

        /* tv_discovering_backbtn_title */
        mTempLayoutParams = new RelativeLayout.LayoutParams(mTvDiscoveringBackBtnTitle.getLayoutParams());
        mTempLayoutParams.width = (mDispW * 300) / UI_DISP_W;
        mTempLayoutParams.height = (mDispH * 30) / UI_DISP_H;
        mTempLayoutParams.leftMargin = (mDispW * 20) / UI_DISP_W;
        mTempLayoutParams.topMargin = (mDispH * 14) / UI_DISP_H;
        mTvDiscoveringBackBtnTitle.setLayoutParams(mTempLayoutParams);

        /* tv_discovering_title */
        mTempLayoutParams = new RelativeLayout.LayoutParams(mTvDiscoveringTitle.getLayoutParams());
        mTempLayoutParams.width = mDispW;
        mTempLayoutParams.height = ((mDispH * 30) / UI_DISP_H);
        mTempLayoutParams.topMargin = ((mDispH * 430) / UI_DISP_H);
        mTvDiscoveringTitle.setLayoutParams(mTempLayoutParams);

        /* tv_discovering_title2 */
        mTempLayoutParams = new RelativeLayout.LayoutParams(mTvDiscoveringTitle2.getLayoutParams());
        // 360/360 of the width, which is the full screen width.
        mTempLayoutParams.width = ((mDispW * 360) / UI_DISP_W);
        mTempLayoutParams.height = ((mDispH * 60) / UI_DISP_H);
        mTempLayoutParams.topMargin = ((mDispH * 460) / UI_DISP_H);
        mTvDiscoveringTitle2.setLayoutParams(mTempLayoutParams);

        /* discovering_loading */
        mTempLayoutParams = new RelativeLayout.LayoutParams(mBleScanPB.getLayoutParams());
        mTempLayoutParams.width = (mDispW * 36) / UI_DISP_W;
        mTempLayoutParams.height = ((mDispH * 36) / UI_DISP_H);
        mTempLayoutParams.leftMargin = ((mDispW * 163) / UI_DISP_W);
        mTempLayoutParams.topMargin = ((mDispH * 620) / UI_DISP_H);
        mBleScanPB.setLayoutParams(mTempLayoutParams);
    }

    private void landingPage() {
        setContentView(R.layout.landing);
        mLandingMain = findViewById(R.id.iv_landing_main);
        mLandingSwVer = findViewById(R.id.tv_sw_ver);
        // The version text shown here is a fixed string and does not come from the app package.
        mLandingSwVer.setText("{ " + APP_VER + " }");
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
        mTempLayoutParams.width = (mDispW * 100) / UI_DISP_W;
        mTempLayoutParams.height = (mDispH * 30) / UI_DISP_H;
        mTempLayoutParams.leftMargin = (mDispW * 150) / UI_DISP_W;
        mTempLayoutParams.topMargin = (mDispH * 620) / UI_DISP_H;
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
        mDiscoveringNoDevMain = findViewById(R.id.iv_no_discovering_main);
        mDiscoveringNoDevicePrevPage = findViewById(R.id.iv_discovering_no_device_prev_page);
        mTvDiscoveringNoDevBackBtnTitle = findViewById(R.id.tv_discovering_no_dev_backbtn_title);
        mTvDiscoveringNoDevTitle = findViewById(R.id.tv_discovering_no_dev_title);
        mTvDiscoveringNoDevTitle2 = findViewById(R.id.tv_discovering_no_dev_title2);
        mTvDiscoveringNoDevTitle3 = findViewById(R.id.tv_discovering_no_dev_title3);
        mTvDiscoveringNoDevTitle4 = findViewById(R.id.tv_discovering_no_dev_title4);
        mBleScanPB2 = findViewById(R.id.discovering_no_device_loading);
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
        mRLP.width = 17 * mDispW / UI_DISP_W;
        mRLP.height = 17 * mDispH / UI_DISP_H;
        mRLP.leftMargin = 15 * mDispW / UI_DISP_W;
        mRLP.topMargin = 20 * mDispH / UI_DISP_H;
        mDiscoveringNoDevicePrevPage.setLayoutParams(mRLP);

        mRLP = new RelativeLayout.LayoutParams(mTvDiscoveringNoDevBackBtnTitle.getLayoutParams());
        mRLP.width = 300 * mDispW / UI_DISP_W;
        mRLP.height = 30 * mDispH / UI_DISP_H;
        mRLP.leftMargin = 0 * mDispW / UI_DISP_W;
        mRLP.topMargin = 14 * mDispH / UI_DISP_H;
        mTvDiscoveringNoDevBackBtnTitle.setLayoutParams(mRLP);

        mRLP = new RelativeLayout.LayoutParams(mTvDiscoveringNoDevTitle.getLayoutParams());
        mRLP.width = 300 * mDispW / UI_DISP_W;
        mRLP.height = 30 * mDispH / UI_DISP_H;
        mRLP.leftMargin = 25 * mDispW / UI_DISP_W;
        mRLP.topMargin = 100 * mDispH / UI_DISP_H;
        mTvDiscoveringNoDevTitle.setLayoutParams(mRLP);

        mRLP = new RelativeLayout.LayoutParams(mTvDiscoveringNoDevTitle2.getLayoutParams());
        mRLP.width = 300 * mDispW / UI_DISP_W;
        mRLP.height = 50 * mDispH / UI_DISP_H;
        mRLP.leftMargin = 25 * mDispW / UI_DISP_W;
        mRLP.topMargin = 130 * mDispH / UI_DISP_H;
        mTvDiscoveringNoDevTitle2.setLayoutParams(mRLP);

        mRLP = new RelativeLayout.LayoutParams(mTvDiscoveringNoDevTitle3.getLayoutParams());
        mRLP.width = 300 * mDispW / UI_DISP_W;
        mRLP.height = 30 * mDispH / UI_DISP_H;
        mRLP.leftMargin = 25 * mDispW / UI_DISP_W;
        mRLP.topMargin = 495 * mDispH / UI_DISP_H;
        mTvDiscoveringNoDevTitle3.setLayoutParams(mRLP);

        mRLP = new RelativeLayout.LayoutParams(mTvDiscoveringNoDevTitle4.getLayoutParams());
        mRLP.width = 300 * mDispW / UI_DISP_W;
        mRLP.height = 50 * mDispH / UI_DISP_H;
        mRLP.leftMargin = 25 * mDispW / UI_DISP_W;
        mRLP.topMargin = 560 * mDispH / UI_DISP_H;
        mTvDiscoveringNoDevTitle4.setLayoutParams(mRLP);

        mRLP = new RelativeLayout.LayoutParams(mBleScanPB2.getLayoutParams());
        mRLP.width = 36 * mDispW / UI_DISP_W;
        mRLP.height = 36 * mDispH / UI_DISP_H;
        mRLP.leftMargin = 163 * mDispW / UI_DISP_W;
        mRLP.topMargin = 620 * mDispH / UI_DISP_H;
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
        mBleDevConnectTick = BLE_CONNECT_TIMEOUT;

        setContentView(R.layout.discovering_device_list);

        mDiscoveringDeviceMain = findViewById(R.id.iv_discovering_device_main);
        mDiscoveringDeviceListPrevPage = findViewById(R.id.iv_discovering_device_list_prev_page);
        mTvDiscoveringDeviceBackBtnTitle = findViewById(R.id.tv_discovering_device_backbtn_title);
        mTvDiscoveringDeviceTitle = findViewById(R.id.tv_discovering_device_title);
        mBleScanDevListView = findViewById(R.id.lv_bledev_list);

        mBleDeviceLists = new ArrayList<BluetoothDevice>();
        mBleScanData = new ArrayList<String[]>();

        //new adapter and set adapter to list
        mBleScanDataAdapter = new ScanListBaseAdapter(getApplicationContext(), mBleDeviceLists, mDispW, mDispH);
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
        mRLP.width = 17 * mDispW / UI_DISP_W;
        mRLP.height = 17 * mDispH / UI_DISP_H;
        mRLP.leftMargin = 15 * mDispW / UI_DISP_W;
        mRLP.topMargin = 20 * mDispH / UI_DISP_H;
        mDiscoveringDeviceListPrevPage.setLayoutParams(mRLP);

        mRLP = new RelativeLayout.LayoutParams(mTvDiscoveringDeviceBackBtnTitle.getLayoutParams());
        mRLP.width = 300 * mDispW / UI_DISP_W;
        mRLP.height = 30 * mDispH / UI_DISP_H;
        mRLP.leftMargin = 30 * mDispW / UI_DISP_W;
        mRLP.topMargin = 14 * mDispH / UI_DISP_H;
        mTvDiscoveringDeviceBackBtnTitle.setLayoutParams(mRLP);

        mRLP = new RelativeLayout.LayoutParams(mBleScanDevListView.getLayoutParams());
        mRLP.leftMargin = 0 * mDispW / UI_DISP_W;
        mRLP.topMargin = 50 * mDispH / UI_DISP_H;
        mBleScanDevListView.setLayoutParams(mRLP);

        mRLP = new RelativeLayout.LayoutParams(mBleScanPB3.getLayoutParams());
        mRLP.width = 36 * mDispW / UI_DISP_W;
        mRLP.height = 36 * mDispH / UI_DISP_H;
        mRLP.leftMargin = 163 * mDispW / UI_DISP_W;
        mRLP.topMargin = 555 * mDispH / UI_DISP_H;
        mBleScanPB3.setLayoutParams(mRLP);

        mRLP = new RelativeLayout.LayoutParams(mTvDiscoveringDeviceTitle.getLayoutParams());
        mRLP.width = 400 * mDispW / UI_DISP_W;
        mRLP.height = 40 * mDispH / UI_DISP_H;
        mRLP.leftMargin = 5 * mDispW / UI_DISP_W;
        mRLP.topMargin = 600 * mDispH / UI_DISP_H;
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
      devHomePagerParams.width = mDispW * 360 / UI_DISP_W;
      // The multiply comes before the divide, so integer division loses at most one pixel. For
      // example, with mDispH = 1360 the height is 1360 * 350 / 680 = 700 and the top margin is
      // 220.
      devHomePagerParams.height = mDispH * 350 / UI_DISP_H;
      devHomePagerParams.leftMargin = 0;
      devHomePagerParams.topMargin = mDispH * 110 / UI_DISP_H;
      mDevHomePager.setLayoutParams(devHomePagerParams);

        RelativeLayout.LayoutParams systemSettingLayoutParams = new RelativeLayout.LayoutParams(mSystemSetting.getLayoutParams());
        systemSettingLayoutParams.width = mDispW * 29 / UI_DISP_W;
        systemSettingLayoutParams.height = mDispH * 20 / UI_DISP_H;
        systemSettingLayoutParams.leftMargin = mDispW * 310 / UI_DISP_W;
        systemSettingLayoutParams.topMargin = mDispH * 21 / UI_DISP_H;
        mSystemSetting.setLayoutParams(systemSettingLayoutParams);


        RelativeLayout.LayoutParams deviceFwTitlewLayoutParams = new RelativeLayout.LayoutParams(mTvDeviceHomeTitle.getLayoutParams());
        // 400/360 is wider than the display. For example, a 1080 px display gives 1200 px.
        deviceFwTitlewLayoutParams.width = mDispW * 400 / UI_DISP_W;
        deviceFwTitlewLayoutParams.height= mDispH * 30/ UI_DISP_H;
        deviceFwTitlewLayoutParams.leftMargin = mDispW * 30 / UI_DISP_W;
        deviceFwTitlewLayoutParams.topMargin = mDispH * 90 /UI_DISP_H;
        mTvDeviceHomeTitle.setLayoutParams(deviceFwTitlewLayoutParams);

        RelativeLayout.LayoutParams deviceNamelLayoutParams = new RelativeLayout.LayoutParams(mDevNameTextView.getLayoutParams());
        deviceNamelLayoutParams.width=mDispW * 400 / UI_DISP_W;
        deviceNamelLayoutParams.height=mDispH * 60 / UI_DISP_H;
        deviceNamelLayoutParams.leftMargin = mDispW * 30 / UI_DISP_W;
        deviceNamelLayoutParams.topMargin =mDispH *  110 / UI_DISP_H;
        mDevNameTextView.setLayoutParams(deviceNamelLayoutParams);

        RelativeLayout.LayoutParams deviceHomeUuidTitleRelativeLayout= new RelativeLayout.LayoutParams(mTvDeviceHomeUuidTitle.getLayoutParams());
        deviceHomeUuidTitleRelativeLayout.width=mDispW * 100 / UI_DISP_W;
        deviceHomeUuidTitleRelativeLayout.height=mDispH * 20  / UI_DISP_H;
        deviceHomeUuidTitleRelativeLayout.leftMargin = mDispW * 32 / UI_DISP_W;
        deviceHomeUuidTitleRelativeLayout.topMargin = mDispH * 467 / UI_DISP_H;
        mTvDeviceHomeUuidTitle.setLayoutParams(deviceHomeUuidTitleRelativeLayout);

        RelativeLayout.LayoutParams deviceUuidRelativeLayout= new RelativeLayout.LayoutParams(mDevUuidTextView.getLayoutParams());
        deviceUuidRelativeLayout.width=mDispW * 200 / UI_DISP_W;
        deviceUuidRelativeLayout.height=mDispH * 20  / UI_DISP_H;
        deviceUuidRelativeLayout.leftMargin =mDispW * 120  / UI_DISP_W;
        deviceUuidRelativeLayout.topMargin =mDispH * 467 / UI_DISP_H;
        mDevUuidTextView.setLayoutParams(deviceUuidRelativeLayout);

        RelativeLayout.LayoutParams deviceHomeTitleUuidRelativeLayout= new RelativeLayout.LayoutParams(mTvDeviceHomeVerTitle.getLayoutParams());
        deviceHomeTitleUuidRelativeLayout.width=mDispW * 100 / UI_DISP_W;
        deviceHomeTitleUuidRelativeLayout.height=mDispH * 20  / UI_DISP_H;
        deviceHomeTitleUuidRelativeLayout.leftMargin =mDispW * 32 / UI_DISP_W;
        deviceHomeTitleUuidRelativeLayout.topMargin =mDispH * 509 / UI_DISP_H;
        mTvDeviceHomeVerTitle.setLayoutParams(deviceHomeTitleUuidRelativeLayout);

        RelativeLayout.LayoutParams fwVerRelativeLayout= new RelativeLayout.LayoutParams(mFwVerTextView.getLayoutParams());
        fwVerRelativeLayout.width=mDispW * 55 / UI_DISP_W;
        fwVerRelativeLayout.height=mDispH * 20 / UI_DISP_H;
        fwVerRelativeLayout.leftMargin =mDispW * 120 / UI_DISP_W;
        fwVerRelativeLayout.topMargin =mDispH * 509 / UI_DISP_H;
        mFwVerTextView.setLayoutParams(fwVerRelativeLayout);

      RelativeLayout.LayoutParams deviceBatteryRelativeLayout= new RelativeLayout.LayoutParams(mDevBatteryTextView.getLayoutParams());
      deviceBatteryRelativeLayout.width=mDispW * 100 / UI_DISP_W;
      deviceBatteryRelativeLayout.height=mDispH * 20  / UI_DISP_H;
      deviceBatteryRelativeLayout.leftMargin =mDispW * 120  / UI_DISP_W;
      deviceBatteryRelativeLayout.topMargin =mDispH * 551  / UI_DISP_H;
      mDevBatteryTextView.setLayoutParams(deviceBatteryRelativeLayout);

      RelativeLayout.LayoutParams fwNewAlertRelativeLayout= new RelativeLayout.LayoutParams(mDevFwVersionImageView.getLayoutParams());
      fwNewAlertRelativeLayout.width=mDispW * 47 / UI_DISP_W;
      fwNewAlertRelativeLayout.height=mDispH * 19  / UI_DISP_H;
      // Placed directly to the right of the firmware version text, so it follows that view's
      // scaled width.
      fwNewAlertRelativeLayout.leftMargin =fwVerRelativeLayout.leftMargin + fwVerRelativeLayout.width;
      fwNewAlertRelativeLayout.topMargin =mDispH * 509  / UI_DISP_H;
      mDevFwVersionImageView.setLayoutParams(fwNewAlertRelativeLayout);

      RelativeLayout.LayoutParams startRidingLayoutParams = new RelativeLayout.LayoutParams(mDeviceStartRiding.getLayoutParams());
      startRidingLayoutParams.width = mDispW * 330 / UI_DISP_W;
      startRidingLayoutParams.height = mDispH * 100 / UI_DISP_H;
      startRidingLayoutParams.topMargin = mDispH * 574 / UI_DISP_H;
      // Centred horizontally. For example, with mDispW = 1080 the width is 990 and the left margin
      // is 45.
      startRidingLayoutParams.leftMargin = (mDispW - startRidingLayoutParams.width) / 2;
      mDeviceStartRiding.setLayoutParams(startRidingLayoutParams);


      RelativeLayout.LayoutParams startRidingTextLayoutParams = new RelativeLayout.LayoutParams(mTvDeviceHomeStartRidingTitle.getLayoutParams());
      startRidingTextLayoutParams.height=mDispH * 40 /UI_DISP_H;
      startRidingTextLayoutParams.topMargin=mDispH *611 /UI_DISP_H;
      // Only the height and top are scaled here. Width and left margin come from the view's
      // existing params.
      mTvDeviceHomeStartRidingTitle.setLayoutParams(startRidingTextLayoutParams);
    }

	/**
	 * Builds the riding screen. setContentView must come before every findViewById below, and all
	 * views must be bound before any helper here touches them.
	 */
	private void ridingPage() {
		
		mNowPage = "ridingPage";
		mPrePage = "ridingPage";
		// The tick is reset to its initial value of 50 on every entry to the page.
		mBleDataTick = BLE_DATA_TIMEOUT;
		setContentView(R.layout.riding_main);
		mRidingMain = findViewById(R.id.iv_riding_main);
		mSystemSetting = findViewById(R.id.iv_system_setting2);
		mRidingBackPage = findViewById(R.id.iv_riding_pre_page);
		mRidingLight = findViewById(R.id.iv_riding_light);
		mRidingVoice = findViewById(R.id.iv_riding_voice);
		mRidingMiddleBar = findViewById(R.id.iv_riding_middle_bar);
		mRidingRader = findViewById(R.id.iv_riding_rader);
		mRidingBatteryStatus = findViewById(R.id.iv_riding_battery_status);
		mBtDisableView = findViewById(R.id.iv_riding_ble_disconnect);
		mRidingBigCar1 = findViewById(R.id.iv_big_car1);
		mRidingBigCar2 = findViewById(R.id.iv_big_car2);
		mRidingBigCar3 = findViewById(R.id.iv_big_car3);
		mRidingBigCar4 = findViewById(R.id.iv_big_car4);
		mRidingBigCar5 = findViewById(R.id.iv_big_car5);
		mRidingBigCar6 = findViewById(R.id.iv_big_car6);
		mRidingBigCar7 = findViewById(R.id.iv_big_car7);
		mRidingBigCar8 = findViewById(R.id.iv_big_car8);
		mRidingSmallCar1 = findViewById(R.id.iv_small_car1);
		mRidingSmallCar2 = findViewById(R.id.iv_small_car2);
		mRidingSmallCar3 = findViewById(R.id.iv_small_car3);
		mRidingSmallCar4 = findViewById(R.id.iv_small_car4);
		mRidingSmallCar5 = findViewById(R.id.iv_small_car5);
		mRidingSmallCar6 = findViewById(R.id.iv_small_car6);
		mRidingSmallCar7 = findViewById(R.id.iv_small_car7);
		mRidingSmallCar8 = findViewById(R.id.iv_small_car8);

		mRidingBigCarAlarm1 = findViewById(R.id.iv_riding_red_alarm1);
		mRidingBigCarAlarm2 = findViewById(R.id.iv_riding_red_alarm2);
		mRidingBigCarAlarm3 = findViewById(R.id.iv_riding_red_alarm3);
		mRidingBigCarAlarm4 = findViewById(R.id.iv_riding_red_alarm4);
		mRidingBigCarAlarm5 = findViewById(R.id.iv_riding_red_alarm5);
		mRidingBigCarAlarm6 = findViewById(R.id.iv_riding_red_alarm6);
		mRidingBigCarAlarm7 = findViewById(R.id.iv_riding_red_alarm7);
		mRidingBigCarAlarm8 = findViewById(R.id.iv_riding_red_alarm8);
		// Alarm overlays start fully opaque, whatever alpha the layout gives them.
		mRidingBigCarAlarm1.setAlpha(1.0f);
		mRidingBigCarAlarm2.setAlpha(1.0f);
		mRidingBigCarAlarm3.setAlpha(1.0f);
		mRidingBigCarAlarm4.setAlpha(1.0f);
		mRidingBigCarAlarm5.setAlpha(1.0f);
		mRidingBigCarAlarm6.setAlpha(1.0f);
		mRidingBigCarAlarm7.setAlpha(1.0f);
		mRidingBigCarAlarm8.setAlpha(1.0f);

		mRidingSmallCarAlarm1 = findViewById(R.id.iv_riding_yellow_alarm1);
		mRidingSmallCarAlarm2 = findViewById(R.id.iv_riding_yellow_alarm2);
		mRidingSmallCarAlarm3 = findViewById(R.id.iv_riding_yellow_alarm3);
		mRidingSmallCarAlarm4 = findViewById(R.id.iv_riding_yellow_alarm4);
		mRidingSmallCarAlarm5 = findViewById(R.id.iv_riding_yellow_alarm5);
		mRidingSmallCarAlarm6 = findViewById(R.id.iv_riding_yellow_alarm6);
		mRidingSmallCarAlarm7 = findViewById(R.id.iv_riding_yellow_alarm7);
		mRidingSmallCarAlarm8 = findViewById(R.id.iv_riding_yellow_alarm8);
		mRidingSmallCarAlarm1.setAlpha(1.0f);
		mRidingSmallCarAlarm2.setAlpha(1.0f);
		mRidingSmallCarAlarm3.setAlpha(1.0f);
		mRidingSmallCarAlarm4.setAlpha(1.0f);
		mRidingSmallCarAlarm5.setAlpha(1.0f);
		mRidingSmallCarAlarm6.setAlpha(1.0f);
		mRidingSmallCarAlarm7.setAlpha(1.0f);
		mRidingSmallCarAlarm8.setAlpha(1.0f);

		mRidingBatteryTextView = findViewById(R.id.tv_riding_battery);
		mRidingBatteryRemaining = findViewById(R.id.tv_riding_battery_remaining);
		mRidingBtDisconnect = findViewById(R.id.tv_riding_ble_disconnect);
		// This runs only after both mRidingBtDisconnect and mBtDisableView have been found. The
		// page always opens with the disconnect notice hidden.
		btDisconnectViewEnable(false);
		
		mRidingMain.setImageResource(R.drawable.riding_main2);
		
		mRidingMiddleBar.setVisibility(View.INVISIBLE);
		mRidingRader.setVisibility(View.INVISIBLE);

		// A battery level of 0 is treated as unknown: it shows "-- %" and the empty icon. So a
		// real reading of 0 looks the same as no reading. For a nonzero level only the text is set
		// here.
		if(mDevBatteryLevel == 0) {
			mRidingBatteryStatus.setImageResource(R.drawable.battery_00);
			mRidingBatteryTextView.setText("-- %");
		}
		else {
			mRidingBatteryTextView.setText(String.valueOf(mDevBatteryLevel) + "%");
		}

		// The voice mode passed on is 1 when mRidingVoiceOn is true and 0 otherwise. The toggle
		// below keeps the flag and the mode in step the same way.
		if(mRidingVoiceOn ==  true) {
			ridingVoiceModeSet(1);
		}
		else {
			ridingVoiceModeSet(0);
		}

		getRidingBatteryReminaing();
		update_car_ui();

		// The riding state is set only after the views are bound and the car UI has been updated.
		// mPreHasCar starts false on every entry to the page.
		mRidingRun = true;
		mPreHasCar = false;
		ridingLightModeSet(mRidingLightMode);

		// Layout runs after the images and visibility are set and before the click listeners are
		// attached.
		ridingPageAutoLayout();
		
		mSystemSetting.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				systemSettingPage();
			}			
		});
		
		mRidingBackPage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				// Both riding flags are cleared before leaving, so anything reading them sees
				// riding stopped once deviceHomePage() runs.
				mRidingRun = false;
				mPreHasCar = false;
				deviceHomePage();
			}			
		});
		
		mRidingLight.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				ridingLightSettingPage();
			}
		});
		
		mRidingVoice.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				if(mRidingVoiceOn == true) {
					mRidingVoiceOn = false;
					ridingVoiceModeSet(0);					
				}
				else{
					mRidingVoiceOn = true;
					ridingVoiceModeSet(1);
				}
			}
		});

		playNoCarSound();

	}

	private void btDisconnectViewEnable(boolean enable) {
		// The text and its background are always shown or hidden together. INVISIBLE keeps both in
		// the layout, so the measuring and positioning in ridingPageAutoLayout2 still apply while
		// they are hidden.
		if(enable == true){
			mRidingBtDisconnect.setVisibility(View.VISIBLE);
			mBtDisableView.setVisibility(View.VISIBLE);
		}
		else {
			mRidingBtDisconnect.setVisibility(View.INVISIBLE);
			mBtDisableView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Scales every riding-page view from a 360 x 680 reference design to mDispW x mDispH. Each
	 * value multiplies before dividing, so integer truncation happens once. For example, with
	 * mDispW = 1080, 1080 * 29 / 360 = 87. mDispW and mDispH must already be set, or every size
	 * and margin comes out 0.
	 */
	private void ridingPageAutoLayout() {
		int topMargin = 0,leftMargin = 0;
		RelativeLayout.LayoutParams params = null;

		// Each view gets a fresh params object built from its current one. Margins are then set
		// explicitly for each view rather than kept from the layout file.
		params = new RelativeLayout.LayoutParams(mRidingMain.getLayoutParams());
		params.width = mDispW;
		params.height = mDispH;
		mRidingMain.setLayoutParams(params);


		params = new RelativeLayout.LayoutParams(mSystemSetting.getLayoutParams());
		params.width = mDispW * 29/UI_DISP_W;
		params.height = mDispH * 20/UI_DISP_H;
		leftMargin = mDispW * 310/UI_DISP_W;
		topMargin = mDispH * 21/UI_DISP_H;
		params.leftMargin = leftMargin;
		params.topMargin = topMargin;
		mSystemSetting.setLayoutParams(params);



		params = new RelativeLayout.LayoutParams(mRidingBackPage.getLayoutParams());
		params.width = mDispW * 17/UI_DISP_W;
		params.height = mDispH * 17/UI_DISP_H;
		leftMargin = mDispW * 15/UI_DISP_W;
		topMargin = mDispH * 20/UI_DISP_H;
		params.leftMargin = leftMargin;
		params.topMargin = topMargin;
		mRidingBackPage.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(mRidingVoice.getLayoutParams());
		params.width = mDispW*70/UI_DISP_W;
		params.height = mDispH*70/UI_DISP_H;
		// Voice and light share one row at top 590. Voice spans 185 to 255, and light starts at
		// 273, leaving an 18-unit gap.
		leftMargin = mDispW * 185/UI_DISP_W;
		topMargin = mDispH*590/UI_DISP_H;
		params.leftMargin = leftMargin;
		params.topMargin = topMargin;
		mRidingVoice.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(mRidingLight.getLayoutParams());
		params.width = mDispW*70/UI_DISP_W;
		params.height = mDispH*70/UI_DISP_H;
		leftMargin = mDispW * 273/UI_DISP_W;
		topMargin = mDispH*590/UI_DISP_H;
		params.leftMargin = leftMargin;
		params.topMargin = topMargin;
		mRidingLight.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(mRidingBatteryStatus.getLayoutParams());
		params.width = mDispW * 16/UI_DISP_W;
		params.height = mDispH * 22/UI_DISP_H;
		leftMargin = mDispW * 26/UI_DISP_W;
		topMargin = mDispH * 603/UI_DISP_H;
		params.leftMargin = leftMargin;
		params.topMargin = topMargin;
		mRidingBatteryStatus.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(mRidingMiddleBar.getLayoutParams());
		params.width = mDispW*50/UI_DISP_W;
		params.height = mDispH*436/UI_DISP_H;
		leftMargin = mDispW * 155/UI_DISP_W;
		topMargin = mDispH * 112/UI_DISP_H;
		params.leftMargin = leftMargin;
		params.topMargin = topMargin;
		mRidingMiddleBar.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(mRidingRader.getLayoutParams());
		// The radar strip spans the full width and the top 114 units of the height.
		params.width = mDispW * 360/UI_DISP_W;
		params.height = mDispH * 114/UI_DISP_H;
		leftMargin = mDispW * 0/UI_DISP_W;
		topMargin = mDispH * 0/UI_DISP_H;
		params.leftMargin = leftMargin;
		params.topMargin = topMargin;
		mRidingRader.setLayoutParams(params);

		// Car views get only a width and a height here, with no margins. Big cars are 35 x 70
		// units and small cars 27 x 54, both 1:2. On a 1080 x 2040 display a big car is 105 x 210.
		params = new RelativeLayout.LayoutParams(mRidingBigCar1.getLayoutParams());
		params.width = mDispW*35/UI_DISP_W;
		params.height = mDispH*70/UI_DISP_H;
		mRidingBigCar1.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(mRidingBigCar2.getLayoutParams());
		params.width = mDispW*35/UI_DISP_W;
		params.height = mDispH*70/UI_DISP_H;
		mRidingBigCar2.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(mRidingBigCar3.getLayoutParams());
		params.width = mDispW*35/UI_DISP_W;
		params.height = mDispH*70/UI_DISP_H;
		mRidingBigCar3.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(mRidingBigCar4.getLayoutParams());
		params.width = mDispW*35/UI_DISP_W;
		params.height = mDispH*70/UI_DISP_H;
		mRidingBigCar4.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(mRidingBigCar5.getLayoutParams());
		params.width = mDispW*35/UI_DISP_W;
		params.height = mDispH*70/UI_DISP_H;
		mRidingBigCar5.setLayoutParams(params);
		
		params = new RelativeLayout.LayoutParams(mRidingBigCar6.getLayoutParams());
		params.width = mDispW*35/UI_DISP_W;
		params.height = mDispH*70/UI_DISP_H;
		mRidingBigCar6.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(mRidingBigCar7.getLayoutParams());
		params.width = mDispW*35/UI_DISP_W;
		params.height = mDispH*70/UI_DISP_H;
		mRidingBigCar7.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(mRidingBigCar8.getLayoutParams());
		params.width = mDispW*35/UI_DISP_W;
		params.height = mDispH*70/UI_DISP_H;
		mRidingBigCar8.setLayoutParams(params);
		

		params = new RelativeLayout.LayoutParams(mRidingSmallCar1.getLayoutParams());
		params.width = mDispW*27/UI_DISP_W;
		params.height = mDispH*54/UI_DISP_H;
		mRidingSmallCar1.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(mRidingSmallCar2.getLayoutParams());
		params.width = mDispW*27/UI_DISP_W;
		params.height = mDispH*54/UI_DISP_H;
		mRidingSmallCar2.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(mRidingSmallCar3.getLayoutParams());
		params.width = mDispW*27/UI_DISP_W;
		params.height = mDispH*54/UI_DISP_H;
		mRidingSmallCar3.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(mRidingSmallCar4.getLayoutParams());
		params.width = mDispW*27/UI_DISP_W;
		params.height = mDispH*54/UI_DISP_H;
		mRidingSmallCar4.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(mRidingSmallCar5.getLayoutParams());
		params.width = mDispW*27/UI_DISP_W;
		params.height = mDispH*54/UI_DISP_H;
		mRidingSmallCar5.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(mRidingSmallCar6.getLayoutParams());
		params.width = mDispW*27/UI_DISP_W;
		params.height = mDispH*54/UI_DISP_H;
		mRidingSmallCar6.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(mRidingSmallCar7.getLayoutParams());
		params.width = mDispW*27/UI_DISP_W;
		params.height = mDispH*54/UI_DISP_H;
		mRidingSmallCar7.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(mRidingSmallCar8.getLayoutParams());
		params.width = mDispW*27/UI_DISP_W;
		params.height = mDispH*54/UI_DISP_H;
		mRidingSmallCar8.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(mRidingBatteryTextView.getLayoutParams());
		params.width = mDispW * 200/UI_DISP_W;
		params.height = mDispH * 40/UI_DISP_H;
		leftMargin = mDispW * 50/UI_DISP_W;
		topMargin = mDispH * 590/UI_DISP_H;
		params.leftMargin = leftMargin;
		params.topMargin = topMargin;
		mRidingBatteryTextView.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(mRidingBatteryRemaining.getLayoutParams());
		params.width = mDispW * 200/UI_DISP_W;
		params.height = mDispH * 20/UI_DISP_H;
		leftMargin = mDispW * 26/UI_DISP_W;
		topMargin = mDispH * 630/UI_DISP_H;
		params.leftMargin = leftMargin;
		params.topMargin = topMargin;
		mRidingBatteryRemaining.setLayoutParams(params);

		ridingPageAutoLayout2();
	}

	private void ridingPageAutoLayout2(){

		int topMargin = 0,leftMargin = 0;
		RelativeLayout.LayoutParams params = null;

		params = new RelativeLayout.LayoutParams(mRidingBtDisconnect.getLayoutParams());
		topMargin = mDispH * 17/UI_DISP_H;
		params.topMargin = topMargin;
		mRidingBtDisconnect.setLayoutParams(params);

		// Size the disconnect background to the measured text width and center it horizontally
		params = new RelativeLayout.LayoutParams(mBtDisableView.getLayoutParams());
		// Measuring here, before any layout pass has run, is what makes getMeasuredWidth() valid
		// on the next line. A spec of UNSPECIFIED puts no limit on the width, so the result is the
		// text's natural width and is not clipped to the screen.
		mRidingBtDisconnect.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// The background is the text width plus 40 reference units of padding. For example, mDispW
		// = 1080 and a 300 px text give 300 + 120 = 420.
		params.width = mRidingBtDisconnect.getMeasuredWidth() + mDispW *40/UI_DISP_W;
		params.height = mDispH *34/UI_DISP_H;
		// This centers the background, then shifts it left by 7 reference units. With the numbers
		// above: 540 - 210 - 21 = 309.
		leftMargin = mDispW/2 - params.width/2 - mDispW*7/UI_DISP_W;
		// The background starts at 10/680 and the text at 17/680, so the text sits 7 units lower
		// inside the 34-unit-high background.
		topMargin = mDispH * 10/UI_DISP_H;
		params.leftMargin = leftMargin;
		params.topMargin = topMargin;
		mBtDisableView.setLayoutParams(params);
	}



    /**
     * Builds the riding light setting page: inflates its layout, binds the views, marks the stored
     * mode, scales the layout to the display and wires the taps. Every visit rebinds, because any
     * other page's setContentView replaces these views.
     */
    private void ridingLightSettingPage()
    {
        mNowPage = "ridingLightSettingPage()";
        // This must run before the findViewById calls below, or they would search the previous
        // page's layout.
        setContentView(R.layout.riding_light_setting);
        mRidingLightMain = findViewById(R.id.iv_riding_light_setting);
        mRidingLightSettingHelpBtn = findViewById(R.id.iv_riding_light_setting_help_btn);
        mRidingLightSettingDismissBtn = findViewById(R.id.iv_riding_light_setting_dismiss);
        mRidingLightSettinItemSelect1 = findViewById(R.id.iv_riding_light_setting_type1_select);
        mRidingLightSettinItemSelect2 = findViewById(R.id.iv_riding_light_setting_type2_select);
        mRidingLightSettinItemSelect3 = findViewById(R.id.iv_riding_light_setting_type3_select);
        mRidingLightSettinItemSelect4 = findViewById(R.id.iv_riding_light_setting_type4_select);
        mRidingLightSettinItemSelect5 = findViewById(R.id.iv_riding_light_setting_type5_select);
        mRidingLightSettinItemSelect6 = findViewById(R.id.iv_riding_light_setting_type6_select);
        mRidingLightSettinItemSamllSelect1 = findViewById(R.id.iv_riding_light_setting_small_type1_select);
        mRidingLightSettinItemSamllSelect2 = findViewById(R.id.iv_riding_light_setting_small_type2_select);
        mRidingLightSettinItemSamllSelect3 = findViewById(R.id.iv_riding_light_setting_small_type3_select);
        mRidingLightSettinItemSamllSelect4 = findViewById(R.id.iv_riding_light_setting_small_type4_select);
        mRidingLightSettinItemSamllSelect5 = findViewById(R.id.iv_riding_light_setting_small_type5_select);
        mRidingLightSettinItemSamllSelect6 = findViewById(R.id.iv_riding_light_setting_small_type6_select);
        mRidingLightTitle1 = findViewById(R.id.tv_riding_light_title1);
        mRidingLightTitle2 = findViewById(R.id.tv_riding_light_title2);
        mRidingLightSelect1 = findViewById(R.id.tv_riding_light_select1);
        mRidingLightSelect2 = findViewById(R.id.tv_riding_light_select2);
        mRidingLightSelect3 = findViewById(R.id.tv_riding_light_select3);
        mRidingLightSelect4 = findViewById(R.id.tv_riding_light_select4);
        mRidingLightSelect5 = findViewById(R.id.tv_riding_light_select5);
        mRidingLightSelect6 = findViewById(R.id.tv_riding_light_select6);
        mRidingLightDismiss = findViewById(R.id.tv_riding_light_dismiss);

        // Passes the stored mode as it is, so on the first visit 0 is passed.
        ridingLightSettingModeSet(mRidingLightMode);
        ridingLightSettingPageAutoLayout();
        mRidingLightSettingHelpBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ridingLightSettingHelpPage();
            }
        });
        // Row n stores mode n and sends the same n to the device, so the row order, the mode value
        // and the lightCtrl argument must stay aligned.
        mRidingLightSettinItemSelect1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The mode is stored and the markers are refreshed before the command is sent. The
                // result of lightCtrl is not checked, so the stored mode changes even if the
                // device does not.
                mRidingLightMode = 1;
                ridingLightSettingModeSet(mRidingLightMode);
                // mBleService is used without a null check, so it must be assigned before any row
                // can be tapped.
                mBleService.lightCtrl(LIGHT_CTRL_HIGH_SOLID);
                // Leaves this page at once, so the marker update above is only seen if the page is
                // opened again.
                ridingPage();
            }
        });
        mRidingLightSettinItemSelect2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mRidingLightMode = 2;
                ridingLightSettingModeSet(mRidingLightMode);
                mBleService.lightCtrl(LIGHT_CTRL_LOW_SOLID);
                ridingPage();
            }
        });
        mRidingLightSettinItemSelect3.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mRidingLightMode = 3;
                ridingLightSettingModeSet(mRidingLightMode);
                mBleService.lightCtrl(LIGHT_CTRL_PELOTON);
                ridingPage();
            }
        });
        mRidingLightSettinItemSelect4.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mRidingLightMode = 4;
                ridingLightSettingModeSet(mRidingLightMode);
                mBleService.lightCtrl(LIGHT_CTRL_DAY_FLASH);
                ridingPage();
            }
        });
        mRidingLightSettinItemSelect5.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mRidingLightMode = 5;
                ridingLightSettingModeSet(mRidingLightMode);
                mBleService.lightCtrl(LIGHT_CTRL_NIGHT_FLASH);
                ridingPage();
            }
        });
        mRidingLightSettinItemSelect6.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mRidingLightMode = 6;
                ridingLightSettingModeSet(mRidingLightMode);
                mBleService.lightCtrl(LIGHT_CTRL_STANDBY);
                ridingPage();
            }
        });
        // Dismiss leaves without changing mRidingLightMode or sending anything to the device.
        mRidingLightSettingDismissBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                ridingPage();
            }
        });

    }

    /**
     * Places every view by scaling design units on a 360 x 680 grid to mDispW x mDispH, using x *
     * mDispW / 360 and y * mDispH / 680. Multiplying before dividing keeps precision, and the
     * products stay far inside int range for any display size. Integer division truncates: on a
     * 720 x 1280 display, 43 design units of height become 55040 / 680 = 80 px.
     */
    private void ridingLightSettingPageAutoLayout()
    {
        // The background image fills the whole display.
        RelativeLayout.LayoutParams simpleParams = new RelativeLayout.LayoutParams(
                mRidingLightMain.getLayoutParams());
        simpleParams.width = mDispW;
        simpleParams.height = mDispH;
        mRidingLightMain.setLayoutParams(simpleParams);

        RelativeLayout.LayoutParams ridingLightSetting_Help = new RelativeLayout.LayoutParams(
                mRidingLightSettingHelpBtn.getLayoutParams());
        // Worked example for a 1080 x 2040 display: the help button is 1080*43/360 = 129 wide and
        // 2040*43/680 = 129 high, at left 1080*305/360 = 915 and top 2040*68/680 = 204.
        ridingLightSetting_Help.width = (mDispW * 43) / UI_DISP_W;
        ridingLightSetting_Help.height = (mDispH * 43) / UI_DISP_H;
        ridingLightSetting_Help.leftMargin = (mDispW * 305) / UI_DISP_W;
        ridingLightSetting_Help.topMargin = (mDispH * 68) / UI_DISP_H;
        mRidingLightSettingHelpBtn.setLayoutParams(ridingLightSetting_Help);

        // Each row spans 313 units from a left margin of 25, so its right edge is at 338. Rows 1
        // to 3 are 65 units high, spaced 70 apart (tops at 130, 200, 270).
        RelativeLayout.LayoutParams ridingLightSetting_Help_1 = new RelativeLayout.LayoutParams(
                mRidingLightSettinItemSelect1.getLayoutParams());
        ridingLightSetting_Help_1.width = (mDispW * 313) / UI_DISP_W;
        ridingLightSetting_Help_1.height = (mDispH * 65) / UI_DISP_H;
        ridingLightSetting_Help_1.leftMargin = (mDispW * 25) / UI_DISP_W;
        ridingLightSetting_Help_1.topMargin = (mDispH * 130) / UI_DISP_H;
        mRidingLightSettinItemSelect1.setLayoutParams(ridingLightSetting_Help_1);

        // The small marker is placed relative to its row: 20 units in and 18 units down. Its 30
        // units of height end at 48, inside the 65-unit row.
        RelativeLayout.LayoutParams ridingLightSetting_Help_1_Small = new RelativeLayout.LayoutParams(
                mRidingLightSettinItemSamllSelect1.getLayoutParams());
        ridingLightSetting_Help_1_Small.width = (mDispW * 30) / UI_DISP_W;
        ridingLightSetting_Help_1_Small.height = (mDispH * 30) / UI_DISP_H;
        // This reads the row's margins computed just above, so the row's params must be set before
        // the marker's.
        ridingLightSetting_Help_1_Small.leftMargin = ridingLightSetting_Help_1.leftMargin + ((mDispW * 20) / UI_DISP_W);
        ridingLightSetting_Help_1_Small .topMargin = ridingLightSetting_Help_1.topMargin + ((mDispH * 18) / UI_DISP_H);
        mRidingLightSettinItemSamllSelect1.setLayoutParams(ridingLightSetting_Help_1_Small);


        // The section titles span the full display width with a 40-unit band.
        RelativeLayout.LayoutParams ridingLightTitle1 = new RelativeLayout.LayoutParams(
                mRidingLightTitle1.getLayoutParams());
        ridingLightTitle1.width = mDispW;
        ridingLightTitle1.height = (mDispH * 40) / UI_DISP_H;
        ridingLightTitle1.topMargin = (mDispH * 70) / UI_DISP_H;
        mRidingLightTitle1.setLayoutParams(ridingLightTitle1);

        RelativeLayout.LayoutParams ridingLightTitle2 = new RelativeLayout.LayoutParams(
                mRidingLightTitle2.getLayoutParams());
        ridingLightTitle2.width = mDispW;
        ridingLightTitle2.height = (mDispH * 40) / UI_DISP_H;
        ridingLightTitle2.leftMargin = 0;
        // The second title sits at 351, below row 3, which ends at 270 + 65 = 335.
        ridingLightTitle2.topMargin = (mDispH * 351) / UI_DISP_H;
        mRidingLightTitle2.setLayoutParams(ridingLightTitle2);

        // Each text label is a full-width 40-unit band placed about 20 units below its row's top,
        // so it lies inside the 65-unit row.
        RelativeLayout.LayoutParams ridingLightSelect1 = new RelativeLayout.LayoutParams(
                mRidingLightSelect1.getLayoutParams());
        ridingLightSelect1.width = mDispW;
        ridingLightSelect1.height = (mDispH * 40) / UI_DISP_H;
        ridingLightSelect1.topMargin = (mDispH * 150) / UI_DISP_H;
        mRidingLightSelect1.setLayoutParams(ridingLightSelect1);

        RelativeLayout.LayoutParams ridingLightSetting_Help_2 = new RelativeLayout.LayoutParams(
                mRidingLightSettinItemSelect2.getLayoutParams());
        ridingLightSetting_Help_2.width = (mDispW * 313) / UI_DISP_W;
        ridingLightSetting_Help_2.height = (mDispH * 65) / UI_DISP_H;
        ridingLightSetting_Help_2.leftMargin = (mDispW * 25) / UI_DISP_W;
        ridingLightSetting_Help_2.topMargin = (mDispH * 200) / UI_DISP_H;
        mRidingLightSettinItemSelect2.setLayoutParams(ridingLightSetting_Help_2);

        RelativeLayout.LayoutParams ridingLightSetting_Help_2_Small = new RelativeLayout.LayoutParams(
                mRidingLightSettinItemSamllSelect2.getLayoutParams());
        ridingLightSetting_Help_2_Small.width = (mDispW * 30) / UI_DISP_W;
        ridingLightSetting_Help_2_Small.height = (mDispH * 30) / UI_DISP_H;
        ridingLightSetting_Help_2_Small.leftMargin = ridingLightSetting_Help_2.leftMargin + ((mDispW * 20) / UI_DISP_W);
        ridingLightSetting_Help_2_Small .topMargin = ridingLightSetting_Help_2.topMargin + ((mDispH * 18) / UI_DISP_H);
        mRidingLightSettinItemSamllSelect2.setLayoutParams(ridingLightSetting_Help_2_Small);

        RelativeLayout.LayoutParams ridingLightSelect2 = new RelativeLayout.LayoutParams(
                mRidingLightSelect2.getLayoutParams());
        ridingLightSelect2.width = mDispW;
        ridingLightSelect2.height = (mDispH * 40) / UI_DISP_H;
        ridingLightSelect2.topMargin = (mDispH * 220) / UI_DISP_H;
        mRidingLightSelect2.setLayoutParams(ridingLightSelect2);


        RelativeLayout.LayoutParams ridingLightSetting_Help_3 = new RelativeLayout.LayoutParams(
                mRidingLightSettinItemSelect3.getLayoutParams());
        ridingLightSetting_Help_3.width = (mDispW * 313) / UI_DISP_W;
        ridingLightSetting_Help_3.height = (mDispH * 65) / UI_DISP_H;
        ridingLightSetting_Help_3.leftMargin = (mDispW * 25) / UI_DISP_W;
        ridingLightSetting_Help_3.topMargin = (mDispH * 270) / UI_DISP_H;
        mRidingLightSettinItemSelect3.setLayoutParams(ridingLightSetting_Help_3);

        RelativeLayout.LayoutParams ridingLightSetting_Help_3_Small = new RelativeLayout.LayoutParams(
                mRidingLightSettinItemSamllSelect3.getLayoutParams());
        ridingLightSetting_Help_3_Small.width = (mDispW * 30) / UI_DISP_W;
        ridingLightSetting_Help_3_Small.height = (mDispH * 30) / UI_DISP_H;
        ridingLightSetting_Help_3_Small.leftMargin = ridingLightSetting_Help_3.leftMargin + ((mDispW * 20) / UI_DISP_W);
        ridingLightSetting_Help_3_Small .topMargin = ridingLightSetting_Help_3.topMargin + ((mDispH * 18) / UI_DISP_H);
        mRidingLightSettinItemSamllSelect3.setLayoutParams(ridingLightSetting_Help_3_Small);

        RelativeLayout.LayoutParams ridingLightSelect3 = new RelativeLayout.LayoutParams(
                mRidingLightSelect3.getLayoutParams());
        ridingLightSelect3.width = mDispW;
        ridingLightSelect3.height = (mDispH * 40) / UI_DISP_H;
        ridingLightSelect3.topMargin = (mDispH * 290) / UI_DISP_H;
        mRidingLightSelect3.setLayoutParams(ridingLightSelect3);



        // Rows 4 to 6 restart below the second title, so the step from row 3 is 119 units instead
        // of 70. After that they are spaced about 70 apart again (389, 458, 528).
        RelativeLayout.LayoutParams ridingLightSetting_Help_4 = new RelativeLayout.LayoutParams(
                mRidingLightSettinItemSelect4.getLayoutParams());
        ridingLightSetting_Help_4.width = (mDispW * 313) / UI_DISP_W;
        ridingLightSetting_Help_4.height = (mDispH * 65) / UI_DISP_H;
        ridingLightSetting_Help_4.leftMargin = (mDispW * 25) / UI_DISP_W;
        ridingLightSetting_Help_4.topMargin = (mDispH * 389) / UI_DISP_H;
        mRidingLightSettinItemSelect4.setLayoutParams(ridingLightSetting_Help_4);

        RelativeLayout.LayoutParams ridingLightSetting_Help_4_Small = new RelativeLayout.LayoutParams(
                mRidingLightSettinItemSamllSelect4.getLayoutParams());
        ridingLightSetting_Help_4_Small.width = (mDispW * 30) / UI_DISP_W;
        ridingLightSetting_Help_4_Small.height = (mDispH * 30) / UI_DISP_H;
        ridingLightSetting_Help_4_Small.leftMargin = ridingLightSetting_Help_4.leftMargin + ((mDispW * 20) / UI_DISP_W);
        ridingLightSetting_Help_4_Small .topMargin = ridingLightSetting_Help_4.topMargin + ((mDispH * 18) / UI_DISP_H);
        mRidingLightSettinItemSamllSelect4.setLayoutParams(ridingLightSetting_Help_4_Small);

        RelativeLayout.LayoutParams ridingLightSelect4 = new RelativeLayout.LayoutParams(
                mRidingLightSelect4.getLayoutParams());
        ridingLightSelect4.width = mDispW;
        ridingLightSelect4.height = (mDispH * 40) / UI_DISP_H;
        ridingLightSelect4.topMargin = (mDispH * 408) / UI_DISP_H;
        mRidingLightSelect4.setLayoutParams(ridingLightSelect4);


        RelativeLayout.LayoutParams ridingLightSetting_Help_5 = new RelativeLayout.LayoutParams(
                mRidingLightSettinItemSelect5.getLayoutParams());
        ridingLightSetting_Help_5.width = (mDispW * 313) / UI_DISP_W;
        ridingLightSetting_Help_5.height = (mDispH * 65) / UI_DISP_H;
        ridingLightSetting_Help_5.leftMargin = (mDispW * 25) / UI_DISP_W;
        ridingLightSetting_Help_5.topMargin = (mDispH * 458) / UI_DISP_H;
        mRidingLightSettinItemSelect5.setLayoutParams(ridingLightSetting_Help_5);

        RelativeLayout.LayoutParams ridingLightSetting_Help_5_Small = new RelativeLayout.LayoutParams(
                mRidingLightSettinItemSamllSelect5.getLayoutParams());
        ridingLightSetting_Help_5_Small.width = (mDispW * 30) / UI_DISP_W;
        ridingLightSetting_Help_5_Small.height = (mDispH * 30) / UI_DISP_H;
        ridingLightSetting_Help_5_Small.leftMargin = ridingLightSetting_Help_5.leftMargin + ((mDispW * 20) / UI_DISP_W);
        ridingLightSetting_Help_5_Small .topMargin = ridingLightSetting_Help_5.topMargin + ((mDispH * 18) / UI_DISP_H);
        mRidingLightSettinItemSamllSelect5.setLayoutParams(ridingLightSetting_Help_5_Small);


        RelativeLayout.LayoutParams ridingLightSelect5 = new RelativeLayout.LayoutParams(
                mRidingLightSelect5.getLayoutParams());
        ridingLightSelect5.width = mDispW;
        ridingLightSelect5.height = (mDispH * 40) / UI_DISP_H;
        ridingLightSelect5.topMargin = (mDispH * 478) / UI_DISP_H;
        mRidingLightSelect5.setLayoutParams(ridingLightSelect5);

        RelativeLayout.LayoutParams ridingLightSetting_Help_6 = new RelativeLayout.LayoutParams(
                mRidingLightSettinItemSelect6.getLayoutParams());
        ridingLightSetting_Help_6.width = (mDispW * 313) / UI_DISP_W;
        ridingLightSetting_Help_6.height = (mDispH * 65) / UI_DISP_H;
        ridingLightSetting_Help_6.leftMargin = (mDispW * 25) / UI_DISP_W;
        ridingLightSetting_Help_6.topMargin = (mDispH * 528) / UI_DISP_H;
        mRidingLightSettinItemSelect6.setLayoutParams(ridingLightSetting_Help_6);

        RelativeLayout.LayoutParams ridingLightSetting_Help_6_Small = new RelativeLayout.LayoutParams(
                mRidingLightSettinItemSamllSelect6.getLayoutParams());
        ridingLightSetting_Help_6_Small.width = (mDispW * 30) / UI_DISP_W;
        ridingLightSetting_Help_6_Small.height = (mDispH * 30) / UI_DISP_H;
        ridingLightSetting_Help_6_Small.leftMargin = ridingLightSetting_Help_6.leftMargin + ((mDispW * 20) / UI_DISP_W);
        ridingLightSetting_Help_6_Small .topMargin = ridingLightSetting_Help_6.topMargin + ((mDispH * 18) / UI_DISP_H);
        mRidingLightSettinItemSamllSelect6.setLayoutParams(ridingLightSetting_Help_6_Small);

        RelativeLayout.LayoutParams ridingLightSelect6 = new RelativeLayout.LayoutParams(
                mRidingLightSelect6.getLayoutParams());
        ridingLightSelect6.width = mDispW;
        ridingLightSelect6.height = (mDispH * 40) / UI_DISP_H;
        ridingLightSelect6.topMargin = (mDispH * 548) / UI_DISP_H;
        mRidingLightSelect6.setLayoutParams(ridingLightSelect6);


        // The dismiss button band runs from 623 to 656. The dismiss text band, from 625 to 655,
        // lies inside it.
        RelativeLayout.LayoutParams ridingLightSettingDismiss_Btn = new RelativeLayout.LayoutParams(
                mRidingLightSettingDismissBtn.getLayoutParams());
        ridingLightSettingDismiss_Btn.width = mDispW;
        ridingLightSettingDismiss_Btn.height = (mDispH * 33) / UI_DISP_H;
        ridingLightSettingDismiss_Btn.topMargin = (mDispH * 623) / UI_DISP_H;
        mRidingLightSettingDismissBtn.setLayoutParams(ridingLightSettingDismiss_Btn);

        RelativeLayout.LayoutParams ridingLightSettingDismiss = new RelativeLayout.LayoutParams(
                mRidingLightDismiss.getLayoutParams());
        ridingLightSettingDismiss.width = mDispW;
        ridingLightSettingDismiss.height = (mDispH * 30) / UI_DISP_H;
        ridingLightSettingDismiss.topMargin = (mDispH * 625) / UI_DISP_H;
        mRidingLightDismiss.setLayoutParams(ridingLightSettingDismiss);

    }

  private void ridingLightSettingHelpPage() {
    mNowPage = "ridingLightSettingHelpPage()";
    // The views below can only be found after this call, since findViewById searches the content
    // view just set.
    setContentView(R.layout.riding_light_setting_help);

    mRidingLightSettingHelpMain = findViewById(R.id.iv_riding_light_setting_help_main);
    mRidingLightSettingHelpDismissBtn = findViewById(R.id.iv_riding_light_setting_help_dismiss);
    mRidingLightSettingHelpBackBtn = findViewById(R.id.iv_riding_light_setting_help_pre_page);

    mTvRidingLightSettingHelpTitle = findViewById(R.id.tv_riding_light_setting_help_title);
    mTvRidingLightSettingHelpDismiss = findViewById(R.id.tv_riding_light_help_dismiss);

    mRidingLightSettingHelpDismissBtn = findViewById(R.id.iv_riding_light_setting_help_dismiss);

    mRidingLightSettingHelpIcon1 = findViewById(R.id.iv_riding_light_setting_help_icon_1);
    mTvRidingLightSettingHelpIcon1 = findViewById(R.id.tv_riding_light_setting_help_icon_1);
    mTvRidingLightSettingHelpIcon1Sub = findViewById(R.id.tv_riding_light_setting_help_icon_1_subcontent);

    mRidingLightSettingHelpIcon2 = findViewById(R.id.iv_riding_light_setting_help_icon_2);
    mTvRidingLightSettingHelpIcon2 = findViewById(R.id.tv_riding_light_setting_help_icon_2);
    mTvRidingLightSettingHelpIcon2Sub = findViewById(R.id.tv_riding_light_setting_help_icon_2_subcontent);

    mRidingLightSettingHelpIcon3 = findViewById(R.id.iv_riding_light_setting_help_icon_3);
    mTvRidingLightSettingHelpIcon3 = findViewById(R.id.tv_riding_light_setting_help_icon_3);
    mTvRidingLightSettingHelpIcon3Sub = findViewById(R.id.tv_riding_light_setting_help_icon_3_subcontent);

    mRidingLightSettingHelpIcon4 = findViewById(R.id.iv_riding_light_setting_help_icon_4);
    mTvRidingLightSettingHelpIcon4 = findViewById(R.id.tv_riding_light_setting_help_icon_4);
    mTvRidingLightSettingHelpIcon4Sub = findViewById(R.id.tv_riding_light_setting_help_icon_4_subcontent);

    mRidingLightSettingHelpIcon5 = findViewById(R.id.iv_riding_light_setting_help_icon_5);
    mTvRidingLightSettingHelpIcon5 = findViewById(R.id.tv_riding_light_setting_help_icon_5);
    mTvRidingLightSettingHelpIcon5Sub = findViewById(R.id.tv_riding_light_setting_help_icon_5_subcontent);

    mRidingLightSettingHelpIcon6 = findViewById(R.id.iv_riding_light_setting_help_icon_6);
    mTvRidingLightSettingHelpIcon6 = findViewById(R.id.tv_riding_light_setting_help_icon_6);
    mTvRidingLightSettingHelpIcon6Sub = findViewById(R.id.tv_riding_light_setting_help_icon_6_subcontent);


    // This must come after all lookups, because it dereferences every view found above.
    ridingLightSettingHelpPageAutoLayout();

    // Dismiss button click event.
    mRidingLightSettingHelpDismissBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // return to riding page
        ridingPage();
      }
    });


    // Back page button click event.
    mRidingLightSettingHelpBackBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ridingLightSettingPage();
      }
    });


  }

  /**
   * Sizes are scaled from a 360 x 680 reference. Multiplying before dividing keeps integer
   * truncation to one step. For example, with a 1080 x 2040 display the back button is
   * (1080*20)/360 = 60 px wide and (2040*77)/680 = 231 px from the top.
   */
  private void ridingLightSettingHelpPageAutoLayout() {
    // getLayoutParams() is typed ViewGroup.LayoutParams, so this constructor keeps only width and
    // height. Any XML rules and margins are dropped, and position comes only from the margins set
    // here, measured from the parent's top-left.
    RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(mRidingLightSettingHelpMain.getLayoutParams()); // full page.
    layoutParams1.width = mDispW;
    layoutParams1.height = mDispH;
    mRidingLightSettingHelpMain.setLayoutParams(layoutParams1);

    RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(mRidingLightSettingHelpBackBtn.getLayoutParams()); // back page button.
    layoutParams2.width = (mDispW * 20) / UI_DISP_W;
    layoutParams2.height = (mDispH * 20) / UI_DISP_H;
    layoutParams2.leftMargin = (mDispW * 20) / UI_DISP_W;
    layoutParams2.topMargin = (mDispH * 77) / UI_DISP_H;
    mRidingLightSettingHelpBackBtn.setLayoutParams(layoutParams2);


    RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(mTvRidingLightSettingHelpTitle.getLayoutParams()); // title.
    // No left margin is set, so the title starts at x = 0 and spans the full width.
    layoutParams3.width = mDispW;
    layoutParams3.height = (mDispH * 30) / UI_DISP_H;
    layoutParams3.topMargin = (mDispH * 72) / UI_DISP_H;
    mTvRidingLightSettingHelpTitle.setLayoutParams(layoutParams3);

    RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(mRidingLightSettingHelpDismissBtn.getLayoutParams()); // dismiss btn.
    layoutParams4.width = mDispW;
    layoutParams4.height = (mDispH * 33) / UI_DISP_H;
    layoutParams4.topMargin = (mDispH * 623) / UI_DISP_H;
    mRidingLightSettingHelpDismissBtn.setLayoutParams(layoutParams4);


    RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(mTvRidingLightSettingHelpDismiss.getLayoutParams());
    layoutParams5.width = mDispW;
    layoutParams5.height = (mDispH * 30) / UI_DISP_H;
    // This sits two reference units below the dismiss button's top, so the text overlays the
    // button image.
    layoutParams5.topMargin = (mDispH * 625) / UI_DISP_H;
    mTvRidingLightSettingHelpDismiss.setLayoutParams(layoutParams5);


    RelativeLayout.LayoutParams layoutParams6 = new RelativeLayout.LayoutParams(mRidingLightSettingHelpIcon1.getLayoutParams());
    layoutParams6.width = (mDispW * 28) / UI_DISP_W;
    layoutParams6.height = (mDispH * 28) / UI_DISP_H;
    layoutParams6.leftMargin = (mDispW * 24) / UI_DISP_W;
    layoutParams6.topMargin = (mDispH * 120) / UI_DISP_H;
    mRidingLightSettingHelpIcon1.setLayoutParams(layoutParams6);


    RelativeLayout.LayoutParams layoutParams7 = new RelativeLayout.LayoutParams(mTvRidingLightSettingHelpIcon1.getLayoutParams());
    layoutParams7.width = (mDispW * 200) / UI_DISP_W;
    layoutParams7.height = (mDispH * 40) / UI_DISP_H;
    // The label starts 5 units right of its icon. At 1080 px wide that is 72 + 84 + 15 = 171.
    layoutParams7.leftMargin = layoutParams6.leftMargin + layoutParams6.width + (mDispW * 5) / UI_DISP_W;
    layoutParams7.topMargin = layoutParams6.topMargin + (mDispH * 2) / UI_DISP_H;
    mTvRidingLightSettingHelpIcon1.setLayoutParams(layoutParams7);

    RelativeLayout.LayoutParams layoutParams8 = new RelativeLayout.LayoutParams(mTvRidingLightSettingHelpIcon1Sub.getLayoutParams());
    layoutParams8.width = (mDispW * 310) / UI_DISP_W;
    layoutParams8.height = (mDispH * 40) / UI_DISP_H;
    layoutParams8.leftMargin = layoutParams6.leftMargin;
    // The sub-text sits 2 units below the icon, aligned with the icon's left edge.
    layoutParams8.topMargin = layoutParams6.topMargin + layoutParams6.height + (mDispH * 2) / UI_DISP_H;
    mTvRidingLightSettingHelpIcon1Sub.setLayoutParams(layoutParams8);



    RelativeLayout.LayoutParams layoutParams9 = new RelativeLayout.LayoutParams(mRidingLightSettingHelpIcon2.getLayoutParams());
    layoutParams9.width = (mDispW * 28) / UI_DISP_W;
    layoutParams9.height = (mDispH * 28) / UI_DISP_H;
    layoutParams9.leftMargin = (mDispW * 24) / UI_DISP_W;
    // Each row is placed below the previous row's sub-text, so these must be computed in order.
    // Changing any earlier height or gap shifts every row beneath it. At the 680 px reference, the
    // icon tops are 120, 192, 264, 386, 458 and 530. The last sub-text ends at 600, above the
    // dismiss button at 623.
    layoutParams9.topMargin = layoutParams8.topMargin + layoutParams8.height + (mDispH * 2) / UI_DISP_H;
    mRidingLightSettingHelpIcon2.setLayoutParams(layoutParams9);

    RelativeLayout.LayoutParams layoutParams10 = new RelativeLayout.LayoutParams(mTvRidingLightSettingHelpIcon2.getLayoutParams());
    layoutParams10.width = (mDispW * 200) / UI_DISP_W;
    layoutParams10.height = (mDispH * 40) / UI_DISP_H;
    layoutParams10.leftMargin = layoutParams9.leftMargin + layoutParams9.width + (mDispW * 5) / UI_DISP_W;
    layoutParams10.topMargin = layoutParams9.topMargin + (mDispH * 2) / UI_DISP_H;
    mTvRidingLightSettingHelpIcon2.setLayoutParams(layoutParams10);

    RelativeLayout.LayoutParams layoutParams11 = new RelativeLayout.LayoutParams(mTvRidingLightSettingHelpIcon2Sub.getLayoutParams());
    layoutParams11.width = (mDispW * 310) / UI_DISP_W;
    layoutParams11.height = (mDispH * 40) / UI_DISP_H;
    layoutParams11.leftMargin = layoutParams9.leftMargin;
    layoutParams11.topMargin = layoutParams9.topMargin + layoutParams9.height + (mDispH * 2) / UI_DISP_H;
    mTvRidingLightSettingHelpIcon2Sub.setLayoutParams(layoutParams11);



    RelativeLayout.LayoutParams layoutParams12 = new RelativeLayout.LayoutParams(mRidingLightSettingHelpIcon3.getLayoutParams());
    layoutParams12.width = (mDispW * 28) / UI_DISP_W;
    layoutParams12.height = (mDispH * 28) / UI_DISP_H;
    layoutParams12.leftMargin = (mDispW * 24) / UI_DISP_W;
    layoutParams12.topMargin = layoutParams11.topMargin + layoutParams11.height + (mDispH * 2) / UI_DISP_H;
    mRidingLightSettingHelpIcon3.setLayoutParams(layoutParams12);

    RelativeLayout.LayoutParams layoutParams13 = new RelativeLayout.LayoutParams(mTvRidingLightSettingHelpIcon3.getLayoutParams());
    layoutParams13.width = (mDispW * 200) / UI_DISP_W;
    layoutParams13.height = (mDispH * 40) / UI_DISP_H;
    layoutParams13.leftMargin = layoutParams12.leftMargin + layoutParams12.width + (mDispW * 5) / UI_DISP_W;
    layoutParams13.topMargin = layoutParams12.topMargin + (mDispH * 2) / UI_DISP_H;
    mTvRidingLightSettingHelpIcon3.setLayoutParams(layoutParams13);

    RelativeLayout.LayoutParams layoutParams14 = new RelativeLayout.LayoutParams(mTvRidingLightSettingHelpIcon3Sub.getLayoutParams());
    layoutParams14.width = (mDispW * 310) / UI_DISP_W;
    // The third sub-text is taller than the others (70 vs 40 units).
    layoutParams14.height = (mDispH * 70) / UI_DISP_H;
    layoutParams14.leftMargin = layoutParams12.leftMargin;
    layoutParams14.topMargin = layoutParams12.topMargin + layoutParams12.height + (mDispH * 2) / UI_DISP_H;
    mTvRidingLightSettingHelpIcon3Sub.setLayoutParams(layoutParams14);




    RelativeLayout.LayoutParams layoutParams15 = new RelativeLayout.LayoutParams(mRidingLightSettingHelpIcon4.getLayoutParams());
    layoutParams15.width = (mDispW * 28) / UI_DISP_W;
    layoutParams15.height = (mDispH * 28) / UI_DISP_H;
    layoutParams15.leftMargin = (mDispW * 24) / UI_DISP_W;
    // The gap before row four is 22 units rather than 2, which makes room below the taller third
    // sub-text.
    layoutParams15.topMargin = layoutParams14.topMargin + layoutParams14.height + (mDispH * 22) / UI_DISP_H;
    mRidingLightSettingHelpIcon4.setLayoutParams(layoutParams15);

    RelativeLayout.LayoutParams layoutParams16 = new RelativeLayout.LayoutParams(mTvRidingLightSettingHelpIcon4.getLayoutParams());
    layoutParams16.width = (mDispW * 200) / UI_DISP_W;
    layoutParams16.height = (mDispH * 40) / UI_DISP_H;
    layoutParams16.leftMargin = layoutParams15.leftMargin + layoutParams15.width + (mDispW * 5) / UI_DISP_W;
    // The label offset here is 3 units, against 2 for most rows and 4 for row five.
    layoutParams16.topMargin = layoutParams15.topMargin + (mDispH * 3) / UI_DISP_H;
    mTvRidingLightSettingHelpIcon4.setLayoutParams(layoutParams16);

    RelativeLayout.LayoutParams layoutParams17 = new RelativeLayout.LayoutParams(mTvRidingLightSettingHelpIcon4Sub.getLayoutParams());
    layoutParams17.width = (mDispW * 310) / UI_DISP_W;
    layoutParams17.height = (mDispH * 40) / UI_DISP_H;
    layoutParams17.leftMargin = layoutParams15.leftMargin;
    layoutParams17.topMargin = layoutParams15.topMargin + layoutParams15.height + (mDispH * 2) / UI_DISP_H;
    mTvRidingLightSettingHelpIcon4Sub.setLayoutParams(layoutParams17);



    RelativeLayout.LayoutParams layoutParams18 = new RelativeLayout.LayoutParams(mRidingLightSettingHelpIcon5.getLayoutParams());
    layoutParams18.width = (mDispW * 28) / UI_DISP_W;
    layoutParams18.height = (mDispH * 28) / UI_DISP_H;
    layoutParams18.leftMargin = (mDispW * 24) / UI_DISP_W;
    layoutParams18.topMargin = layoutParams17.topMargin + layoutParams17.height + (mDispH * 2) / UI_DISP_H;
    mRidingLightSettingHelpIcon5.setLayoutParams(layoutParams18);

    RelativeLayout.LayoutParams layoutParams19 = new RelativeLayout.LayoutParams(mTvRidingLightSettingHelpIcon5.getLayoutParams());
    layoutParams19.width = (mDispW * 200) / UI_DISP_W;
    layoutParams19.height = (mDispH * 40) / UI_DISP_H;
    layoutParams19.leftMargin = layoutParams18.leftMargin + layoutParams18.width + (mDispW * 5) / UI_DISP_W;
    layoutParams19.topMargin = layoutParams18.topMargin + (mDispH * 4) / UI_DISP_H;
    mTvRidingLightSettingHelpIcon5.setLayoutParams(layoutParams19);

    RelativeLayout.LayoutParams layoutParams20 = new RelativeLayout.LayoutParams(mTvRidingLightSettingHelpIcon5Sub.getLayoutParams());
    layoutParams20.width = (mDispW * 310) / UI_DISP_W;
    layoutParams20.height = (mDispH * 40) / UI_DISP_H;
    layoutParams20.leftMargin = layoutParams18.leftMargin;
    layoutParams20.topMargin = layoutParams18.topMargin + layoutParams18.height + (mDispH * 2) / UI_DISP_H;
    mTvRidingLightSettingHelpIcon5Sub.setLayoutParams(layoutParams20);




    RelativeLayout.LayoutParams layoutParams21 = new RelativeLayout.LayoutParams(mRidingLightSettingHelpIcon6.getLayoutParams());
    layoutParams21.width = (mDispW * 28) / UI_DISP_W;
    layoutParams21.height = (mDispH * 28) / UI_DISP_H;
    layoutParams21.leftMargin = (mDispW * 24) / UI_DISP_W;
    layoutParams21.topMargin = layoutParams20.topMargin + layoutParams20.height + (mDispH * 2) / UI_DISP_H;
    mRidingLightSettingHelpIcon6.setLayoutParams(layoutParams21);

    RelativeLayout.LayoutParams layoutParams22 = new RelativeLayout.LayoutParams(mTvRidingLightSettingHelpIcon6.getLayoutParams());
    layoutParams22.width = (mDispW * 200) / UI_DISP_W;
    layoutParams22.height = (mDispH * 40) / UI_DISP_H;
    layoutParams22.leftMargin = layoutParams21.leftMargin + layoutParams21.width + (mDispW * 5) / UI_DISP_W;
    layoutParams22.topMargin = layoutParams21.topMargin + (mDispH * 2) / UI_DISP_H;
    mTvRidingLightSettingHelpIcon6.setLayoutParams(layoutParams22);

    RelativeLayout.LayoutParams layoutParams23 = new RelativeLayout.LayoutParams(mTvRidingLightSettingHelpIcon6Sub.getLayoutParams());
    layoutParams23.width = (mDispW * 310) / UI_DISP_W;
    layoutParams23.height = (mDispH * 40) / UI_DISP_H;
    layoutParams23.leftMargin = layoutParams21.leftMargin;
    layoutParams23.topMargin = layoutParams21.topMargin + layoutParams21.height + (mDispH * 2) / UI_DISP_H;
    mTvRidingLightSettingHelpIcon6Sub.setLayoutParams(layoutParams23);
  }

  // Capitalises the first letter of each word and lower-cases the rest.
  private String getCapsSentences(String tagName) {
    // A null tagName throws here. Lower-casing uses the device's default locale. Runs of spaces
    // yield empty strings, which are skipped below, and trailing spaces are dropped by split. For
    // example, "RIDE  mode " becomes "Ride Mode".
    String[] splits = tagName.toLowerCase().split(" ");
    StringBuilder sb = new StringBuilder();

    for (int i = 0; i < splits.length; i++) {
      String eachWord = splits[i];
      // Separate non-empty words with a single space.
      if (i > 0 && eachWord.length() > 0) {
        sb.append(" ");
      }
      if (eachWord.length() > 0) {
        String cap = eachWord.substring(0, 1).toUpperCase() + eachWord.substring(1);
        sb.append(cap);
      }
    }
    // An empty input returns an empty string.
    return sb.toString();
  }

    //******************************************************* Setting page ****************************************
    private void systemSettingPage(){
        // The page name is recorded before the layout is replaced.
        mNowPage = "systemSettingPage()";

        // Devices manage page button enable
        mSystemSettingDeviceManageConnectBtnEnable = true;

        // setContentView replaces the whole view tree. Every view field must be looked up again
        // after it, because references from an earlier page belong to views that are no longer
        // shown.
        setContentView(R.layout.system_setting);    //  ->  system_setting.xml
        mSystemSettingMain =  findViewById(R.id.iv_system_setting);
        mSystemSettingBackBtn = findViewById(R.id.iv_system_setting_pre_page);
        mSystemSettingItem1Btn = findViewById(R.id.iv_system_setting_item1);
        mSystemSettingItem2Btn = findViewById(R.id.iv_system_setting_item2);
        mSystemSettingItem3Btn = findViewById(R.id.iv_system_setting_item3);
        mSystemSettingItem4Btn = findViewById(R.id.iv_system_setting_item4);
        mSystemSettingItem5Btn = findViewById(R.id.iv_system_setting_item5);
        mSystemSettingItem6Btn = findViewById(R.id.iv_system_setting_item6);
        mSystemSettingItem7Btn = findViewById(R.id.iv_system_setting_item7);
        mSystemSettingItem8Btn = findViewById(R.id.iv_system_setting_item8);
        mSystemSettingTitle = findViewById(R.id.tv_system_setting_title);
        mSystemSettingTitle2 = findViewById(R.id.tv_system_setting_title2);
        mSystemSettingTitle3 = findViewById(R.id.tv_system_setting_title3);
        mSystemSettingTitle4 = findViewById(R.id.tv_system_setting_title4);
        mSystemSettingTitle5 = findViewById(R.id.tv_system_setting_title5);
        mSystemSettingItem1 = findViewById(R.id.tv_system_setting_item1);
        mSystemSettingItem2 = findViewById(R.id.tv_system_setting_item2);
        mSystemSettingItem3 = findViewById(R.id.tv_system_setting_item3);
        mSystemSettingItem4 = findViewById(R.id.tv_system_setting_item4);
        mSystemSettingItem5 = findViewById(R.id.tv_system_setting_item5);
        mSystemSettingItem55 = findViewById(R.id.tv_system_setting_item55);
        mSystemSettingItem6 = findViewById(R.id.tv_system_setting_item6);
        mSystemSettingDeviceRadarUpgrade = findViewById(R.id.tv_system_setting_radar_upgrade);

        // Must run after the findViewById calls above, because it dereferences those fields.
        systemSettingPageAutoLayout();
        // Cleared on every rebuild of the page, so no earlier upgrade text remains.
        mSystemSettingDeviceRadarUpgrade.setText("");

        // Shows the stored language name, and only when the page is built.
        mSystemSettingItem55.setText(mSystemLang);
        // This reads the text the layout gave item 5, so it must run after setContentView and
        // before anything else sets that text.
        String settingCapsTmp = getCapsSentences(mSystemSettingItem5.getText().toString());
        mSystemSettingItem5.setText(settingCapsTmp);
        Log.d("Grad Debug", "mSystemLang >>>>>>>>>>>>>>>>>>>>>>> " + mSystemLang);

        //Light
        if (mSystemLightOn == false){
            //No select
            mSystemSettingItem3Btn.setImageResource(R.drawable.system_setting_item3_no_select);
        }else {
            mSystemSettingItem3Btn.setImageResource(R.drawable.system_setting_item3_select);
        }

        //Back to previous page
        mSystemSettingBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //No saved devices yet: back to welcome page

                if(mSaveDevLists.size() == 0){
                    welcomeUi();
                }else {
                    // Only the exact value "ridingPage" returns to the riding page. Any other
                    // value, including the empty default, goes to the device home page.
                    if (mPrePage.equals("ridingPage") ) {
                        ridingPage();
                    } else {
                        deviceHomePage();
                    }
                }
            }
        });


        //Device manage page
        mSystemSettingItem1Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                systemSettingDeviceManagePage();
            }
        });


        //Alarm page
        mSystemSettingItem2Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                systemSettingAlarmPage();
            }
        });


        //Light switch
        mSystemSettingItem3Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSystemLightOn == false){
                    //Light on
                    mSystemLightMode = mRidingLightMode;
                    mSystemLightOn = true;
                    mSystemSettingItem3Btn.setImageResource(R.drawable.system_setting_item3_select);
                    // The setting is saved even when no device is saved, so it applies once a
                    // device is present.
                    saveCfg();

                    //If a device is saved, control the light
                    if (mSaveDevLists.size() > 0) mBleService.lightCtrl(LIGHT_CTRL_BRAKE_ON);
                }else {
                    //Light off
                    mSystemLightMode = mRidingLightMode;
                    mSystemLightOn = false;
                    mSystemSettingItem3Btn.setImageResource(R.drawable.system_setting_item3_no_select);
                    saveCfg();

                    //If a device is saved, control the light
                    if (mSaveDevLists.size() > 0) mBleService.lightCtrl(LIGHT_CTRL_BRAKE_OFF);
                }
            }
        });

        //User warnings page
        mSystemSettingItem4Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                systemSettingUserWarningsPage();
            }
        });


        //Language page
        mSystemSettingItem5Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                languagePage();
            }
        });

        //About page
        mSystemSettingItem6Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aboutPage();
            }
        });


        //7 : reset
        mSystemSettingItem7Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toast is queued before deviceReset() runs.
                Toast.makeText(getApplicationContext(),"Device reset.",Toast.LENGTH_SHORT).show();
                deviceReset();
            }
        });

        //8 : radar firmware upgrade
        mSystemSettingItem8Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set before the file is read and upgraded. It is only ever set to
                // true here.
                mRadarFwUpdate = true;
                readRadarFile();
                // This reports mRadarFwDataLen and mRadarFwDataChecksum as they stand after
                // readRadarFile(). Both start at 0.
                String radarStr = "Upgrade: File Length is " + String.valueOf(mRadarFwDataLen) + ",CheckSum is " + String.valueOf(mRadarFwDataChecksum);
                Toast.makeText(getApplicationContext(), radarStr, Toast.LENGTH_SHORT).show();
                radarFwUpdate();
                // Shown as soon as radarFwUpdate() returns.
                Toast.makeText(getApplicationContext(),"Upgrade: Upgrade is complete.",Toast.LENGTH_SHORT).show();
            }
        });
    }


    /*******************************************************
     Function name : systemSettingPageAutoLayout()
     Description      : System setting page auto layout
     Parameters     : void()
     Return          : void()
     ********************************************************/
    private void systemSettingPageAutoLayout(){
        //Main
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(mSystemSettingMain.getLayoutParams());
        // getLayoutParams() is typed as ViewGroup.LayoutParams, so this copy constructor takes
        // only width and height. Margins and layout rules from the XML are not carried over, which
        // is why every margin below is set explicitly. All sizes are fractions of mDispW and
        // mDispH, so both must be set before this runs, or every view gets size 0.
        lp1.width = mDispW;
        lp1.height = mDispH;
        mSystemSettingMain.setLayoutParams(lp1);

        //Back button
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(mSystemSettingBackBtn.getLayoutParams());
        lp2.width = mDispW/10;
        lp2.height = mDispH/18;
        lp2.leftMargin = mDispW/36;
        lp2.topMargin = mDispH/56;
        mSystemSettingBackBtn.setLayoutParams(lp2);

        //tile
        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(mSystemSettingTitle.getLayoutParams());
        lp3.width = mDispW/1;
        lp3.height = mDispH/26;
        lp3.leftMargin = mDispW/8;
        lp3.topMargin = mDispH/40;
        mSystemSettingTitle.setLayoutParams(lp3);

        //1 Menu title
        RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(mSystemSettingTitle2.getLayoutParams());
        lp4.width = mDispW/3;
        lp4.height = mDispH/26;
        lp4.leftMargin = mDispW/22;
        // Multiply before dividing so integer division truncates only once. At mDispH 1920 this
        // gives 134400/680 = 197; (70/680)*mDispH would be 0.
        lp4.topMargin = 70*mDispH/UI_DISP_H;
        mSystemSettingTitle2.setLayoutParams(lp4);

        //1
        RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(mSystemSettingItem1Btn.getLayoutParams());
        lp5.width = mDispW;
        lp5.height = mDispH/13;
        lp5.leftMargin = 0;
        lp5.topMargin = 90*mDispH/UI_DISP_H;
        mSystemSettingItem1Btn.setLayoutParams(lp5);

        //1 Text
        RelativeLayout.LayoutParams lp6 = new RelativeLayout.LayoutParams(mSystemSettingItem1.getLayoutParams());
        lp6.width = mDispW/1;
        lp6.height = mDispH/22;
        lp6.leftMargin = mDispW/7;
        // Text sits mDispH/48 below its row's top (40 px at 1920). If a row's topMargin changes,
        // its text follows.
        lp6.topMargin = lp5.topMargin + mDispH/48;
        mSystemSettingItem1.setLayoutParams(lp6);

        //2
        RelativeLayout.LayoutParams lp7 = new RelativeLayout.LayoutParams(mSystemSettingItem2Btn.getLayoutParams());
        lp7.width = mDispW/1;
        lp7.height = mDispH/13;
        lp7.leftMargin = 0;
        // Each row starts where the one above ends. At mDispH 1920 the height is 1920/13 = 147, so
        // with row 1 at 90*1920/680 = 254, row 2 starts at 401 and row 3 at 548.
        lp7.topMargin = lp5.topMargin + lp5.height;
        mSystemSettingItem2Btn.setLayoutParams(lp7);

        //2 Text
        RelativeLayout.LayoutParams lp8 = new RelativeLayout.LayoutParams(mSystemSettingItem2.getLayoutParams());
        lp8.width = mDispW/1;
        lp8.height = mDispH/22;
        lp8.leftMargin = mDispW/7;
        lp8.topMargin = lp7.topMargin + mDispH/48;
        mSystemSettingItem2.setLayoutParams(lp8);

        //3
        RelativeLayout.LayoutParams lp9 = new RelativeLayout.LayoutParams(mSystemSettingItem3Btn.getLayoutParams());
        lp9.width = mDispW/1;
        lp9.height = mDispH/13;
        lp9.leftMargin = 0;
        lp9.topMargin = lp7.topMargin + lp7.height;
        mSystemSettingItem3Btn.setLayoutParams(lp9);

        //3 Text
        RelativeLayout.LayoutParams lp10 = new RelativeLayout.LayoutParams(mSystemSettingItem3.getLayoutParams());
        lp10.width = mDispW/1;
        lp10.height = mDispH/22;
        lp10.leftMargin = mDispW/7;
        lp10.topMargin = lp9.topMargin + mDispH/48;
        mSystemSettingItem3.setLayoutParams(lp10);

        //5 tile
        RelativeLayout.LayoutParams lp11 = new RelativeLayout.LayoutParams(mSystemSettingTitle5.getLayoutParams());
        lp11.width = mDispW/1;
        lp11.height = mDispH/21;
        lp11.leftMargin = mDispW/25;
        // The section title is placed relative to row 3's top, not its bottom: 548 + 1920/15 = 676
        // at 1920.
        lp11.topMargin = lp9.topMargin + mDispH/15;
        mSystemSettingTitle5.setLayoutParams(lp11);

        //4 tile
        RelativeLayout.LayoutParams lp12 = new RelativeLayout.LayoutParams(mSystemSettingTitle3.getLayoutParams());
        lp12.width = mDispW/3;
        lp12.height = mDispH/26;
        lp12.leftMargin = mDispW/22;
        // At mDispH 1920 this is 612480/680 = 900.
        lp12.topMargin = 319*mDispH/UI_DISP_H;
        mSystemSettingTitle3.setLayoutParams(lp12);

        //5
        RelativeLayout.LayoutParams lp13 = new RelativeLayout.LayoutParams(mSystemSettingItem4Btn.getLayoutParams());
        lp13.width = mDispW/1;
        lp13.height = mDispH/13;
        lp13.leftMargin = 0;
        // This row is anchored at half the screen height (960 at mDispH 1920), not chained to row
        // 3. Resizing the upper rows will not move it or anything placed after it.
        lp13.topMargin = mDispH/2;
        mSystemSettingItem4Btn.setLayoutParams(lp13);

        //5 Text
        RelativeLayout.LayoutParams lp14 = new RelativeLayout.LayoutParams(mSystemSettingItem4.getLayoutParams());
        lp14.width = mDispW/1;
        lp14.height = mDispH/22;
        lp14.leftMargin = mDispW/7;
        lp14.topMargin = lp13.topMargin + mDispH/48;
        mSystemSettingItem4.setLayoutParams(lp14);

        //6 tile
        RelativeLayout.LayoutParams lp15 = new RelativeLayout.LayoutParams(mSystemSettingTitle4.getLayoutParams());
        lp15.width = mDispW/1;
        lp15.height = mDispH/26;
        lp15.leftMargin = mDispW/22;
        // At 1920 this is 1000 + 174 = 1174.
        lp15.topMargin = lp14.topMargin + mDispH/11;
        mSystemSettingTitle4.setLayoutParams(lp15);

        //6
        RelativeLayout.LayoutParams lp16 = new RelativeLayout.LayoutParams(mSystemSettingItem5Btn.getLayoutParams());
        lp16.width = mDispW/1;
        lp16.height = mDispH/13;
        lp16.leftMargin = 0;
        // This is offset from row 4's top, not stacked on its bottom. At 1920 it is 960 + 274 =
        // 1234, leaving a gap above it for the title.
        lp16.topMargin = lp13.topMargin + mDispH/7;
        mSystemSettingItem5Btn.setLayoutParams(lp16);

        //6 Text
        RelativeLayout.LayoutParams lp17 = new RelativeLayout.LayoutParams(mSystemSettingItem5.getLayoutParams());
        lp17.width = mDispW/1;
        lp17.height = mDispH/22;
        lp17.leftMargin = mDispW/7;
        lp17.topMargin = lp16.topMargin + mDispH/48;
        mSystemSettingItem5.setLayoutParams(lp17);

        //6 Text1
        RelativeLayout.LayoutParams lp18 = new RelativeLayout.LayoutParams(mSystemSettingItem55.getLayoutParams());
        // The width scales with the screen height, not the width: at mDispH 1920 it is
        // 1920*280/680 = 790. No leftMargin is set, so it stays at 0 from the fresh params.
        lp18.width = mDispH*280/UI_DISP_H;
        lp18.height = mDispH/22;
        lp18.topMargin = lp16.topMargin + mDispH*14/UI_DISP_H;
        mSystemSettingItem55.setLayoutParams(lp18);

        //7
        RelativeLayout.LayoutParams lp19 = new RelativeLayout.LayoutParams(mSystemSettingItem6Btn.getLayoutParams());
        lp19.width = mDispW/1;
        lp19.height = mDispH/13;
        lp19.leftMargin = 0;
        lp19.topMargin = lp16.topMargin + lp16.height;
        mSystemSettingItem6Btn.setLayoutParams(lp19);

        //7 Text
        RelativeLayout.LayoutParams lp20 = new RelativeLayout.LayoutParams(mSystemSettingItem6.getLayoutParams());
        lp20.width = mDispW/1;
        lp20.height = mDispH/22;
        lp20.leftMargin = mDispW/7;
        lp20.topMargin = lp19.topMargin + mDispH/48;
        mSystemSettingItem6.setLayoutParams(lp20);
    }




    //****************************************************Alarm Page
    private void systemSettingAlarmPage(){
        mNowPage = "systemSettingAlarmPage()";

        // This replaces the setting page's views, so its fields are stale until
        // systemSettingPage() runs again.
        setContentView(R.layout.system_setting_alarm);

        mSystemSettingAlarmMain               = findViewById(R.id.system_setting_alarm);
        mSystemSettingAlarmBackBtn            = findViewById(R.id.iv_system_setting_alarm_pre_page);
        mSystemSettingAlarmItemSelect1        = findViewById(R.id.iv_system_setting_alarm_item1);
        mSystemSettingAlarmItemSelect2        = findViewById(R.id.iv_system_setting_alarm_item2);
        mSystemSettingAlarmItemSelect3        = findViewById(R.id.iv_system_setting_alarm_item3);

        mSystemSettingAlarmBackTitle          = findViewById(R.id.tv_system_setting_alarm_pre_page_title);
        mSystemSettingAlarmItem1              = findViewById(R.id.tv_system_setting_alarm_item1);
        mSystemSettingAlarmItem2              = findViewById(R.id.tv_system_setting_alarm_item2);
        mSystemSettingAlarmItem3              = findViewById(R.id.tv_system_setting_alarm_item3);

        // The detected-tone row is only visible while voice is on.
        if (mSystemVoiceOn){
            mSystemSettingAlarmItemSelect1.setImageResource(R.drawable.system_setting_alarm_sound_on);
            //Show detect tone option
            mSystemSettingAlarmItemSelect2.setVisibility(View.VISIBLE);
            mSystemSettingAlarmItem2.setVisibility(View.VISIBLE);
        }else {
            mSystemSettingAlarmItemSelect1.setImageResource(R.drawable.system_setting_alarm_sound_off);
            //Hide detect tone option
            mSystemSettingAlarmItemSelect2.setVisibility(View.GONE);
            mSystemSettingAlarmItem2.setVisibility(View.GONE);
        }

        // The detected-tone image is set even while its row is hidden, so it shows the right state
        // when voice is switched back on.
        if (mSystemAlarmDetectedToneOn){
            mSystemSettingAlarmItemSelect2.setImageResource(R.drawable.system_setting_detect_tone_on);
        }else {
            mSystemSettingAlarmItemSelect2.setImageResource(R.drawable.system_setting_detect_tone_off);
        }

        if (mSystemAlarmVibrationOn){
            mSystemSettingAlarmItemSelect3.setImageResource(R.drawable.system_setting_vibration_on);
        }else {
            mSystemSettingAlarmItemSelect3.setImageResource(R.drawable.system_setting_vibration_off);
        }

        systemSettingAlarmPageAutoLayout();

        //preview page
        mSystemSettingAlarmBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This rebuilds the whole setting page, which rebinds its views and resets
                // mNowPage.
                systemSettingPage();
            }
        });

        //1 Normal voice
        mSystemSettingAlarmItemSelect1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSystemVoiceOn){
                    // Turning voice off also forces detected tone off. Turning voice back on does
                    // not restore it, so detected tone stays off until it is toggled again.
                    mSystemVoiceOn = false;
                    //Close detectTone
                    mSystemAlarmDetectedToneOn = false;
                    mSystemSettingAlarmItemSelect2.setImageResource(R.drawable.system_setting_detect_tone_off);
                    mSystemSettingAlarmItemSelect1.setImageResource(R.drawable.system_setting_alarm_sound_off);
                    // Both voice and detected tone have already changed by this point, so one save
                    // stores both.
                    saveCfg();
                    //Hide detectTone function
                    mSystemSettingAlarmItemSelect2.setVisibility(View.GONE);
                    mSystemSettingAlarmItem2.setVisibility(View.GONE);
                    // Re-run after each visibility change, so the page layout matches whether the
                    // detected-tone row is shown or gone.
                    systemSettingAlarmPageAutoLayout();

                }else {
                    mSystemVoiceOn = true;
                    mSystemSettingAlarmItemSelect1.setImageResource(R.drawable.system_setting_alarm_sound_on);
                    saveCfg();
                    //Show detectTone Function
                    mSystemSettingAlarmItemSelect2.setVisibility(View.VISIBLE);
                    mSystemSettingAlarmItem2.setVisibility(View.VISIBLE);
                    systemSettingAlarmPageAutoLayout();

                }
            }
        });

        //2 Detected Tone
        mSystemSettingAlarmItemSelect2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSystemAlarmDetectedToneOn){
                    mSystemAlarmDetectedToneOn = false;
                    mSystemSettingAlarmItemSelect2.setImageResource(R.drawable.system_setting_detect_tone_off);
                    saveCfg();

                }else {
                    mSystemAlarmDetectedToneOn = true;
                    mSystemSettingAlarmItemSelect2.setImageResource(R.drawable.system_setting_detect_tone_on);
                    saveCfg();

                }
            }
        });


        //3 Detected Vibration
        mSystemSettingAlarmItemSelect3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSystemAlarmVibrationOn){
                    mSystemAlarmVibrationOn = false;
                    mSystemSettingAlarmItemSelect3.setImageResource(R.drawable.system_setting_vibration_off);
                    saveCfg();
                }else {
                    mSystemAlarmVibrationOn = true;
                    mSystemSettingAlarmItemSelect3.setImageResource(R.drawable.system_setting_vibration_on);
                    saveCfg();
                }
            }
        });
    }

    private void systemSettingAlarmPageAutoLayout()
    {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mSystemSettingAlarmMain.getLayoutParams());
        params.width=mDispW;
        params.height=mDispH;
        mSystemSettingAlarmMain.setLayoutParams(params);

        RelativeLayout.LayoutParams params_iv_system_setting_alarm_pre_page = new RelativeLayout.LayoutParams(mSystemSettingAlarmBackBtn.getLayoutParams());
        // Sizes are scaled from a 360x680 design grid with integer division, so they truncate. For
        // example, on a 1080x2040 screen this is 1080*18/360=54 wide and 2040*18/680=54 high.
        params_iv_system_setting_alarm_pre_page.width = (mDispW*18)/UI_DISP_W;
        params_iv_system_setting_alarm_pre_page.height = (mDispH*18)/UI_DISP_H;
        params_iv_system_setting_alarm_pre_page.leftMargin = (mDispW*20)/UI_DISP_W;
        params_iv_system_setting_alarm_pre_page.topMargin =  (mDispH*22)/UI_DISP_H;
        mSystemSettingAlarmBackBtn.setLayoutParams(params_iv_system_setting_alarm_pre_page);

        RelativeLayout.LayoutParams params_tv_system_setting_alarm_pre_page_title = new RelativeLayout.LayoutParams(mSystemSettingAlarmBackTitle.getLayoutParams());
        params_tv_system_setting_alarm_pre_page_title.width = mDispW;
        params_tv_system_setting_alarm_pre_page_title.height = (mDispH*30)/UI_DISP_H;
        params_tv_system_setting_alarm_pre_page_title.leftMargin =  (mDispW*50)/UI_DISP_W;
        params_tv_system_setting_alarm_pre_page_title.topMargin =  (mDispH*16)/UI_DISP_H;
        mSystemSettingAlarmBackTitle.setLayoutParams(params_tv_system_setting_alarm_pre_page_title);

        RelativeLayout.LayoutParams params_iv_system_setting_alarm_item_select1 = new RelativeLayout.LayoutParams(mSystemSettingAlarmItemSelect1 .getLayoutParams());
        params_iv_system_setting_alarm_item_select1.width = (mDispW*360)/UI_DISP_W;
        params_iv_system_setting_alarm_item_select1.height = (mDispH*55)/UI_DISP_H;
        params_iv_system_setting_alarm_item_select1.leftMargin =  (mDispW*0)/UI_DISP_W;
        params_iv_system_setting_alarm_item_select1.topMargin =  (mDispH*56)/UI_DISP_H;
        mSystemSettingAlarmItemSelect1.setLayoutParams(params_iv_system_setting_alarm_item_select1);

        RelativeLayout.LayoutParams params_tv_system_setting_alarm_item1 = new RelativeLayout.LayoutParams(mSystemSettingAlarmItem1.getLayoutParams());
        params_tv_system_setting_alarm_item1.width = (mDispW*240)/UI_DISP_W;
        params_tv_system_setting_alarm_item1.height = (mDispH*40)/UI_DISP_H;
        params_tv_system_setting_alarm_item1.leftMargin =  (mDispW*55)/UI_DISP_W;
        params_tv_system_setting_alarm_item1.topMargin =  (mDispH*72)/UI_DISP_H;
        mSystemSettingAlarmItem1.setLayoutParams(params_tv_system_setting_alarm_item1);

        RelativeLayout.LayoutParams params_iv_system_setting_alarm_item_select2 = new RelativeLayout.LayoutParams(mSystemSettingAlarmItemSelect2 .getLayoutParams());
        params_iv_system_setting_alarm_item_select2.width = mDispW;
        params_iv_system_setting_alarm_item_select2.height = (mDispH*55)/UI_DISP_H;
        params_iv_system_setting_alarm_item_select2.leftMargin =  0;
        params_iv_system_setting_alarm_item_select2.topMargin =  (mDispH*111)/UI_DISP_H;
        mSystemSettingAlarmItemSelect2.setLayoutParams(params_iv_system_setting_alarm_item_select2);

        RelativeLayout.LayoutParams params_tv_system_setting_alarm_item2 = new RelativeLayout.LayoutParams(mSystemSettingAlarmItem2.getLayoutParams());
        params_tv_system_setting_alarm_item2.width = (mDispW*240)/UI_DISP_W;
        params_tv_system_setting_alarm_item2.height = (mDispH*40)/UI_DISP_H;
        params_tv_system_setting_alarm_item2.leftMargin =  (mDispW*55)/UI_DISP_W;
        params_tv_system_setting_alarm_item2.topMargin =   (mDispH*127)/UI_DISP_H;
        mSystemSettingAlarmItem2.setLayoutParams(params_tv_system_setting_alarm_item2);

        RelativeLayout.LayoutParams params_iv_system_setting_alarm_item_select3 = new RelativeLayout.LayoutParams(mSystemSettingAlarmItemSelect3 .getLayoutParams());
        params_iv_system_setting_alarm_item_select3.width = (mDispW*360)/UI_DISP_W;
        params_iv_system_setting_alarm_item_select3.height = (mDispH*55)/UI_DISP_H;
        params_iv_system_setting_alarm_item_select3.leftMargin =  (mDispW*0)/UI_DISP_W;
        if(mSystemVoiceOn)
        {
            // Row 3 is placed directly under row 2, or under row 1 when voice is off. With voice
            // off it takes row 2's slot: at mDispH=680, row 1 gives 56+55=111, the same top as row
            // 2. Rows 1 and 2 must be computed before this line because it reads their values.
            params_iv_system_setting_alarm_item_select3.topMargin = params_iv_system_setting_alarm_item_select2.topMargin+params_iv_system_setting_alarm_item_select2.height;
        }
        else
        {
            params_iv_system_setting_alarm_item_select3.topMargin = params_iv_system_setting_alarm_item_select1.topMargin+params_iv_system_setting_alarm_item_select1.height;
        }
        mSystemSettingAlarmItemSelect3.setLayoutParams(params_iv_system_setting_alarm_item_select3);

        RelativeLayout.LayoutParams params_tv_system_setting_alarm_item3 = new RelativeLayout.LayoutParams(mSystemSettingAlarmItem3.getLayoutParams());
        params_tv_system_setting_alarm_item3.width = (mDispW*240)/UI_DISP_W;
        params_tv_system_setting_alarm_item3.height = (mDispH*40)/UI_DISP_H;
        params_tv_system_setting_alarm_item3.leftMargin =  (mDispW*55)/UI_DISP_W;
        if(mSystemVoiceOn)
        {
            // With mDispH=680 this is 181, which is 15 below row 3's top of 111+55=166.
            params_tv_system_setting_alarm_item3.topMargin =  (mDispH*181)/UI_DISP_H;
        }
        else
        {
            // With voice off, the label takes row 2's label position to match its row's move into
            // row 2's slot.
            params_tv_system_setting_alarm_item3.topMargin =  params_tv_system_setting_alarm_item2.topMargin;
        }
        mSystemSettingAlarmItem3.setLayoutParams(params_tv_system_setting_alarm_item3);

    }

    private void systemSettingUserWarningsPage()
    {
        // mNowPage records which page method built the current screen.
        mNowPage = "systemSettingUserWarningsPage()";
        // setContentView replaces the whole view tree. Every view field and listener must
        // therefore be looked up and attached again each time the page is shown.
        setContentView(R.layout.system_setting_user_warnings);

        mSystemSettingUserWarningsMain = findViewById(R.id.system_setting_userwarnings);
        mSystemSettingUserWarningsBackBtn = findViewById(R.id.iv_system_setting_userwarnings_pre_page);
        mSystemSettingUserWarningsBackTitle = findViewById(R.id.tv_system_setting_userwarnings_pre_page_title);
        mSystemSettingUserWarningsts = findViewById(R.id.tv_system_setting_userwarnings_subcontent);

        systemSettingUserWarningsPageAutoLayout();
        changeTextAppearance();

        mSystemSettingUserWarningsBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                systemSettingPage();
            }
        });
    }

    /**
     * This sizes the user-warnings page on the same 360x680 grid as the other pages.
     */
    private void systemSettingUserWarningsPageAutoLayout()
    {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mSystemSettingUserWarningsMain.getLayoutParams());
        params.width=mDispW;
        params.height=mDispH;
        mSystemSettingUserWarningsMain.setLayoutParams(params);

        RelativeLayout.LayoutParams params_iv_system_setting_userwarnings_pre_page = new RelativeLayout.LayoutParams(mSystemSettingUserWarningsBackBtn.getLayoutParams());
        params_iv_system_setting_userwarnings_pre_page.width = (mDispW*18)/UI_DISP_W;
        params_iv_system_setting_userwarnings_pre_page.height = (mDispH*18)/UI_DISP_H;
        params_iv_system_setting_userwarnings_pre_page.leftMargin = (mDispW*22)/UI_DISP_W;
        params_iv_system_setting_userwarnings_pre_page.topMargin =  (mDispH*22)/UI_DISP_H;
        mSystemSettingUserWarningsBackBtn.setLayoutParams(params_iv_system_setting_userwarnings_pre_page);

        RelativeLayout.LayoutParams params_tv_system_setting_userwarnings_pre_page_title = new RelativeLayout.LayoutParams(mSystemSettingUserWarningsBackTitle.getLayoutParams());
        params_tv_system_setting_userwarnings_pre_page_title.width = mDispW;
        params_tv_system_setting_userwarnings_pre_page_title.height = (mDispH*30)/UI_DISP_H;
        params_tv_system_setting_userwarnings_pre_page_title.leftMargin =  (mDispW*50)/UI_DISP_W;
        params_tv_system_setting_userwarnings_pre_page_title.topMargin =  (mDispH*16)/UI_DISP_H;
        mSystemSettingUserWarningsBackTitle.setLayoutParams(params_tv_system_setting_userwarnings_pre_page_title);

        RelativeLayout.LayoutParams params_tv_system_setting_userwarnings_subcontent = new RelativeLayout.LayoutParams(mSystemSettingUserWarningsts.getLayoutParams());
        params_tv_system_setting_userwarnings_subcontent.width = (mDispW*320)/UI_DISP_W;
        // The body is a full screen high, and the scrolling movement method set on it lets the
        // whole text be scrolled inside it.
        params_tv_system_setting_userwarnings_subcontent.height = mDispH;
        params_tv_system_setting_userwarnings_subcontent.leftMargin =  (mDispW*24)/UI_DISP_W;
        // The body starts under the title plus a 10-unit gap. At mDispH=680 that is 16+30+10=56.
        params_tv_system_setting_userwarnings_subcontent.topMargin =  params_tv_system_setting_userwarnings_pre_page_title.topMargin+ params_tv_system_setting_userwarnings_pre_page_title.height +(mDispH*10)/UI_DISP_H;
        mSystemSettingUserWarningsts.setLayoutParams(params_tv_system_setting_userwarnings_subcontent);

    }

    /**
     * This builds the warning text as one scrollable block, with the two section headings
     * highlighted.
     */
    private void changeTextAppearance()
    {
        SpannableStringBuilder mSpannableStringBuilder = new SpannableStringBuilder();
        int ColorPos = 0;
        String messageStr1 = getString(R.string.M_UserWarming_01)+"\n\n";
        mSpannableStringBuilder.append(messageStr1);
        // Span offsets are character positions in the builder, so every appended piece, including
        // its "\n\n", must be counted in the same order it is appended. The first highlight covers
        // the distraction heading and its two newlines.
        int ColorPosFsStart = messageStr1.length()+ColorPos;
        int ColorPosFsEnd = ColorPosFsStart + (getString(R.string.DistractionWarming)+"\n\n").length();
        mSpannableStringBuilder.append(getString(R.string.DistractionWarming)+"\n\n");
        // 0xffffda00 is an opaque ARGB color. The same value is used for the enabled connect
        // label.
        mSpannableStringBuilder.setSpan(new ForegroundColorSpan(0xffffda00), ColorPosFsStart, ColorPosFsEnd, Spanned.SPAN_COMPOSING);
        ColorPos = ColorPosFsEnd;

        String messageStr2 = getString(R.string.M_DistractionWarming_01)+"\n\n";
        mSpannableStringBuilder.append(messageStr2);
        ColorPos += messageStr2.length();

        String messageStr3 = getString(R.string.M_DistractionWarming_02)+"\n";
        mSpannableStringBuilder.append(messageStr3+"\n");
        ColorPos += (messageStr3+"\n").length();

        String messageStr4 = getString(R.string.HealthWarming)+"\n";
        // The second highlight starts at the running position and covers the health heading and
        // its first newline.
        ColorPosFsStart = ColorPos;
        mSpannableStringBuilder.append(messageStr4+"\n");
        ColorPosFsEnd = ColorPos + messageStr4.length();
        mSpannableStringBuilder.setSpan(new ForegroundColorSpan(0xffffda00), ColorPosFsStart, ColorPosFsEnd, Spanned.SPAN_COMPOSING);
        ColorPos += messageStr4.length();

        String messageStr5 = getString(R.string.M_HealthWarming_01)+"\n";
        ColorPos += messageStr5.length();
        mSpannableStringBuilder.append(messageStr5+"\n");

        String messageStr6 = getString(R.string.M_HealthWarming_02)+"\n";
        ColorPos += messageStr6.length();
        mSpannableStringBuilder.append(messageStr6+"\n");

        String messageStr7 = getString(R.string.M_HealthWarming_03)+"\n";
        ColorPos += messageStr7.length();
        mSpannableStringBuilder.append(messageStr7+"\n");

        mSystemSettingUserWarningsts.setText(mSpannableStringBuilder);
        mSystemSettingUserWarningsts.setMovementMethod(new ScrollingMovementMethod());
    }

    /**
     * This builds the device management page: the current device is shown on top, the other saved
     * devices are listed, and a pending forced reconnect is started if one was requested.
     */
    private void systemSettingDeviceManagePage()
    {
        mNowPage = "systemSettingDeviceManagePage()";
        setContentView(R.layout.system_setting_device_manage);
        // Scanning is stopped on entering this page, and the flag is cleared to match.
        scanLeDevice(false);
        mBleScanning = false;

        mSystemSettingDeviceManageMain = findViewById(R.id.system_setting_device_manage);
        mSystemSettingDeviceManageBackBtn = findViewById(R.id.iv_system_setting_device_manage_pre_page);
        mSystemSettingDeviceManageAddNew = findViewById(R.id.iv_system_setting_device_add_btn);
        mSystemSettingDeviceManageAddNewBtn = findViewById(R.id.iv_system_setting_device_add_cross_btn);
        mSystemSettingDeviceManageConnect = findViewById(R.id.iv_system_setting_device_connect_btn);
        mSystemSettingDeviceManageCar = findViewById(R.id.iv_system_setting_device_car);

        mSystemSettingDevBackTitle = findViewById(R.id.tv_system_setting_device_manage_pre_page_title);
        mSystemSettingDevAddNewTitle = findViewById(R.id.tv_system_setting_device_add_btn_title);
        mSystemSettingDevConnectTitle = findViewById(R.id.tv_system_setting_device_connect_title);
        mSystemSettingDevConnectBtnTitle = findViewById(R.id.tv_system_setting_device_connect_btn_title);
        mSystemSettingDevMyProductsTitle = findViewById(R.id.tv_system_setting_device_my_product_title);
        mSystemSettingDevNowName = findViewById(R.id.tv_system_setting_now_device);
        mSystemSettingDevNowUuid= findViewById(R.id.tv_system_setting_now_device_uuid);
        mExistDevListView = findViewById(R.id.lv_exist_device_list);

        // A fresh list and adapter are created on every visit, so rows from an earlier visit never
        // carry over.
        mExistDevLists = new ArrayList<String[]>();
        mExistDeviceDataAdapter = new ExistDeviceListBaseAdapter(this.getApplicationContext(), mExistDevLists,mDispW,mDispH);
        mExistDevListView.setAdapter(mExistDeviceDataAdapter);

        // When connecting is disabled, the connect label is greyed and hidden and the id reads
        // "---".
        if(mSystemSettingDeviceManageConnectBtnEnable)
        {
            mSystemSettingDevConnectBtnTitle.setVisibility(View.VISIBLE);
            mSystemSettingDevConnectBtnTitle.setTextColor(0xffffda00);
            mSystemSettingDeviceManageAddNewBtn.setVisibility(View.VISIBLE);
            mSystemSettingDeviceManageBackBtn.setVisibility(View.VISIBLE);
        }
        else
        {
            mSystemSettingDevConnectBtnTitle.setTextColor(0xff758096);
            mSystemSettingDevConnectBtnTitle.setVisibility(View.INVISIBLE);
            mSystemSettingDevConnectBtnTitle.setVisibility(View.INVISIBLE);
            mSystemSettingDevNowUuid.setText("---");
            mSystemSettingDeviceManageBackBtn.setVisibility(View.VISIBLE);
        }

        if(mSaveDevLists.size() != 0)
        {
            // With exactly one saved device, the add button switches to its alternate image and
            // its title is dimmed. The add handler below does nothing once a device exists.
            if (mSaveDevLists.size()==1) {
                mSystemSettingDeviceManageAddNewBtn.setImageResource(R.drawable.device_add_cross_2);
                mSystemSettingDevAddNewTitle.setTextColor(0xff3b475d);
            }
        }

        // With no saved devices, every connect and product view is hidden and any pending forced
        // connect is dropped.
        if(mSaveDevLists.size() == 0)
        {
            mDevBleForceConnectDo = false;
            mSystemSettingDevConnectTitle.setVisibility(View.INVISIBLE);
            mExistDevListView.setVisibility(View.INVISIBLE);
            mSystemSettingDevConnectTitle.setVisibility(View.INVISIBLE);
            mSystemSettingDevConnectBtnTitle.setVisibility(View.INVISIBLE);
            mSystemSettingDevMyProductsTitle.setVisibility(View.INVISIBLE);
            mSystemSettingDeviceManageConnect.setVisibility(View.INVISIBLE);
            mSystemSettingDeviceManageCar.setVisibility(View.INVISIBLE);
            mSystemSettingDevNowName.setVisibility(View.INVISIBLE);
            mSystemSettingDevNowUuid.setVisibility(View.INVISIBLE);
        }
        else   //SaveDeviceList >= 1
        {
            mSystemSettingDevConnectTitle.setVisibility(View.VISIBLE);
            mExistDevListView.setVisibility(View.VISIBLE);
            mSystemSettingDevConnectTitle.setVisibility(View.VISIBLE);
            mSystemSettingDevMyProductsTitle.setVisibility(View.VISIBLE);
            mSystemSettingDeviceManageConnect.setVisibility(View.VISIBLE);
            mSystemSettingDeviceManageCar.setVisibility(View.VISIBLE);
            mSystemSettingDevNowName.setVisibility(View.VISIBLE);
            mSystemSettingDevNowUuid.setVisibility(View.VISIBLE);

            String Tmp_MacID,Tmp_UUIDID;
            // The last saved entry is treated as the current device. Its element 2 is the key that
            // separates it from the listed ones, so every entry with an equal element 2 is left
            // out of the list.
            Tmp_MacID = mSaveDevLists.get(mSaveDevLists.size()-1)[1];
            Tmp_UUIDID = mSaveDevLists.get(mSaveDevLists.size()-1)[2];
            String[] Tmp_UUIDIDAry = Tmp_MacID.split("-");
            mSystemSettingDevNowName.setText(mSaveDevLists.get(mSaveDevLists.size()-1)[3].toString());
            // An id of four characters or fewer is shown as "---".
            if(Tmp_UUIDID.length()>4)
                mSystemSettingDevNowUuid.setText(Tmp_UUIDID);
            else
                mSystemSettingDevNowUuid.setText("---");

            // Devices other than the current one are listed; the current one may be reconnected
            mExistDevMapListsIdx = 0;
            mExistDevMapLists = new int[mSaveDevLists.size()];
            for(int i=0;i<mSaveDevLists.size();i++)
            {
                Log.d("Grad Debug", ">>>>>>>>> systemSettingDeviceManagePage "+mSaveDevLists.get(i)[2]+","+Tmp_UUIDID+","+i+"/"+mSaveDevLists.size());
                if(!mSaveDevLists.get(i)[2].equals(Tmp_UUIDID))
                {
                    mExistDeviceDataAdapter.addDevice(mSaveDevLists.get(i)[1],mSaveDevLists.get(i)[0],mSaveDevLists.get(i)[2]);
                    // This array maps each list row to its index in mSaveDevLists. It must be
                    // written in the same order as addDevice so that row i and
                    // mExistDevMapLists[i] stay paired; the current device is skipped in both.
                    mExistDevMapLists[mExistDevMapListsIdx++] = i;
                }
                else
                {
                    // Element 0 of a saved entry is passed to getRemoteDevice, so it must be a
                    // Bluetooth MAC address string in "00:11:22:AA:BB:CC" form, or getRemoteDevice
                    // throws.
                    final BluetoothDevice Tmp_device1 = mBluetoothAdapter.getRemoteDevice(mSaveDevLists.get(i)[0]);
                    Log.d("Grad Debug", ">>>>>>>>> systemSettingDeviceManagePage connect "+mSaveDevLists.get(i)[2]+","+Tmp_UUIDID+","+i+"/"+mSaveDevLists.size());
                    // A reconnect happens only when a forced connect is pending and no device
                    // change is in progress. Both flags are cleared here, so rebuilding the page
                    // does not connect again. No connect is attempted while Bluetooth is marked
                    // off.
                    if (mDevBleForceConnectDo && (!mDevBleChangeConnectDo))
                    {
                        mDevBleForceConnectDo = false;
                        if(!mBleSystemOff) mBleService.connect(Tmp_device1);
                    }
                    else
                    {
                        if (mDevBleChangeConnectDo) mDevBleChangeConnectDo = false;
                    }

                }
            }

            // With one saved device the list holds no rows, because only the current device
            // exists, so its heading is hidden.
            if(mSaveDevLists.size()==1)
                mSystemSettingDevMyProductsTitle.setVisibility(View.INVISIBLE);
            else
                mSystemSettingDevMyProductsTitle.setVisibility(View.VISIBLE);
        }

        // The adapter is refreshed once after all rows are added. Layout is applied after the
        // views are found.
        mExistDeviceDataAdapter.notifyDataSetChanged();
        systemSettingDeviceManagePageAutoLayout();

        mExistDevListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> l, View v, int i, long id) {
                Log.d("Grad Debug", "systemSettingDeviceManagePage setOnItemClickListener() i = "+String.valueOf(i));
                int idx;
                // This stores the list row position, not the saved-list index.
                mDevReConnectIndex = i;
                // i is the row in the filtered list, not an index into mSaveDevLists. It is
                // translated through mExistDevMapLists, which was filled when this page was built.
                idx = mExistDevMapLists[i];
                systemSettingDeviceManageConnectPage(false,mSaveDevLists.get(idx)[1],mSaveDevLists.get(idx)[0],mSaveDevLists.get(idx)[2]);
            }
        });

        mSystemSettingDeviceManageAddNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding is allowed only while nothing is saved. The flags make discovery return
                // to this page instead of continuing to scan, with the connect button disabled.
                if (mSaveDevLists.size() == 0) {
                    mBleScanningReturnDiscover = false;
                    mForceReturnSystemSettingDeviceManagePage = true;
                    mSystemSettingDeviceManageConnectBtnEnable = false;
                    deviceDiscoverPage();
                }
            }
        });
        mSystemSettingDeviceManageConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connect uses the entry at mSaveDevDataIdx, and only while the button is enabled.
                if (mSystemSettingDeviceManageConnectBtnEnable) {
                    systemSettingDeviceManageConnectPage(true,mSaveDevLists.get(mSaveDevDataIdx)[1],mSaveDevLists.get(mSaveDevDataIdx)[0],mSaveDevLists.get(mSaveDevDataIdx)[2]);
                }
            }
        });
        mSystemSettingDeviceManageBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving through the back button cancels any pending forced return to this page.
                mForceReturnSystemSettingDeviceManagePage = false;
                systemSettingPage();
            }
        });
    }

    /**
     * 名稱:systemSettingDeviceManagePageAutoLayout()
     * 功能:依裝置尺寸自動sizing
     * 傳入參數:
     *          None
     * 傳出參數:
     *          None
     */
    private void systemSettingDeviceManagePageAutoLayout()
    {
        // Positions and sizes are scaled from a 360 x 680 reference design. Multiplication happens
        // before integer division to keep precision. For example, with mDispW = 1080 the back
        // button width is 1080*18/360 = 54 px and its left margin is 1080*20/360 = 60 px. mDispW,
        // mDispH and all view fields must be set before this runs.
        RelativeLayout.LayoutParams layoutParams;

        //Main Layout
        layoutParams = new RelativeLayout.LayoutParams(mSystemSettingDeviceManageMain.getLayoutParams());
        layoutParams.width = mDispW;
        layoutParams.height = mDispH;
        mSystemSettingDeviceManageMain.setLayoutParams(layoutParams);

        //BackBtn
        layoutParams = new RelativeLayout.LayoutParams(mSystemSettingDeviceManageBackBtn.getLayoutParams());
        // The width scales with mDispW and the height with mDispH, so the icon keeps its 18 x 18
        // reference size only when the screen aspect matches 360:680.
        layoutParams.width = mDispW*18/UI_DISP_W;
        layoutParams.height = mDispH*18/UI_DISP_H;
        layoutParams.leftMargin = mDispW*20/UI_DISP_W;
        layoutParams.topMargin = mDispH*22/UI_DISP_H;
        mSystemSettingDeviceManageBackBtn.setLayoutParams(layoutParams);

        //DevicBackTitle
        layoutParams = new RelativeLayout.LayoutParams(mSystemSettingDevBackTitle.getLayoutParams());
        layoutParams.width = mDispW;
        layoutParams.height = mDispH*30/UI_DISP_H;
        layoutParams.leftMargin = mDispW*50/UI_DISP_W;
        layoutParams.topMargin = mDispH*16/UI_DISP_H;
        mSystemSettingDevBackTitle.setLayoutParams(layoutParams);

        //Add New Layout
        layoutParams = new RelativeLayout.LayoutParams(mSystemSettingDeviceManageAddNew.getLayoutParams());
        layoutParams.width = mDispW;
        layoutParams.height = mDispH*55/UI_DISP_H;
        layoutParams.leftMargin = 0;
        layoutParams.topMargin = mDispH*50/UI_DISP_H;
        mSystemSettingDeviceManageAddNew.setLayoutParams(layoutParams);

        //Add New Btn
        layoutParams = new RelativeLayout.LayoutParams(mSystemSettingDeviceManageAddNewBtn.getLayoutParams());
        layoutParams.width = mDispW*23/UI_DISP_W;
        layoutParams.height = mDispH*21/UI_DISP_H;
        // A 313 left margin plus a 23 width ends at 336 of 360, leaving 24 reference units on the
        // right.
        layoutParams.leftMargin = mDispW*313/UI_DISP_W;
        layoutParams.topMargin = mDispH*69/UI_DISP_H;
        mSystemSettingDeviceManageAddNewBtn.setLayoutParams(layoutParams);

        //AddNewTitle
        layoutParams = new RelativeLayout.LayoutParams(mSystemSettingDevAddNewTitle.getLayoutParams());
        layoutParams.width = mDispW*300/UI_DISP_W;
        layoutParams.height = mDispH*30/UI_DISP_H;
        layoutParams.leftMargin = mDispW*20/UI_DISP_W;
        layoutParams.topMargin = mDispH*67/UI_DISP_H;
        mSystemSettingDevAddNewTitle.setLayoutParams(layoutParams);

        //ConnectTitle
        layoutParams = new RelativeLayout.LayoutParams(mSystemSettingDevConnectTitle.getLayoutParams());
        layoutParams.width = mDispW*200/UI_DISP_W;
        layoutParams.height = mDispH*30/UI_DISP_H;
        layoutParams.leftMargin = mDispW*20/UI_DISP_W;
        layoutParams.topMargin = mDispH*154/UI_DISP_H;
        mSystemSettingDevConnectTitle.setLayoutParams(layoutParams);

        //Connected Layout
        layoutParams = new RelativeLayout.LayoutParams(mSystemSettingDeviceManageConnect.getLayoutParams());
        layoutParams.width = mDispW*360/UI_DISP_W;
        layoutParams.height = mDispH*110/UI_DISP_H;
        layoutParams.leftMargin = mDispW*0/UI_DISP_W;
        layoutParams.topMargin = mDispH*160/UI_DISP_H;
        mSystemSettingDeviceManageConnect.setLayoutParams(layoutParams);

        //ConnectedBtnTitle
        layoutParams = new RelativeLayout.LayoutParams(mSystemSettingDevConnectBtnTitle.getLayoutParams());
        // No leftMargin is set, so the left offset is whatever getLayoutParams returned for this
        // view.
        layoutParams.width = mDispW*344/UI_DISP_W;
        layoutParams.height = mDispH*30/UI_DISP_H;
        layoutParams.topMargin = mDispH*218/UI_DISP_H;
        mSystemSettingDevConnectBtnTitle.setLayoutParams(layoutParams);

        //DevCar
        layoutParams = new RelativeLayout.LayoutParams(mSystemSettingDeviceManageCar.getLayoutParams());
        layoutParams.width = mDispW*24/UI_DISP_W;
        layoutParams.height = mDispH*32/UI_DISP_H;
        layoutParams.leftMargin = mDispW*20/UI_DISP_W;
        layoutParams.topMargin = mDispH*200/UI_DISP_H;
        mSystemSettingDeviceManageCar.setLayoutParams(layoutParams);

        //DevNowName
        layoutParams = new RelativeLayout.LayoutParams(mSystemSettingDevNowName.getLayoutParams());
        layoutParams.width = mDispW*200/UI_DISP_W;
        layoutParams.height = mDispH*30/UI_DISP_H;
        layoutParams.leftMargin = mDispW*60/UI_DISP_W;
        layoutParams.topMargin = mDispH*190/UI_DISP_H;
        mSystemSettingDevNowName.setLayoutParams(layoutParams);

        //DevNowUuid
        layoutParams = new RelativeLayout.LayoutParams(mSystemSettingDevNowUuid.getLayoutParams());
        layoutParams.width = mDispW*200/UI_DISP_W;
        layoutParams.height = mDispH*30/UI_DISP_H;
        layoutParams.leftMargin = mDispW*60/UI_DISP_W;
        layoutParams.topMargin = mDispH*218/UI_DISP_H;
        mSystemSettingDevNowUuid.setLayoutParams(layoutParams);

        //My Product Title
        layoutParams = new RelativeLayout.LayoutParams(mSystemSettingDevMyProductsTitle.getLayoutParams());
        layoutParams.width = mDispW*200/UI_DISP_W;
        layoutParams.height = mDispH*30/UI_DISP_H;
        layoutParams.leftMargin = mDispW*20/UI_DISP_W;
        layoutParams.topMargin = mDispH*275/UI_DISP_H;
        mSystemSettingDevMyProductsTitle.setLayoutParams(layoutParams);

        //Device Manage List View
        layoutParams = new RelativeLayout.LayoutParams(mExistDevListView.getLayoutParams());
        // The list gets the full reference height on top of a 305 top margin, so it reaches past
        // the bottom edge and is clipped by its parent.
        layoutParams.width = mDispW*360/UI_DISP_W;
        layoutParams.height = mDispH*680/UI_DISP_H;
        layoutParams.leftMargin = mDispW*0/UI_DISP_W;
        layoutParams.topMargin = mDispH*305/UI_DISP_H;
        mExistDevListView.setLayoutParams(layoutParams);
    }

    /**
     * 名稱:systemSettingDeviceManageConnectPage()
     * 功能:設置_設備管理新增連線設置畫面
     * 傳入參數:
     *          inDevUsedOther: 裝置使用狀態
     *          inDevName: 裝置名稱
     *          inDevAddrs: 裝置MAC
     *          inDevUuid: 裝置UUID
     * 傳出參數:
     *          None
     */

    private void systemSettingDeviceManageConnectPage(boolean inDevUsedOther, final String inDevName, String inDevAddrs, final String uuid)
    {
        //set content view
        mNowPage = "SystemSettingDeviceManageConnectPage";
        // The layout is inflated first because every findViewById below depends on it. Each call
        // replaces the previous views and listeners.
        setContentView(R.layout.system_setting_device_manage_add);

        // Listeners read this field when they fire, not the argument. After the connect path
        // reopens the page with true, the handlers see true.
        mSystemSettingDevUsedOther = inDevUsedOther;

        int devListIdx = 0;

        //View IDs
        mSystemSettingDeviceManageConnMain = findViewById(R.id.system_setting_device_manage_add);
        mSystemSettingDeviceManageConnBackBtn = findViewById(R.id.iv_system_setting_device_manage_add_pre_page);   //Top Back Btn
        mSystemSettingDeviceManageConnConnectBtn = findViewById(R.id.iv_system_setting_device_manage_connect_connect); //Bottom Connect Btn
        mSystemSettingDeviceManageConnForgetBtn = findViewById(R.id.iv_system_setting_device_manage_connect_forget_btn); //Forget Btn
        mSystemSettingDeviceManageConnDisconnectBtn = findViewById(R.id.iv_system_setting_device_manage_connect_disconnect); //Disconnect Btn
        mSystemSettingDevConnModelName = findViewById(R.id.ed_system_setting_device_connect_model);
        mSystemSettingDevConnNameTitle = findViewById(R.id.tv_system_setting_device_connect_name_title);
        mSystemSettingDevConnName = findViewById(R.id.tv_system_setting_device_connect_name);
        mSystemSettingDevConnTypeTitle = findViewById(R.id.tv_system_setting_device_connect_type_title);
        mSystemSettingDevConnType = findViewById(R.id.tv_system_setting_device_connect_type);
        mSystemSettingDevConnUuidTitle = findViewById(R.id.tv_system_setting_device_connect_uuid_title);
        mSystemSettingDevConnUuid = findViewById(R.id.tv_system_setting_device_connect_uuid);
        mSystemSettingDevConnConnectBtn = findViewById(R.id.tv_system_setting_device_manage_connect_connect);
        mSystemSettingDevConnDisconnectBtn = findViewById(R.id.tv_system_setting_device_manage_connect_disconnect);
        mSystemSettingDevConnForgetBtn = findViewById(R.id.tv_system_setting_device_manage_connect_forget_btn);

        // In the in-use state only Forget stays visible, and Connect and Disconnect are hidden.
        if(mSystemSettingDevUsedOther)     //當前已藍牙連接期間
        {
            Log.d("Grad Debug", "systemSettingDeviceManageConnectPage: " + mBleDevConnected);
            mSystemSettingDevConnDisconnectBtn.setVisibility(View.INVISIBLE);
            mSystemSettingDeviceManageConnForgetBtn.setVisibility(View.VISIBLE);
            mSystemSettingDeviceManageConnConnectBtn.setVisibility(View.INVISIBLE);
        }
        else
        {
            mSystemSettingDevConnDisconnectBtn.setVisibility(View.INVISIBLE);
            systemSettingDevManageConnBtnType(false);
        }

        //Name Title Text Color
        if(!mBleDevConnected)
            mSystemSettingDevConnName.setTextColor(0xFF758096);
        else
            mSystemSettingDevConnName.setTextColor(0xFFFFFFFF);

        //Get mSaveDevLists Idx for device name & uuid
        for(int i=0; i<mSaveDevLists.size(); i++)
        {
            if(uuid.equals(mSaveDevLists.get(i)[2]))
            {
                devListIdx = i;
                break;
            }
        }

        mSystemSettingDevConnModelName.setText(mSaveDevLists.get(devListIdx)[3]);
        mSystemSettingDevConnName.setText(mSaveDevLists.get(devListIdx)[3]);
        mSystemSettingDevConnUuid.setText(uuid);
        systemSettingDeviceManageConnectPageAutoLayout();

        //Listener
        mSystemSettingDevConnName.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                int devListIdx = 0;

                //Disconnect
                if(!mSystemSettingDevUsedOther)
                {
                    mBleService.disconnect();

                    //Get mSaveDevLists Idx for device name & uuid
                    for(int i=0; i<mSaveDevLists.size(); i++)
                    {
                        if(uuid.equals(mSaveDevLists.get(i)[2]))
                        {
                            devListIdx = i;
                            break;
                        }
                    }
                }
                else
                {
                    devListIdx = mSaveDevDataIdx;
                }

                // The row is a String[] held by reference, so writing element 3 changes the list
                // entry in place before saveCfg persists it.
                mSaveDevLists.get(devListIdx)[3] = mSystemSettingDevConnName.getText().toString();

                saveCfg();
            }
        });

        //Backbtn
        mSystemSettingDeviceManageConnBackBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                systemSettingDeviceManagePage();
            }
        });

        //Connect
        mSystemSettingDeviceManageConnConnectBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                int devListIdx = 0;
                Log.d("Grad Debug", "mSystemSettingDeviceManageConnConnectBtn()");

                //Disconnect
                if(!mSystemSettingDevUsedOther)
                {
                    mBleService.disconnect();

                    //Get mSaveDevLists Idx for device name & uuid
                    for(int i=0; i<mSaveDevLists.size(); i++)
                    {
                        if(uuid.equals(mSaveDevLists.get(i)[2]))
                        {
                            devListIdx = i;
                            break;
                        }
                    }
                }
                else
                {
                    mDevBleChangeConnectDo=true;
                    devListIdx = mSaveDevDataIdx;
                }

                Log.d("Grad Debug", "---------------------------> Device: " + mSaveDevLists.get(devListIdx)[0]);

                //Move the selected device to the end of array
                if(mSaveDevLists.size() > 1)
                {
                    String devMacTemp = "";
                    String devNameTemp = "";
                    String devUuidTemp = "";
                    String devModelTemp = "";
                    // The connect path always moves the chosen device to the last slot, so the
                    // connected device is the last entry and mSaveDevDataIdx becomes size-1. All
                    // four elements take part in the swap, so a given name moves with its device.
                    int lastIdx = (mSaveDevLists.size()-1);

                    //backup old data
                    devMacTemp = mSaveDevLists.get(devListIdx)[0];
                    devNameTemp = mSaveDevLists.get(devListIdx)[1];
                    devUuidTemp = mSaveDevLists.get(devListIdx)[2];
                    devModelTemp = mSaveDevLists.get(devListIdx)[3];

                    //Move data
                    mSaveDevLists.get(devListIdx)[0] = mSaveDevLists.get(lastIdx)[0];
                    mSaveDevLists.get(devListIdx)[1] = mSaveDevLists.get(lastIdx)[1];
                    mSaveDevLists.get(devListIdx)[2] = mSaveDevLists.get(lastIdx)[2];
                    mSaveDevLists.get(devListIdx)[3] = mSaveDevLists.get(lastIdx)[3];

                    //Load backup data
                    mSaveDevLists.get(lastIdx)[0] = devMacTemp;
                    mSaveDevLists.get(lastIdx)[1] = devNameTemp;
                    mSaveDevLists.get(lastIdx)[2] = devUuidTemp;
                    mSaveDevLists.get(lastIdx)[3] = devModelTemp;
                }

                //new connect
                devListIdx = mSaveDevLists.size()-1;
                mNowDevice = mBluetoothAdapter.getRemoteDevice(mSaveDevLists.get(devListIdx)[0]);

                //connect BLE
                if(!mBleSystemOff)
                    mBleService.connect(mNowDevice);

                //open page
                systemSettingDeviceManageConnectPage(true, mSaveDevLists.get(devListIdx)[1], mSaveDevLists.get(devListIdx)[0], mSaveDevLists.get(devListIdx)[2]);

                //set nowconnect idx
                mSaveDevDataIdx = devListIdx;

                //show disconnect btn
                mSystemSettingDevConnDisconnectBtn.setVisibility(View.VISIBLE);

                systemSettingDevManageConnBtnType(true);

            }
        });

        //Forget
        mSystemSettingDeviceManageConnForgetBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                int devListIdx = 0;

                if(!mSystemSettingDevUsedOther)
                {
                    Log.d("Grad Debug", "********************************** TestA2");
                    //Get mSaveDevLists Idx for device name & uuid
                    for(int i=0; i<mSaveDevLists.size(); i++)
                    {
                        if(uuid.equals(mSaveDevLists.get(i)[2]))
                        {
                            devListIdx = i;
                            break;
                        }
                    }
                }
                else
                {
                    Log.d("Grad Debug", "********************************** TestA1");
                    // This relies on the connect path having moved the connected device to the end
                    // of mSaveDevLists.
                    devListIdx = mSaveDevLists.size()-1;
                }

                // mDevBleForceConnectDo is set before disconnect() is called, so the flag is
                // already true when the disconnect is issued.
                if(mSystemSettingDevUsedOther)
                {
                    mDevBleForceConnectDo = true;
                    mBleService.disconnect();
                }

                Log.d("Grad Debug", ">>>>>>>>>>1.mSystemSettingDeviceManageConnForgetBtn(" + devListIdx + ") size = " + String.valueOf(mSaveDevLists.size()));
                mSaveDevLists.remove(devListIdx);
                Log.d("Grad Debug", ">>>>>>>>>>2.mSystemSettingDeviceManageConnForgetBtn(" + devListIdx + ") size = " + String.valueOf(mSaveDevLists.size()));
                // After removal the stored index is reset to 0. saveCfg then writes the shortened
                // list and loadCfg reads it back before the list is used again.
                mSaveDevDataIdx = 0;
                saveCfg();
                loadCfg();

                //No saved BLE device left
                if(mSaveDevLists.size() == 0)
                {
                    if(mBleScanData != null)
                        mBleScanData.clear();

                    mGetDeviceAttributeDo = false;

                    systemSettingDeviceManagePage();
                }
                else
                {
                    // With entries left, the first entry (index 0) becomes mNowDevice.
                    mNowDevice = mBluetoothAdapter.getRemoteDevice(mSaveDevLists.get(mSaveDevDataIdx)[0]);
                    systemSettingDeviceManagePage();
                }

            }
        });

        //Disconnect
        mSystemSettingDeviceManageConnDisconnectBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The page is rebuilt in the not-connected state from the entry at
                // mSaveDevDataIdx, so that index must still be valid here.
                mBleService.disconnect();
                systemSettingDeviceManageConnectPage(false, mSaveDevLists.get(mSaveDevDataIdx)[1], mSaveDevLists.get(mSaveDevDataIdx)[0], mSaveDevLists.get(mSaveDevDataIdx)[2]);
            }
        });
    }

    /**
     * Positions come from a 360 x 680 design grid scaled to the display. Integer division
     * truncates the results. For example, with mDispW = 1080 the back button is (1080*18)/360 = 54
     * px wide. mDispW and mDispH start at 0 and must be set before this runs, or every view gets
     * zero size.
     */
    private void systemSettingDeviceManageConnectPageAutoLayout() {
        RelativeLayout.LayoutParams parameter_layoutParams = new RelativeLayout.LayoutParams(mSystemSettingDeviceManageConnMain.getLayoutParams());
        parameter_layoutParams.width         = mDispW;
        parameter_layoutParams.height        = mDispH;
        mSystemSettingDeviceManageConnMain.setLayoutParams(parameter_layoutParams);
        parameter_layoutParams = new RelativeLayout.LayoutParams(mSystemSettingDeviceManageConnBackBtn.getLayoutParams());
        parameter_layoutParams.width         = (mDispW*18)/UI_DISP_W;
        parameter_layoutParams.height        = (mDispH*18)/UI_DISP_H;
        parameter_layoutParams.leftMargin    = (mDispW*20)/UI_DISP_W;
        parameter_layoutParams.topMargin     = (mDispH*22)/UI_DISP_H;
        mSystemSettingDeviceManageConnBackBtn.setLayoutParams(parameter_layoutParams);
        parameter_layoutParams = new RelativeLayout.LayoutParams(mSystemSettingDevConnModelName.getLayoutParams());
        parameter_layoutParams.width         = (mDispW*310)/UI_DISP_W;
        parameter_layoutParams.height        = (mDispH*30)/UI_DISP_H;
        parameter_layoutParams.leftMargin    = (mDispW*50)/UI_DISP_W;
        parameter_layoutParams.topMargin     = (mDispH*16)/UI_DISP_H;
        mSystemSettingDevConnModelName.setLayoutParams(parameter_layoutParams);

        parameter_layoutParams = new RelativeLayout.LayoutParams(mSystemSettingDevConnNameTitle.getLayoutParams());
        parameter_layoutParams.width         = (mDispW*200)/UI_DISP_W;
        parameter_layoutParams.height        = (mDispH*30)/UI_DISP_H;
        parameter_layoutParams.leftMargin    = (mDispW*20)/UI_DISP_W;
        parameter_layoutParams.topMargin     = (mDispH*65)/UI_DISP_H;
        mSystemSettingDevConnNameTitle.setLayoutParams(parameter_layoutParams);
        parameter_layoutParams = new RelativeLayout.LayoutParams(mSystemSettingDevConnName.getLayoutParams());
        parameter_layoutParams.width         = (mDispW*340)/UI_DISP_W;
        parameter_layoutParams.height        = (mDispH*30)/UI_DISP_H;
        parameter_layoutParams.topMargin     = (mDispH*65)/UI_DISP_H;
        mSystemSettingDevConnName.setLayoutParams(parameter_layoutParams);

        RelativeLayout.LayoutParams parameter_layoutParams2 = null;
        parameter_layoutParams = new RelativeLayout.LayoutParams(mSystemSettingDevConnTypeTitle.getLayoutParams());
        parameter_layoutParams.width         = (mDispW*200)/UI_DISP_W;
        parameter_layoutParams.height        = (mDispH*30)/UI_DISP_H;
        parameter_layoutParams.leftMargin    = (mDispW*20)/UI_DISP_W;
        parameter_layoutParams.topMargin     = (mDispH*121)/UI_DISP_H;
        mSystemSettingDevConnTypeTitle.setLayoutParams(parameter_layoutParams);
        // The type value copies the title's topMargin so both sit on one row. Only its leftMargin
        // differs.
        parameter_layoutParams2 = parameter_layoutParams;
        parameter_layoutParams = new RelativeLayout.LayoutParams(mSystemSettingDevConnType.getLayoutParams());
        parameter_layoutParams.width         = (mDispW*200)/UI_DISP_W;
        parameter_layoutParams.height        = (mDispH*30)/UI_DISP_H;
        parameter_layoutParams.leftMargin    = (mDispW*310)/UI_DISP_W;
        parameter_layoutParams.topMargin     = parameter_layoutParams2.topMargin;
        mSystemSettingDevConnType.setLayoutParams(parameter_layoutParams);

        parameter_layoutParams = new RelativeLayout.LayoutParams(mSystemSettingDevConnUuidTitle.getLayoutParams());
        parameter_layoutParams.width         = (mDispW*200)/UI_DISP_W;
        parameter_layoutParams.height        = (mDispH*30)/UI_DISP_H;
        parameter_layoutParams.leftMargin    = (mDispW*20)/UI_DISP_W;
        parameter_layoutParams.topMargin     = (mDispH*178)/UI_DISP_H;
        mSystemSettingDevConnUuidTitle.setLayoutParams(parameter_layoutParams);
        // The same pairing as the type row: the UUID value takes the title's topMargin.
        parameter_layoutParams2 = parameter_layoutParams;
        parameter_layoutParams = new RelativeLayout.LayoutParams(mSystemSettingDevConnUuid.getLayoutParams());
        parameter_layoutParams.width         = (mDispW*200)/UI_DISP_W;
        parameter_layoutParams.height        = (mDispH*30)/UI_DISP_H;
        parameter_layoutParams.leftMargin    = (mDispW*180)/UI_DISP_W;
        parameter_layoutParams.topMargin     = parameter_layoutParams2.topMargin;
        mSystemSettingDevConnUuid.setLayoutParams(parameter_layoutParams);

        parameter_layoutParams = new RelativeLayout.LayoutParams(mSystemSettingDeviceManageConnConnectBtn.getLayoutParams());
        parameter_layoutParams.width         = (mDispW*310)/UI_DISP_W;
        parameter_layoutParams.height        = (mDispH*110)/UI_DISP_H;
        parameter_layoutParams.leftMargin    = (mDispW*25)/UI_DISP_W;
        parameter_layoutParams.topMargin     = (mDispH*500)/UI_DISP_H;
        mSystemSettingDeviceManageConnConnectBtn.setLayoutParams(parameter_layoutParams);
        // Disconnect and forget share topMargin 585. systemSettingDevManageConnBtnType shows only
        // one of them at a time.
        parameter_layoutParams = new RelativeLayout.LayoutParams(mSystemSettingDeviceManageConnDisconnectBtn.getLayoutParams());
        parameter_layoutParams.width         = (mDispW*310)/UI_DISP_W;
        parameter_layoutParams.height        = (mDispH*110)/UI_DISP_H;
        parameter_layoutParams.leftMargin    = (mDispW*25)/UI_DISP_W;
        parameter_layoutParams.topMargin     = (mDispH*585)/UI_DISP_H;
        mSystemSettingDeviceManageConnDisconnectBtn.setLayoutParams(parameter_layoutParams);
        parameter_layoutParams = new RelativeLayout.LayoutParams(mSystemSettingDeviceManageConnForgetBtn.getLayoutParams());
        parameter_layoutParams.width         = (mDispW*310)/UI_DISP_W;
        parameter_layoutParams.height        = (mDispH*110)/UI_DISP_H;
        parameter_layoutParams.leftMargin    = (mDispW*25)/UI_DISP_W;
        parameter_layoutParams.topMargin     = (mDispH*585)/UI_DISP_H;
        mSystemSettingDeviceManageConnForgetBtn.setLayoutParams(parameter_layoutParams);

        parameter_layoutParams = new RelativeLayout.LayoutParams(mSystemSettingDevConnConnectBtn.getLayoutParams());
        parameter_layoutParams.width         = mDispW;
        parameter_layoutParams.height        = (mDispH*30)/UI_DISP_H;
        parameter_layoutParams.topMargin     = (mDispH*540)/UI_DISP_H;
        mSystemSettingDevConnConnectBtn.setLayoutParams(parameter_layoutParams);
        parameter_layoutParams = new RelativeLayout.LayoutParams(mSystemSettingDevConnDisconnectBtn.getLayoutParams());
        parameter_layoutParams.width         = mDispW;
        parameter_layoutParams.height        = (mDispH*30)/UI_DISP_H;
        parameter_layoutParams.topMargin     = (mDispH*617)/UI_DISP_H;
        mSystemSettingDevConnDisconnectBtn.setLayoutParams(parameter_layoutParams);
        // No width is set here, so the forget label keeps the width copied from its existing
        // layout params.
        parameter_layoutParams = new RelativeLayout.LayoutParams(mSystemSettingDevConnForgetBtn.getLayoutParams());
        parameter_layoutParams.height        = (mDispH*30)/UI_DISP_H;
        parameter_layoutParams.topMargin     = (mDispH*617)/UI_DISP_H;
        mSystemSettingDevConnForgetBtn.setLayoutParams(parameter_layoutParams);
    }

    // Builds the language list once, marking the currently configured language as selected
    private void languageItemInit() {
        // The list is built only on the first call. Later selections change the existing objects'
        // flags in place instead of rebuilding the list.
        if( mListLanguage == null ) {
            mListLanguage = new ArrayList<>();
            int selectedIdx = 0;
            for( int i = 0; i < SYS_LANG_TAB.length; i++ ) {
                if( mSystemLang.equals(SYS_LANG_TAB[i]) ) {
                    selectedIdx = i;
                    break;
                }
            }
            for( int i = 0; i < SYS_LANG_TAB.length; i++ ) {
                mListLanguage.add(new LanguageObj(i + 1, SYS_LANG_TAB[i], i == selectedIdx));
            }
        }
    }

    private void languagePage() {
        mNowPage = "languagePage()";
        setContentView(R.layout.languages);
        // mForceSkip stays true while this page is shown. The back button clears it before
        // leaving.
        mForceSkip = true;

        mLanguagesMain    = findViewById(R.id.vi_languagesMain);
        mLanguagesBackBtn = findViewById(R.id.iv_languagesMain_pre_page);
        mLanguagesTitle   = findViewById(R.id.tv_languagesMain_title);
        mListLangItem     = findViewById(R.id.listLangItem);
        // The divider is a 1 px line in a fixed colour between language rows.
        mListLangItem.setDivider(new ColorDrawable(Color.rgb(51, 60, 75)));
        mListLangItem.setDividerHeight(1);

        languageItemInit();
        // The adapter holds the same list instance that the click handler mutates. That is why
        // invalidateViews is enough to show a new selection.
        mLanguageListBaseAdapter = new LanguageListBaseAdapter(mListLanguage, mDispW, mDispH);
        mListLangItem.setAdapter(mLanguageListBaseAdapter);
        mListLangItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("Grad Debug", "languagePage onItemClick() -> " + position);
                // Exactly one entry ends up selected: the clicked one is set and every other entry
                // is cleared.
                for( int i = 0; i < mListLanguage.size(); i++ ) {
                    LanguageObj obj = mListLanguage.get(i);
                    if( i == position ) {
                        obj.select(true);
                    } else {
                        obj.select(false);
                    }
                }
                // The row objects were changed in place, so the visible rows are redrawn to show
                // the new selection.
                mListLangItem.invalidateViews();
                // position indexes SYS_LANG_TAB directly. This relies on the list having one entry
                // per table element in table order, as languageItemInit builds it.
                mSystemLang = SYS_LANG_TAB[position];
                // The choice is stored with saveCfg before setLocale is called.
                saveCfg();
                setLocale();
            }
        });
        languagePageAutoLayout();

        mLanguagesBackBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                mForceSkip = false;
                systemSettingPage();
            }
        });
    }

    /**
     * Uses the same 360 x 680 scaling as the other pages. The back button and title use the same
     * sizes and offsets as on the device page, so page headers line up.
     */
    private void languagePageAutoLayout() {
        RelativeLayout.LayoutParams parameter_layoutParams = new RelativeLayout.LayoutParams(mLanguagesMain.getLayoutParams());
        parameter_layoutParams.width         = mDispW;
        parameter_layoutParams.height        = mDispH;
        mLanguagesMain.setLayoutParams(parameter_layoutParams);
        parameter_layoutParams = new RelativeLayout.LayoutParams(mLanguagesBackBtn.getLayoutParams());
        parameter_layoutParams.width         = (mDispW*18)/UI_DISP_W;
        parameter_layoutParams.height        = (mDispH*18)/UI_DISP_H;
        parameter_layoutParams.leftMargin    = (mDispW*20)/UI_DISP_W;
        parameter_layoutParams.topMargin     = (mDispH*22)/UI_DISP_H;
        mLanguagesBackBtn.setLayoutParams(parameter_layoutParams);
        parameter_layoutParams = new RelativeLayout.LayoutParams(mLanguagesTitle.getLayoutParams());
        parameter_layoutParams.width         = mDispW;
        parameter_layoutParams.height        = (mDispH*30)/UI_DISP_H;
        parameter_layoutParams.leftMargin    = (mDispW*50)/UI_DISP_W;
        parameter_layoutParams.topMargin     = (mDispH*16)/UI_DISP_H;
        mLanguagesTitle.setLayoutParams(parameter_layoutParams);
        parameter_layoutParams = new RelativeLayout.LayoutParams(mListLangItem.getLayoutParams());
        parameter_layoutParams.width         = (mDispW*360)/UI_DISP_W;
        parameter_layoutParams.height        = (mDispH*680)/UI_DISP_H;
        parameter_layoutParams.leftMargin    = 0;
        // The list starts 60 design units down, below the header row.
        parameter_layoutParams.topMargin     = (mDispH*60)/UI_DISP_H;
        mListLangItem.setLayoutParams(parameter_layoutParams);
    }

    private void aboutPage() {
        mNowPage = "aboutPage()";
        setContentView(R.layout.about);

        // These lookups must follow setContentView. Before it, findViewById finds nothing in the
        // new layout.
        mAboutMain  = findViewById(R.id.iv_aboutMain);
        mAboutBackBtn  = findViewById(R.id.iv_aboutMain_pre_page);
        mAboutItem1 = findViewById(R.id.iv_about_item1);
        mAboutItem2 = findViewById(R.id.iv_about_item2);
        mAboutItem3 = findViewById(R.id.iv_about_item3);

        mTvAboutMainTitle  = findViewById(R.id.tv_aboutMain_title);
        mTvAboutItem1Title = findViewById(R.id.tv_about_item1_title);
        mTvAboutItem2Title = findViewById(R.id.tv_about_item2_title);
        mTvAboutItem3Title = findViewById(R.id.tv_about_item3_title);
        mTvAboutItem1 = findViewById(R.id.tv_about_item1);
        mTvAboutItem2 = findViewById(R.id.tv_about_item2);
        mTvAboutItem3 = findViewById(R.id.tv_about_item3);
        mTvAboutItem4 = findViewById(R.id.tv_about_item4_title);

        mTvAboutItem1.setText(APP_VER);
        mTvAboutItem2.setText(APP_RELEASE_DATE);
        mTvAboutItem3.setText(getAndroidVersion());

        aboutPageAutoLayout();

        mAboutBackBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                systemSettingPage();
            }
        });
    }

    /**
     * The About rows are stacked. Each row's top is the previous row's top plus its height, and
     * labels are offset inside their row. With mDispH = 680: row 1 is at 55 (height 40), row 2 at
     * 95, row 3 at 135 (height 60), and the last label at 135 + 60 + 15 = 210.
     */
    private void aboutPageAutoLayout() {
        RelativeLayout.LayoutParams parameter_layoutParams = new RelativeLayout.LayoutParams(mAboutMain.getLayoutParams());
        parameter_layoutParams.width         = mDispW;
        parameter_layoutParams.height        = mDispH;
        mAboutMain.setLayoutParams(parameter_layoutParams);
        parameter_layoutParams = new RelativeLayout.LayoutParams(mAboutBackBtn.getLayoutParams());
        parameter_layoutParams.width         = (mDispW*18)/UI_DISP_W;
        parameter_layoutParams.height        = (mDispH*18)/UI_DISP_H;
        parameter_layoutParams.leftMargin    = (mDispW*20)/UI_DISP_W;
        parameter_layoutParams.topMargin     = (mDispH*22)/UI_DISP_H;
        mAboutBackBtn.setLayoutParams(parameter_layoutParams);
        parameter_layoutParams = new RelativeLayout.LayoutParams(mTvAboutMainTitle.getLayoutParams());
        parameter_layoutParams.width         = mDispW;
        parameter_layoutParams.height        = (mDispH*30)/UI_DISP_H;
        parameter_layoutParams.leftMargin    = (mDispW*50)/UI_DISP_W;
        parameter_layoutParams.topMargin     = (mDispH*16)/UI_DISP_H;
        mTvAboutMainTitle.setLayoutParams(parameter_layoutParams);

        RelativeLayout.LayoutParams parameter_layoutParams2 = null;
        parameter_layoutParams = new RelativeLayout.LayoutParams(mAboutItem1.getLayoutParams());
        parameter_layoutParams.width         = (mDispW*360)/UI_DISP_W;
        parameter_layoutParams.height        = (mDispH*40)/UI_DISP_H;
        parameter_layoutParams.leftMargin    = 0;
        parameter_layoutParams.topMargin     = (mDispH*55)/UI_DISP_H;
        mAboutItem1.setLayoutParams(parameter_layoutParams);
        // The row background's params are kept so the next row and this row's labels can be placed
        // relative to it.
        parameter_layoutParams2 = parameter_layoutParams;
        parameter_layoutParams = new RelativeLayout.LayoutParams(mTvAboutItem1Title.getLayoutParams());
        parameter_layoutParams.width         = (mDispW*200)/UI_DISP_W;
        parameter_layoutParams.height        = (mDispH*30)/UI_DISP_H;
        parameter_layoutParams.leftMargin    = (mDispW*20)/UI_DISP_W;
        // Title and value share one offset, so they sit on the same line inside the row.
        parameter_layoutParams.topMargin     = parameter_layoutParams2.topMargin+((mDispH*10)/UI_DISP_H);
        mTvAboutItem1Title.setLayoutParams(parameter_layoutParams);
        parameter_layoutParams = new RelativeLayout.LayoutParams(mTvAboutItem1.getLayoutParams());
        parameter_layoutParams.width         = (mDispW*330)/UI_DISP_W;
        parameter_layoutParams.height        = (mDispH*30)/UI_DISP_H;
        parameter_layoutParams.topMargin     = parameter_layoutParams2.topMargin+((mDispH*10)/UI_DISP_H);
        mTvAboutItem1.setLayoutParams(parameter_layoutParams);

        parameter_layoutParams = new RelativeLayout.LayoutParams(mAboutItem2.getLayoutParams());
        parameter_layoutParams.width         = (mDispW*360)/UI_DISP_W;
        parameter_layoutParams.height        = (mDispH*40)/UI_DISP_H;
        parameter_layoutParams.leftMargin    = 0;
        // This stacks directly under row 1 with no gap.
        parameter_layoutParams.topMargin     = parameter_layoutParams2.topMargin+parameter_layoutParams2.height;
        mAboutItem2.setLayoutParams(parameter_layoutParams);
        parameter_layoutParams2 = parameter_layoutParams;
        parameter_layoutParams = new RelativeLayout.LayoutParams(mTvAboutItem2Title.getLayoutParams());
        parameter_layoutParams.width         = (mDispW*200)/UI_DISP_W;
        parameter_layoutParams.height        = (mDispH*30)/UI_DISP_H;
        parameter_layoutParams.leftMargin    = (mDispW*20)/UI_DISP_W;
        parameter_layoutParams.topMargin     = parameter_layoutParams2.topMargin+((mDispH*7)/UI_DISP_H);
        mTvAboutItem2Title.setLayoutParams(parameter_layoutParams);
        parameter_layoutParams = new RelativeLayout.LayoutParams(mTvAboutItem2.getLayoutParams());
        parameter_layoutParams.width         = (mDispW*330)/UI_DISP_W;
        parameter_layoutParams.height        = (mDispH*30)/UI_DISP_H;
        parameter_layoutParams.topMargin     = parameter_layoutParams2.topMargin+((mDispH*7)/UI_DISP_H);
        mTvAboutItem2.setLayoutParams(parameter_layoutParams);

        parameter_layoutParams = new RelativeLayout.LayoutParams(mAboutItem3.getLayoutParams());
        parameter_layoutParams.width         = (mDispW*360)/UI_DISP_W;
        parameter_layoutParams.height        = (mDispH*60)/UI_DISP_H;
        parameter_layoutParams.leftMargin    = 0;
        // This row is taller (60) than the first two (40) to fit its text.
        parameter_layoutParams.topMargin     = parameter_layoutParams2.topMargin+parameter_layoutParams2.height;
        mAboutItem3.setLayoutParams(parameter_layoutParams);
        parameter_layoutParams2 = parameter_layoutParams;
        parameter_layoutParams = new RelativeLayout.LayoutParams(mTvAboutItem3Title.getLayoutParams());
        parameter_layoutParams.width         = (mDispW*200)/UI_DISP_W;
        parameter_layoutParams.height        = (mDispH*30)/UI_DISP_H;
        parameter_layoutParams.leftMargin    = (mDispW*20)/UI_DISP_W;
        parameter_layoutParams.topMargin     = parameter_layoutParams2.topMargin+((mDispH*15)/UI_DISP_H);
        mTvAboutItem3Title.setLayoutParams(parameter_layoutParams);
        parameter_layoutParams = new RelativeLayout.LayoutParams(mTvAboutItem3.getLayoutParams());
        parameter_layoutParams.width         = (mDispW*330)/UI_DISP_W;
        parameter_layoutParams.height        = (mDispH*30)/UI_DISP_H;
        parameter_layoutParams.topMargin     = parameter_layoutParams2.topMargin+((mDispH*15)/UI_DISP_H);
        mTvAboutItem3.setLayoutParams(parameter_layoutParams);

        parameter_layoutParams = new RelativeLayout.LayoutParams(mTvAboutItem4.getLayoutParams());
        parameter_layoutParams.width         = (mDispW*300)/UI_DISP_W;
        parameter_layoutParams.height        = (mDispH*30)/UI_DISP_H;
        parameter_layoutParams.leftMargin    = (mDispW*20)/UI_DISP_W;
        // The last label sits 15 design units below the bottom of row 3 and has no background row
        // of its own.
        parameter_layoutParams.topMargin     = parameter_layoutParams2.topMargin+parameter_layoutParams2.height+(mDispH*15)/UI_DISP_H;
        mTvAboutItem4.setLayoutParams(parameter_layoutParams);
    }

    public String getAndroidVersion() {
        // The regex keeps only the first "digits.digits" run. If there is no dot, nothing matches
        // and the whole string is parsed. Going through Double normalises the number. "8.1.0"
        // gives "8.1", "13" gives "13.0", and "4.10" gives "4.1". A release string that is not
        // numeric throws NumberFormatException.
        return "OS Android "+String.valueOf(Double.parseDouble(Build.VERSION.RELEASE.replaceAll("(\\d+[.]\\d+)(.*)","$1")));
    }

    private void systemSettingDevManageConnBtnType( boolean isConn ) {
        // Disconnect and forget sit at the same position, so only one of them may be visible at a
        // time. INVISIBLE rather than GONE keeps each hidden button's space in the layout.
        if( isConn ) {
            mSystemSettingDeviceManageConnConnectBtn.setVisibility(View.INVISIBLE);
            mSystemSettingDeviceManageConnForgetBtn.setVisibility(View.INVISIBLE);
            mSystemSettingDeviceManageConnDisconnectBtn.setVisibility(View.VISIBLE);
        } else {
            mSystemSettingDeviceManageConnDisconnectBtn.setVisibility(View.INVISIBLE);
            mSystemSettingDeviceManageConnConnectBtn.setVisibility(View.VISIBLE);
            mSystemSettingDeviceManageConnForgetBtn.setVisibility(View.VISIBLE);
        }
    }

    // Returns the MAC address incremented by one, carrying into the higher bytes, in upper case
    private String modifyMac( String mac ) {
        String[] arrOfStr = mac.split(":");
        Log.d("Grad Debug", "$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$ modifyMac = " + mac);
        // The "0x" prefix makes decode read the field as hex. Without it, "10" would be read as
        // decimal ten.
        int mac_0 = Integer.decode("0x"+arrOfStr[0]);
        int mac_1 = Integer.decode("0x"+arrOfStr[1]);
        int mac_2 = Integer.decode("0x"+arrOfStr[2]);
        int mac_3 = Integer.decode("0x"+arrOfStr[3]);
        int mac_4 = Integer.decode("0x"+arrOfStr[4]);
        int mac_5 = Integer.decode("0x"+arrOfStr[5]);
        // Carry is handled by finding the lowest byte that is not 0xff. That byte is incremented
        // and every byte below it is reset to zero. Example: AA:BB:CC:DD:EE:FF becomes
        // AA:BB:CC:DD:EF:00.
        if( mac_1 == 0xff && mac_2 == 0xff && mac_3 == 0xff && mac_4 == 0xff && mac_5 == 0xff ) {
            mac_0 +=1;
            mac_1  = 0;
            mac_2  = 0;
            mac_3  = 0;
            mac_4  = 0;
            mac_5  = 0;
        } else if( mac_2 == 0xff && mac_3 == 0xff && mac_4 == 0xff && mac_5 == 0xff ) {
            mac_1 +=1;
            mac_2  = 0;
            mac_3  = 0;
            mac_4  = 0;
            mac_5  = 0;
        } else if( mac_3 == 0xff && mac_4 == 0xff && mac_5 == 0xff ) {
            mac_2 +=1;
            mac_3  = 0;
            mac_4  = 0;
            mac_5  = 0;
        } else if( mac_4 == 0xff && mac_5 == 0xff ) {
            mac_3 +=1;
            mac_4  = 0;
            mac_5  = 0;
        } else if( mac_5 == 0xff ) {
            mac_4 +=1;
            mac_5  = 0;
        } else {
            mac_5 +=1;
        }
        // toHexString gives no leading zero, so a single digit is padded to keep two digits per
        // byte. For example, 10 becomes "0a" instead of "a".
        if( Integer.toHexString(mac_0).length() == 1 ) {
            arrOfStr[0] = "0"+Integer.toHexString(mac_0);
        } else {
            arrOfStr[0] = Integer.toHexString(mac_0);
        }
        if( Integer.toHexString(mac_1).length() == 1 ) {
            arrOfStr[1] = "0"+Integer.toHexString(mac_1);
        } else {
            arrOfStr[1] = Integer.toHexString(mac_1);
        }
        if( Integer.toHexString(mac_2).length() == 1 ) {
            arrOfStr[2] = "0"+Integer.toHexString(mac_2);
        } else {
            arrOfStr[2] = Integer.toHexString(mac_2);
        }
        if( Integer.toHexString(mac_3).length() == 1 ) {
            arrOfStr[3] = "0"+Integer.toHexString(mac_3);
        } else {
            arrOfStr[3] = Integer.toHexString(mac_3);
        }
        if( Integer.toHexString(mac_4).length() == 1 ) {
            arrOfStr[4] = "0"+Integer.toHexString(mac_4);
        } else {
            arrOfStr[4] = Integer.toHexString(mac_4);
        }
        if( Integer.toHexString(mac_5).length() == 1 ) {
            arrOfStr[5] = "0"+Integer.toHexString(mac_5);
        } else {
            arrOfStr[5] = Integer.toHexString(mac_5);
        }
        // toHexString yields lower-case letters, so the whole result is upper-cased. The input's
        // case therefore does not carry over.
        return (arrOfStr[0]+":"+arrOfStr[1]+":"+arrOfStr[2]+":"+arrOfStr[3]+":"+arrOfStr[4]+":"+arrOfStr[5]).toUpperCase();
    }


    // Fw Update ////////////////////////////////////////////////////////////////////////

    private void fwUpdateRingUpdate()
    {
        // postInvalidate lets this be called from any thread, not only the UI thread.
        mFwUpdateSmallRingSf.setBigRing(mFwUpdateBigRingStart, mFwUpdateBigRingEnd);
        mFwUpdateSmallRingSf.setSmallRing(mFwUpdateSmallRingStart, mFwUpdateSmallRingEnd);
        mFwUpdateSmallRingSf.postInvalidate();
    }
    /**
     * Every flag the polling thread reads is reset here before the thread starts, so a previous
     * update cannot leak state into this one.
     */
    private void fwUpdatePage()
    {
        mNowPage = "fwUpdatePage()";
        Log.d("Grad Debug", "@@@@@@@@@@@@ >>>>>>>>>>>>>>>>>>>>> fwUpdatePage()");

        mRadarFwDataOfs = 0;
        mFwUpdateRing = 0;
        mFwUpdateProgress = 0;
        mPreFwUpdateProgress = 0;
        mFwUpdateFailTimeout = 0;
        mSendErrCnt = 0;
        mRadarFwDataIdx = 0;
        mFwUpdateComplete = false;
        mDfuStop = false;
        mFwUpdateDo = true;
        mRadarFwDataNoExit = true;
        mFwUpdateFailedTrack = false;
        mRadarFwUpdateAutoConnect = false;
        mDfuWaitDevReboot = false;
        mDfuRadarWaitBoot = false;
        mDfuRadarDownloadReady = false;
        mFwUpdateConnectForceSkip = false;
        mFwUpdateConnectTrigger = false;
        mOtaScanNeedEnd = false;
        mDfuRadarWaitBootAfterTickEnable = false;
        mOtaUpdateOnlyRadarAutoConnect = false;
        mOtaUpdateOnlyRadarAutoConnectTick = 0;

        setContentView(R.layout.fw_update);
        mFwUpdateMain = findViewById(R.id.iv_fw_update);
        mFwUpdateCancelBtn = findViewById(R.id.iv_fw_update_cancel);
        mFwUpdateBigRing = findViewById(R.id.iv_fw_upate_big_ring);
        mFwUpdateSmallRing = findViewById(R.id.iv_fw_upate_small_ring);
        mFwUpdateSmallRingSf = findViewById(R.id.sf_fw_upate_small_ring);
        mFwUpdateSmallRingSf.setInit(mDispW, mDispH);
        ViewGroup.LayoutParams RingPara = mFwUpdateSmallRingSf.getLayoutParams();
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RingPara);
        // Sizes are scaled from the display with multiplication before the integer division. A
        // 1080×1360 display gives width 540, left margin 270 (centred), height 340 and top margin
        // 420.
        param.width = ((mDispW * 180) / UI_DISP_W);
        param.height = ((mDispH * 170) / UI_DISP_H);
        param.leftMargin = (mDispW - param.width) / 2;
        param.topMargin = ((mDispH * 210) / UI_DISP_H);
        mFwUpdateSmallRingSf.setLayoutParams(param);

        mFwUpdateBtn1 = findViewById(R.id.iv_fw_update_btn1);
        mFwUpdateBtn2 = findViewById(R.id.iv_fw_update_btn2);

        mFwUpdateBigRing.setImageDrawable(
                MainActivity.this.getResources().getDrawable(R.drawable.big_ring_00));
        mFwUpdateBigRing.setVisibility(View.INVISIBLE);
        mFwUpdateSmallRing.setVisibility(View.INVISIBLE);

        // Arcs are zeroed and drawn once, so the ring starts empty before the first tick.
        mFwUpdateBigRingStart = 0;
        mFwUpdateBigRingEnd = 0;
        mFwUpdateSmallRingStart = 0;
        mFwUpdateSmallRingEnd = 0;
        fwUpdateRingUpdate();

        mFwUpdateTitle = findViewById(R.id.tv_fw_update_title);
        mFwUpdateTitle2 = findViewById(R.id.tv_fw_update_title2);
        mFwUpdateProgress1 = findViewById(R.id.tv_fw_update_progress);
        mFwUpdateProgress2 = findViewById(R.id.tv_fw_update_progress2);
        mFwUpdateCancel = findViewById(R.id.tv_fw_update_cancel);
        mTvFwUpdateBtn1 = findViewById(R.id.tv_fw_update_btn1);
        mTvFwUpdateBtn2 = findViewById(R.id.tv_fw_update_btn2);
        mFwUpdateVersion = findViewById(R.id.tv_fw_update_version);
        mFwUpdateProgress1.setText(String.valueOf(mFwUpdateProgress)+"%");

        // mDfuObject must already be set before this page is shown.
        mFwUpdateVersion.setText(mDfuObject.getDfuPreVersion());

        fwUpdatePageAutoLayout();
        updateRingBarSet(mFwUpdateRing, mFwUpdateProgress);

        // Polls the update state, drives the progress ring and sends the radar firmware in chunks.
        Thread updateRing = new Thread( new Runnable(){

            @Override
            public void run()
            {
                // The buffer is sized once when the thread starts, so mRadarFwSendNum must not
                // grow after that or chunks would overflow it.
                byte[] dat = new byte[mRadarFwSendNum];

                try
                {
                    while (true)
                    {
                        // Each tick waits 4000 ms while the device reboots, and 20 ms otherwise.
                        // During the reboot wait progress gains 1 per tick, so going from 60% to
                        // 100% takes 40 ticks, about 160 s.
                        if(mDfuWaitDevReboot)
                        {
                            mDfuWaitTime = 4000;
                        }
                        else
                        {
                            mDfuWaitTime = 20;
                        }
                        Thread.sleep(mDfuWaitTime);
                        runOnUiThread( new Runnable() {
                            @Override
                            public void run()
                            {
                                if(mDfuWaitDevReboot)
                                {
                                    // Progress is capped at 100 during the reboot wait.
                                    mFwUpdateProgress++;
                                    if(mFwUpdateProgress >= 100)
                                    {
                                        mFwUpdateProgress = 100;
                                    }
                                }

                                // Mark: 1.Fw Bar Ring Control (Start)
                                if(mFwUpdateProgress >= 100)
                                {
                                    // At 100% the big ring is drawn full regardless of its earlier
                                    // end value.
                                    mFwUpdateBigRingEnd = 100;
                                    mFwUpdateSmallRingSf.setBigRing(mFwUpdateBigRingStart, mFwUpdateBigRingEnd);
                                }
                                if(mDfuWaitDevReboot)
                                {
                                    Log.d("Grad Debug", "mFwUpdateProgress = " + String.valueOf(mFwUpdateProgress));

                                    // mRadarFwUpdateAutoConnect is set once progress reaches 100,
                                    // so the disconnect and 10 s wait happen at most once per
                                    // page. It is set even when no radar update ran.
                                    if(!mRadarFwUpdateAutoConnect)
                                    {
                                        if(mFwUpdateProgress >= 100)
                                        {
                                            Log.d("Grad Debug", "@@@@@@@@@@@ 1.mRadarFwUpdateAutoConnect = "+String.valueOf(mFwUpdateProgress)+",Dev = "+mNowDevice.getAddress());
                                            if(!mRadarFwUpdateAutoConnect)
                                            {
                                                if(mRadarFwUpdate)
                                                {
                                                    mBleService.disconnect();
                                                    try
                                                    {
                                                        Thread.sleep(10000);
                                                    } catch (InterruptedException e)
                                                    {
                                                        e.printStackTrace();
                                                    }
                                                    Log.d("Grad Debug", "@@@@@@@@@@@ 2.mRadarFwUpdateAutoConnect = "+String.valueOf(mFwUpdateProgress)+",Dev = "+mNowDevice.getAddress());
                                                }
                                                mRadarFwUpdateAutoConnect = true;
                                            }
                                        }
                                    }
                                } // end if(mDfuWaitDevReboot)
                                else
                                {
                                    // Only update types 1 and 3 take progress from DfuObject.
                                    // Otherwise progress comes from the radar chunk count set
                                    // below, or from the reboot tick above.
                                    if((mUpdateType == OTA_UPDATE_OS) || (mUpdateType == OTA_UPDATE_ALL))
                                    {
                                        if( !mDfuWaitDevReboot )
                                        {
                                            if(mDfuUpdateEnable)
                                            {
                                                mFwUpdateProgress = mDfuObject.getUpdatemPercent();
                                            }
                                        }
                                    }
                                }

                                updateRingBarSet(mFwUpdateRing, mFwUpdateProgress);

                                // When DfuObject reports completion, this enters the reboot wait
                                // once. mDfuRadarWaitBoot keeps a later tick from restarting the
                                // wait.
                                if(!mDfuWaitDevReboot && mDfuObject.getIsComplete())
                                {
                                    if(!mDfuRadarWaitBoot)
                                    {
                                        mDfuRadarWaitBoot = true;
                                        mDfuWaitDevReboot = true;
                                        mDfuRadarWaitBootAfter = true;
                                        mDfuRadarWaitBootAfterTickEnable = true;
                                        mDeviceAttributeTick = 0;
                                        Log.d("Grad Debug", "@@@@@@  Dfu OS wait booting.");
                                    }
                                }
                                else
                                {
                                    // The percentage text is refreshed only while no completion is
                                    // being switched into; on the switching tick the ring updates
                                    // but the text keeps its old value.
                                    mFwUpdateProgress1.setText(String.valueOf(mFwUpdateProgress)+"%");
                                    if( (mUpdateType == OTA_UPDATE_OS) || (mUpdateType == OTA_UPDATE_ALL))
                                    {
                                    }
                                }

                                // Mark: 1.Fw Bar Ring Control (End)

                                if(mRadarFwUpdate)
                                {
                                    if(mDfuObject.getDfuRadarDownloadIsComplete())
                                    {
                                        // The length and checksum header goes out only once,
                                        // before any chunk. Setting RadarUpdateDo first keeps
                                        // later ticks from reading the file and sending the header
                                        // again.
                                        if(!mDfuObject.getRadarUpdateDo())
                                        {
                                            mDfuObject.setRadarUpdateDo(true);

                                            readDfuRadarFile();
                                            String info = "Radar Upgrade: File Length is ";
                                            info = info + String.valueOf(mRadarFwDataLen) + ",CheckSum is "+String.valueOf(mRadarFwDataChecksum);
                                            Log.d("Grad Debug", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>.. mRadarFwUpdate:"+info);
                                            mBleService.radarDataWriteInfo(mRadarFwDataLen, mRadarFwDataChecksum);
                                            mFwUpdateConnectTrigger = true;
                                            try
                                            {
                                                Thread.sleep(500);
                                            } catch (InterruptedException e)
                                            {
                                                e.printStackTrace();
                                            }

                                            // T1 and T2 bracket the radar transfer and are logged
                                            // together with the send error count.
                                            SimpleDateFormat mdformat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
                                            mT1 = mdformat.format(new Date());
                                        }
                                    }

                                    if(mDfuObject.getRadarUpdateDo())
                                    {
                                        // Chunk size is the smaller of mRadarFwSendNum and the
                                        // bytes left. With 18 per chunk and a length of 100, five
                                        // chunks of 18 (90 bytes) are followed by one of 10, with
                                        // indexes 0 to 5.
                                        if((mRadarFwDataLen - mRadarFwDataOfs) > mRadarFwSendNum)
                                        {
                                            mSendSize = mRadarFwSendNum;
                                        }
                                        else
                                        {
                                            mSendSize = mRadarFwDataLen - mRadarFwDataOfs;
                                        }

                                        getRadarFwData(mRadarFwDataOfs, mSendSize, dat);
                                        int timeout = 0;
                                        while(mRadarFwDataNoExit)
                                        {
                                            if(mDfuStop)
                                            {
                                                break;
                                            }
                                            mBleService.radarDataWrite(mRadarFwDataIdx, dat, mSendSize);
                                            boolean sendSuccess = false;
                                            timeout = 0;
                                            // Polls the write status up to 50 times with 1 ms
                                            // sleeps, about 50 ms per attempt. On timeout it
                                            // counts an error and clears mRadarFwDataNoExit, which
                                            // also ends the outer retry loop.
                                            while(true)
                                            {
                                                if(mDfuStop)
                                                {
                                                    break;
                                                }
                                                if(mBleService.getWriteCharacteristicStatus())
                                                {
                                                    Log.d("Grad Debug", "Radar["+String.valueOf(mRadarFwDataIdx)+"] = Success , timeout = "+timeout);
                                                    timeout = 0;
                                                    sendSuccess = true;
                                                    break;
                                                }
                                                else
                                                {
                                                    timeout++;
                                                    if(timeout < 50)
                                                    {
                                                        try
                                                        {
                                                            Thread.sleep(1);
                                                        } catch (InterruptedException e)
                                                        {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                    else
                                                    {
                                                        Log.d("Grad Debug", "["+mRadarFwDataIdx+"] Send Failed,Again.");

                                                        mSendErrCnt++;

                                                        try
                                                        {
                                                            Thread.sleep(1);
                                                        } catch (InterruptedException e)
                                                        {
                                                            e.printStackTrace();
                                                        }
                                                        mRadarFwDataNoExit = false;
                                                        timeout = 0;
                                                        break;
                                                    }

                                                } // end else

                                            } // End While(timeout)
                                            if(sendSuccess)
                                            {
                                                sendSuccess = false;
                                                break; // Send Success OK~
                                            }
                                        } // End While(NoExit)

                                        // The offset advances only after a confirmed write. On a
                                        // timeout the flag is reset below and the offset stays, so
                                        // the next tick resends the same chunk with the same
                                        // index.
                                        if(mRadarFwDataNoExit)
                                        {
                                            // Send Success , Data Offset + SendSize
                                            mRadarFwDataOfs = mRadarFwDataOfs + mSendSize;
                                            // After the last chunk, RadarUpdateDo is cleared so no
                                            // further chunks are sent. The 5 s wait comes before
                                            // mRadarFwUpdate is cleared and the end time is
                                            // logged.
                                            if(mRadarFwDataOfs >= mRadarFwDataLen)
                                            {
                                                mDfuObject.setRadarUpdateDo(false);
                                                Log.d("Grad Debug", "@@@@@@@@@@@@@@@@@@@ ## Dfu Radar update is complete.");

                                                try
                                                {
                                                    Thread.sleep(5000);
                                                } catch (InterruptedException e)
                                                {
                                                    e.printStackTrace();
                                                }

                                                mRadarFwUpdate = false;
                                                SimpleDateFormat mdformat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
                                                mT2 = mdformat.format(new Date());
                                                Log.d("Grad Debug", "T1 = " + mT1 + ",T2 = "+mT2+",Send Err = "+String.valueOf(mSendErrCnt));
                                            }

                                            Log.d("Grad Debug", "Radar["+String.valueOf(mRadarFwDataIdx)+"] = "+String.valueOf(mRadarFwDataOfs)+"/"+String.valueOf(mRadarFwDataLen));
                                            mRadarFwDataIdx++;

                                            mFwUpdateProgress = dfuRadarUpdatemPercent(mRadarFwDataOfs, mRadarFwDataLen);
                                        }
                                        else
                                        {
                                            mRadarFwDataNoExit = true;
                                        }
                                    }
                                }

                            }
                        });

                        // The stop flag is checked after the tick has been posted, so one more UI
                        // pass can run after a stop.
                        if(mDfuStop)
                        {
                            break;
                        }

                        // For type 3, a finished radar download starts the OS update if it is not
                        // running yet. For other types it sends the radar-do command with both
                        // versions once, then waits for the reboot.
                        if(mDfuRadarDownloadReady)
                        {
                            if(mUpdateType == OTA_UPDATE_ALL)
                            {
                                mDfuRadarDownloadReady = false;
                                if(!mDfuUpdateEnable)
                                {
                                    dfuOsDo();
                                }
                            }
                            else
                            {
                                if(!mDfuRadarWaitBoot)
                                {
                                    mDfuRadarWaitBoot = true;
                                    int dfuOsVer = mDfuObject.getDfuOsVersion();
                                    int dfuRadarVer = mDfuObject.getDfuRadarVersion();

                                    mBleService.sendDfuRadarDoCommand(dfuOsVer, dfuRadarVer);
                                    Log.d("Grad Debug", "******* Dfu Radar wait booting.");
                                    mDfuWaitDevReboot = true;
                                }
                            }
                        }

                        // A successful version check forces 100% and clears mFwUpdateDo, so the
                        // loop exits after this tick.
                        if(mDfuCheckVersionSuccess)
                        {
                            mFwUpdateProgress = 100;
                            updateRingBarSet(mFwUpdateRing, mFwUpdateProgress);
                            mDfuCheckVersionSuccess = false;
                            mFwUpdateComplete = true;
                            mFwUpdateDo = false;
                        }

                        // The loop runs while mFwUpdateDo is set. On exit, a pending stop is
                        // cleared before returning to the device home page.
                        if(mFwUpdateDo)
                        {
                            continue;
                        }
                        else
                        {
                            if(mDfuStop)
                            {
                                mDfuStop = false;
                                deviceHomePage();
                            }
                            break;
                        }



                    } // End Infinite While Loop
                }
                catch (InterruptedException e1)
                {
                    e1.printStackTrace();
                }
            }

        });

        mFwUpdateBtn1.setVisibility(View.INVISIBLE);
        mFwUpdateBtn2.setVisibility(View.INVISIBLE);
        mTvFwUpdateBtn1.setVisibility(View.INVISIBLE);
        mTvFwUpdateBtn2.setVisibility(View.INVISIBLE);

        // Type 3 downloads the radar image first and the OS update follows. Otherwise type 1 runs
        // the OS update and any other value the radar update.
        mUpdateType = dfuModeCheck();
        if( mUpdateType == OTA_UPDATE_ALL)
        {
            Log.d("Grad Debug", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> TestA1");
            updateRing.start();// Magellan-X : Need Download DFU Radar.
            dfuRadarDo();
        }
        else
        {
            Log.d("Grad Debug", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> TestA2");

                mFwUpdateBtn1.setVisibility(View.INVISIBLE);
                mFwUpdateBtn2.setVisibility(View.INVISIBLE);
                mTvFwUpdateBtn1.setVisibility(View.INVISIBLE);
                mTvFwUpdateBtn2.setVisibility(View.INVISIBLE);
                updateRing.start();
                if(dfuModeCheck() == OTA_UPDATE_OS)
                {
                    dfuOsDo();
                }
                else
                {
                    dfuRadarDo();
                }
        }

        mFwUpdateBtn1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                mFwUpdateBtn1.setVisibility(View.INVISIBLE);
                mFwUpdateBtn2.setVisibility(View.INVISIBLE);
                mTvFwUpdateBtn1.setVisibility(View.INVISIBLE);
                mTvFwUpdateBtn2.setVisibility(View.INVISIBLE);

                // Thread.start succeeds only once per Thread object, and updateRing is already
                // started above in both branches.
                updateRing.start();
                dfuOsDo();
            }

        });

        mFwUpdateBtn2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                mFwUpdateBtn1.setVisibility(View.INVISIBLE);
                mFwUpdateBtn2.setVisibility(View.INVISIBLE);
                mTvFwUpdateBtn1.setVisibility(View.INVISIBLE);
                mTvFwUpdateBtn2.setVisibility(View.INVISIBLE);

                // Thread.start succeeds only once per Thread object, and updateRing is already
                // started above in both branches.
                updateRing.start();
                dfuRadarDo();
            }

        });

        mFwUpdateCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                welcomeUi();
            }
        });
    }



    /**
     * Each size and margin is scaled from a 360 x 680 design grid to mDispW x mDispH. mDispW,
     * mDispH and the views must already be set, or every size comes out 0. For example, DispW 1080
     * makes the big ring 1080*190/360 = 570 wide.
     */
    private void fwUpdatePageAutoLayout()
    {
        int DispW = mDispW;
        int DispH = mDispH;
        // Multiplying before dividing keeps the integer precision. Margins that are not set below
        // stay 0, so views without a leftMargin start at the left edge.
        RelativeLayout.LayoutParams mFwUpdateMainLayoutParams = new RelativeLayout.LayoutParams(mFwUpdateMain.getLayoutParams());
        mFwUpdateMainLayoutParams.width = DispW ;
        mFwUpdateMainLayoutParams.height = DispH ;
        mFwUpdateMain.setLayoutParams(mFwUpdateMainLayoutParams);

        RelativeLayout.LayoutParams mFwUpdateTitleLayoutParams = new RelativeLayout.LayoutParams(mFwUpdateTitle.getLayoutParams());
        mFwUpdateTitleLayoutParams.width = DispW * 360/UI_DISP_W;
        mFwUpdateTitleLayoutParams.height = DispH * 30/UI_DISP_H;
        mFwUpdateTitleLayoutParams.topMargin = DispH * 70/UI_DISP_H;
        mFwUpdateTitle.setLayoutParams(mFwUpdateTitleLayoutParams);

        RelativeLayout.LayoutParams mFwUpdateTitle2LayoutParams = new RelativeLayout.LayoutParams(mFwUpdateTitle2.getLayoutParams());
        mFwUpdateTitle2LayoutParams.width = DispW * 314/UI_DISP_W;
        mFwUpdateTitle2LayoutParams.height = DispH * 60/UI_DISP_H;
        // This centres the view. For example, DispW 1080 gives a width of 942 and a leftMargin of
        // (1080-942)/2 = 69.
        mFwUpdateTitle2LayoutParams.leftMargin = (DispW - mFwUpdateTitle2LayoutParams.width)/2;
        mFwUpdateTitle2LayoutParams.topMargin = DispH * 530/UI_DISP_H;
        mFwUpdateTitle2.setLayoutParams(mFwUpdateTitle2LayoutParams);


        RelativeLayout.LayoutParams mFwUpdateBigRingLayoutParams = new RelativeLayout.LayoutParams(mFwUpdateBigRing.getLayoutParams());
        mFwUpdateBigRingLayoutParams.width = DispW * 190/UI_DISP_W;
        mFwUpdateBigRingLayoutParams.height = DispH * 190/UI_DISP_H;
        mFwUpdateBigRingLayoutParams.leftMargin = DispW * 90/UI_DISP_W;
        mFwUpdateBigRingLayoutParams.topMargin = DispH * 200/UI_DISP_H;
        mFwUpdateBigRing.setLayoutParams(mFwUpdateBigRingLayoutParams);

        RelativeLayout.LayoutParams mFwUpdateSmallRingLayoutParams = new RelativeLayout.LayoutParams(mFwUpdateSmallRing.getLayoutParams());
        mFwUpdateSmallRingLayoutParams.width = DispW * 170/UI_DISP_W;
        mFwUpdateSmallRingLayoutParams.height = DispH * 170/UI_DISP_H;
        mFwUpdateSmallRingLayoutParams.leftMargin = DispW * 100/UI_DISP_W;
        mFwUpdateSmallRingLayoutParams.topMargin = DispH * 210/UI_DISP_H;
        mFwUpdateSmallRing.setLayoutParams(mFwUpdateSmallRingLayoutParams);

        RelativeLayout.LayoutParams mFwUpdateProgress1LayoutParams = new RelativeLayout.LayoutParams(mFwUpdateProgress1.getLayoutParams());
        mFwUpdateProgress1LayoutParams.width = DispW ;
        mFwUpdateProgress1LayoutParams.height = DispH * 60/UI_DISP_H;
        mFwUpdateProgress1LayoutParams.topMargin = DispH * 270/UI_DISP_H;
        mFwUpdateProgress1.setLayoutParams(mFwUpdateProgress1LayoutParams);

        RelativeLayout.LayoutParams mFwUpdateProgress2LayoutParams = new RelativeLayout.LayoutParams(mFwUpdateProgress2.getLayoutParams());
        mFwUpdateProgress2LayoutParams.width = DispW;
        mFwUpdateProgress2LayoutParams.height = DispH * 30/UI_DISP_H;
        mFwUpdateProgress2LayoutParams.topMargin = DispH * 390/UI_DISP_H;
        mFwUpdateProgress2.setLayoutParams(mFwUpdateProgress2LayoutParams);

        RelativeLayout.LayoutParams mFwUpdateVersionLayoutParams = new RelativeLayout.LayoutParams(mFwUpdateVersion.getLayoutParams());
        mFwUpdateVersionLayoutParams.width = DispW * 400/UI_DISP_W;
        mFwUpdateVersionLayoutParams.height = DispH * 30/UI_DISP_H;
        mFwUpdateVersionLayoutParams.leftMargin = DispW * 160/UI_DISP_W;
        mFwUpdateVersionLayoutParams.topMargin = DispH * 100/UI_DISP_H;
        mFwUpdateVersion.setLayoutParams(mFwUpdateVersionLayoutParams);

        RelativeLayout.LayoutParams mFwUpdateCancelBtnLayoutParams = new RelativeLayout.LayoutParams(mFwUpdateCancelBtn.getLayoutParams());
        mFwUpdateCancelBtnLayoutParams.width = DispW * 90/UI_DISP_W;
        mFwUpdateCancelBtnLayoutParams.height = DispH * 30/UI_DISP_H;
        mFwUpdateCancelBtnLayoutParams.leftMargin = DispW * 140/UI_DISP_W;
        mFwUpdateCancelBtnLayoutParams.topMargin = DispH * 610/UI_DISP_H;
        mFwUpdateCancelBtn.setLayoutParams(mFwUpdateCancelBtnLayoutParams);

        RelativeLayout.LayoutParams mFwUpdateCancelLayoutParams = new RelativeLayout.LayoutParams(mFwUpdateCancel.getLayoutParams());
        mFwUpdateCancelLayoutParams.width = DispW * 90/UI_DISP_W;
        mFwUpdateCancelLayoutParams.height = DispH * 30/UI_DISP_H;
        mFwUpdateCancelLayoutParams.leftMargin = DispW * 150/UI_DISP_W;
        mFwUpdateCancelLayoutParams.topMargin = DispH * 610/UI_DISP_H;
        mFwUpdateCancel.setLayoutParams(mFwUpdateCancelLayoutParams);

        RelativeLayout.LayoutParams mFwUpdateBtn1LayoutParams = new RelativeLayout.LayoutParams(mFwUpdateBtn1.getLayoutParams());
        mFwUpdateBtn1LayoutParams.width = DispW * 280/UI_DISP_W;
        mFwUpdateBtn1LayoutParams.height = DispH * 58/UI_DISP_H;
        mFwUpdateBtn1LayoutParams.leftMargin = (DispW - mFwUpdateBtn1LayoutParams.width)/2;
        mFwUpdateBtn1LayoutParams.topMargin = DispH * 246/UI_DISP_H;
        mFwUpdateBtn1.setLayoutParams(mFwUpdateBtn1LayoutParams);

        RelativeLayout.LayoutParams mFwUpdateBtn2LayoutParams = new RelativeLayout.LayoutParams(mFwUpdateBtn2.getLayoutParams());
        mFwUpdateBtn2LayoutParams.width = DispW * 280/UI_DISP_W;
        mFwUpdateBtn2LayoutParams.height = DispH * 58/UI_DISP_H;
        mFwUpdateBtn2LayoutParams.leftMargin = mFwUpdateBtn1LayoutParams.leftMargin;
        // The second button starts 16/680 of the height above the first button's bottom edge, so
        // the two overlap slightly.
        mFwUpdateBtn2LayoutParams.topMargin = mFwUpdateBtn1LayoutParams.topMargin + mFwUpdateBtn1LayoutParams.height - DispH * 16/UI_DISP_H ;
        mFwUpdateBtn2.setLayoutParams(mFwUpdateBtn2LayoutParams);

        RelativeLayout.LayoutParams mTvFwUpdateBtn1LayoutParams = new RelativeLayout.LayoutParams(mTvFwUpdateBtn1.getLayoutParams());
        mTvFwUpdateBtn1LayoutParams.width = DispW * 360/UI_DISP_W;
        mTvFwUpdateBtn1LayoutParams.height = DispH * 30/UI_DISP_H;
        // Each button label sits 12/680 of the height below its button's top and spans the full
        // width, so it depends on the button params computed above.
        mTvFwUpdateBtn1LayoutParams.topMargin = mFwUpdateBtn1LayoutParams.topMargin +  DispH * 12/UI_DISP_H ;
        mTvFwUpdateBtn1.setLayoutParams(mTvFwUpdateBtn1LayoutParams);

        RelativeLayout.LayoutParams mTvFwUpdateBtn2LayoutParams = new RelativeLayout.LayoutParams(mTvFwUpdateBtn2.getLayoutParams());
        mTvFwUpdateBtn2LayoutParams.width = DispW * 360/UI_DISP_W;
        mTvFwUpdateBtn2LayoutParams.height = DispH * 30/UI_DISP_H;
        mTvFwUpdateBtn2LayoutParams.topMargin = mFwUpdateBtn2LayoutParams.topMargin +  DispH * 12/UI_DISP_H ;
        mTvFwUpdateBtn2.setLayoutParams(mTvFwUpdateBtn2LayoutParams);

    }


    //Main -- DFU
    private int dfuModeCheck()
    {
        int data = OTA_UPDATE_NONE;

        // The OS and radar checks can each be called twice here, so they should give the same
        // answer on repeated calls.
        if( mDfuObject.checkOsUpdate() && mDfuObject.checkRadarUpdate() ){
            Log.d("Grad Debug","OTA_UPDATE_ALL");
            data = OTA_UPDATE_ALL;
        }else if( mDfuObject.checkOsUpdate() ){
            Log.d("Grad Debug","OTA_UPDATE_OS");
            data = OTA_UPDATE_OS;
        }else if( mDfuObject.checkRadarUpdate() ){
            Log.d("Grad Debug","OTA_UPDATE_RADAR");
            data = OTA_UPDATE_RADAR;
        }

        return data;
    }

    private void dfuOsDo()
    {
        // The big ring is reset to 0 before the command is sent, so the OS part always starts with
        // an empty ring.
        mDfuUpdateEnable = true;
        int data_os = mDfuObject.getDfuOsVersion();
        int data_radar = mDfuObject.getDfuRadarVersion();

        mFwUpdateBigRingStart = 0;
        mFwUpdateBigRingEnd = 0;
        fwUpdateRingUpdate();
        // Type 3 uses the dual command, and every other type uses the single command. In both
        // cases the OS and radar versions are passed.
        if(mUpdateType == OTA_UPDATE_ALL) {
            mFwUpdateProgress2.setText("2/2");
            mBleService.sendDfuDualCommand(data_os,data_radar);
        }else {
            mFwUpdateProgress2.setText("1/1");
            mBleService.sendDfuCommand(data_os,data_radar);
        }
        Log.d("Grad Debug","Mac0 = "+ mDevDfuMac + "," +
                "Name = "+ mDevDfuName + "," +
                "File = "+ mDevDfuMac.toString());

        //modify new mac
        mDevDfuMac = modifyMac(mDevDfuMac);

        Log.d("Grad Debug","Mac1 = "+ mDevDfuMac + "," +
                "Name = "+ mDevDfuName + "," +
                "File = "+ mDevDfuMac.toString());

    }

    private void dfuRadarDo()
    {
        mRadarFwUpdate = true;
        // The big ring starts at 50 for the radar part, while dfuOsDo resets it to 0.
        mFwUpdateBigRingStart = 50;
        mFwUpdateBigRingEnd = 50;   // Radar Fw Update, modify Big Ring reach 50% at start time.

        // This restores the unmodified address that dfuOsDo replaces through modifyMac, so
        // mDevDfuOrgMac must keep the original address for the whole update.
        mDevDfuMac = mDevDfuOrgMac;
        Log.d("Grad Debug",">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> dfuRadarDo() mDevDfuMac = " + mDevDfuMac + ",mDevDfuName = "+ mDevDfuName);
        fwUpdateRingUpdate();
        mDfuObject.startRadarOta(mDevDfuMac,mDevDfuName);
        if(mUpdateType == OTA_UPDATE_ALL) {
            // In a combined update the radar part runs first and shows "1/2", and dfuOsDo then
            // shows "2/2".
            mFwUpdateProgress2.setText("1/2");
        }else{
            mFwUpdateProgress2.setText("1/1");
        }
        scanLeDevice(false);

    }

    /**
     * Whole percent of totBytes, rounded down. For example, totBytes 2050 and nowBytes 1000 read
     * as 48.
     */
    private int dfuRadarUpdatemPercent(int nowBytes, int totBytes)
    {
        int basePercent = 0;
        int percent = 0;

        percent = (int) ((long) nowBytes * 100 / totBytes);

        // An exact match of nowBytes and totBytes gives 100.
        if(nowBytes == totBytes ){
            percent = 100;
        }else {
            percent = basePercent + percent ;
        }

        return percent;
    }

    // Main Function
    private void getRidingBatteryReminaing()
    {
        int leftHour;
        int batteryStatus;
        String remainingString = "";

        // The battery icon and text are updated only on the riding page while connected.
        if(mNowPage.equals("ridingPage")){

            leftHour = mDevBatteryHours;
            batteryStatus = mDevBatteryLevel;

            if(mBleDevConnected){
                // 0 shows the empty icon, 1 to 30 shows battery_03, 31 to 80 shows battery_02, and
                // above 80 shows battery_01. Negative levels also fall to battery_03.
                if(batteryStatus == 0){
                    mRidingBatteryStatus.setImageResource(R.drawable.battery_00);
                }else if(batteryStatus <= 1){
                    mRidingBatteryStatus.setImageResource(R.drawable.battery_03);
                }else if(batteryStatus <= 30){
                    mRidingBatteryStatus.setImageResource(R.drawable.battery_03);
                }else if(batteryStatus <= 80){
                    mRidingBatteryStatus.setImageResource(R.drawable.battery_02);
                }else{
                    mRidingBatteryStatus.setImageResource(R.drawable.battery_01);
                }

                // Anything under one hour, including 0 and negative values, shows the LessOneHour
                // text instead of a number.
                if(leftHour < 1){
                    mRidingBatteryRemaining.setText(R.string.LessOneHour);
                }else {
                    remainingString = String.valueOf(leftHour);
                    remainingString = getString(R.string.Remaining) + " " + remainingString + getString(R.string.Hours);
                    mRidingBatteryRemaining.setText(remainingString);
                }
            }

        }
    }
    public void fwUpdateConfirmDialog()
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.T_NewFirmware);
        dialog.setMessage(R.string.M_DownloadNewFW);
        dialog.setPositiveButton(R.string.Update,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialoginterface, int i) {
                fwUpdatePage();
                dialoginterface.dismiss();
            }
        });
        dialog.setNeutralButton(R.string.Later,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialoginterface, int i) {
                dialoginterface.dismiss();
            }
        });
        // The dialog cannot be dismissed with back or an outside tap, so the state resets in the
        // button handlers always run before deviceHomePage.
        dialog.setCancelable(false);
        dialog.show();
    }

    public void fwUpdateCompleteDialog()
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.T_Done);
        dialog.setMessage(R.string.M_DownloadSuccessful);
        dialog.setPositiveButton(R.string.Ok,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialoginterface, int i) {
                dialoginterface.dismiss();
                mHasFwUpdated = true;
                mDeviceBleConnectAgain = true;
                mGetDeviceAttributeDo = false;
                mDfuUpdateEnable = false;
                deviceHomePage();
            }
        });
        dialog.setCancelable(false);
        // Only the OK button closes this dialog, so mHasFwUpdated and the other flags are set
        // before the home page is shown.
        dialog.show();
    }

    public void fwUpdateFailedDialog()
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.FailedToUpdate);
        dialog.setMessage(R.string.FailedToUpdate);
        dialog.setPositiveButton(R.string.Ok,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialoginterface, int i) {
                dialoginterface.dismiss();
                mDeviceBleConnectAgain = true;
                mGetDeviceAttributeDo = false;
                mDfuUpdateEnable = false;
                mDfuCheckVersionSuccess = false;
                // This is set true on failure as well, so it marks the end of an attempt rather
                // than its success.
                mFwUpdateComplete = true;
                mFwUpdateDo = false;
                deviceHomePage();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    public void bleDisconnectInfoDialog()
    {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root the inflated layout's own top-level params are dropped, and only the
        // children are re-laid out below.
        View layoutView = inflater.inflate(R.layout.dialog_ble_disconnected_layout, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AlertDialog);
        builder.setView(layoutView);
        builder.setTitle(null);
        builder.setMessage(null);
        final AlertDialog alert = builder.create();
        alert.show();

        // These fields are overwritten on every call, so they always refer to the views of the
        // most recent dialog.
        mDialogBleDisconnectedMain = layoutView.findViewById(R.id.iv_dialog_ble_disconnected_main);
        mTvDialogBleDisconnectedTitle = layoutView.findViewById(R.id.tv_dialog_ble_disconnected_title);
        mTvDialogBleDisconnectedMessage = layoutView.findViewById(R.id.tv_dialog_ble_disconnected_message);
        mTvDialogBleDisconnectedOk = layoutView.findViewById(R.id.tv_dialog_ble_disconnected_ok);

        RelativeLayout.LayoutParams mDialogBleDisconnectedMainLayoutParams = new RelativeLayout.LayoutParams(mDialogBleDisconnectedMain.getLayoutParams());
        // Sizes are scaled from the screen dimensions, not the dialog's, using the same 360 x 680
        // grid.
        mDialogBleDisconnectedMainLayoutParams.width = mDispW * 314 / UI_DISP_W;
        mDialogBleDisconnectedMainLayoutParams.height = mDispH * 240 / UI_DISP_H ;
        mDialogBleDisconnectedMainLayoutParams.leftMargin = mDispW * 14 / UI_DISP_W;
        mDialogBleDisconnectedMainLayoutParams.topMargin = 0;
        mDialogBleDisconnectedMain.setLayoutParams(mDialogBleDisconnectedMainLayoutParams);

        RelativeLayout.LayoutParams mTvDialogBleDisconnectedTitleLayoutParams = new RelativeLayout.LayoutParams(mTvDialogBleDisconnectedTitle.getLayoutParams());
        mTvDialogBleDisconnectedTitleLayoutParams.width = mDispW * 300 / UI_DISP_W;
        mTvDialogBleDisconnectedTitleLayoutParams.height = mDispH * 30 / UI_DISP_H ;
        mTvDialogBleDisconnectedTitleLayoutParams.leftMargin = mDispW * 40 / UI_DISP_W;
        mTvDialogBleDisconnectedTitleLayoutParams.topMargin = mDispH * 50 / UI_DISP_H;
        mTvDialogBleDisconnectedTitle.setLayoutParams(mTvDialogBleDisconnectedTitleLayoutParams);

        RelativeLayout.LayoutParams mTvDialogBleDisconnectedMessageLayoutParams = new RelativeLayout.LayoutParams(mTvDialogBleDisconnectedMessage.getLayoutParams());
        mTvDialogBleDisconnectedMessageLayoutParams.width = mDispW * 270 / UI_DISP_W;
        mTvDialogBleDisconnectedMessageLayoutParams.height = mDispH * 60 / UI_DISP_H ;
        mTvDialogBleDisconnectedMessageLayoutParams.leftMargin = mDispW * 40 / UI_DISP_W;
        mTvDialogBleDisconnectedMessageLayoutParams.topMargin = mDispH * 90 / UI_DISP_H;
        mTvDialogBleDisconnectedMessage.setLayoutParams(mTvDialogBleDisconnectedMessageLayoutParams);

        RelativeLayout.LayoutParams mTvDialogBleDisconnectedOkLayoutParams = new RelativeLayout.LayoutParams(mTvDialogBleDisconnectedOk.getLayoutParams());
        mTvDialogBleDisconnectedOkLayoutParams.width = mDispW * 300 / UI_DISP_W;
        mTvDialogBleDisconnectedOkLayoutParams.height = mDispH * 30 / UI_DISP_H ;
        mTvDialogBleDisconnectedOkLayoutParams.leftMargin = mDispW * 275 / UI_DISP_W;
        mTvDialogBleDisconnectedOkLayoutParams.topMargin = mDispH * 165 / UI_DISP_H;
        mTvDialogBleDisconnectedOk.setLayoutParams(mTvDialogBleDisconnectedOkLayoutParams);

        // The OK text closes the dialog. The dialog is not marked non-cancelable, so back can
        // close it too.
        mTvDialogBleDisconnectedOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.cancel();
            }
        });

    }

    /**
     * The small ring is always drawn from 0 to endVal.
     */
    private void updateRingBarSet(int startVal, int endVal)
    {
        mFwUpdateSmallRingStart = 0;
        mFwUpdateSmallRingEnd = endVal;
        fwUpdateRingUpdate();
    }

    /**
     * A new Random is created on each call. Since 0 is a possible result, adding it to a progress
     * value can leave the value unchanged.
     */
    private int getFwUpdateProcessRanVal()
    {
        int min = 0;
        int max = 10;

        Random random = new Random();

        // value in [min, max]
        int finalVal = random.nextInt(max + 1)+min;

        return finalVal;
    }

    private void update_car_ui()
    {
        boolean update_propert = false;
        int i = 0;

        // While disconnected, the screen keeps whatever it showed last.
        if(!mBleDevConnected)
            return;

        // Check there are any cars.
        for(i = 0; i < CAR_ITEM_MAX; i++){
            // Only threat levels 1 and 2 count as a car, and any other value is treated as an
            // empty slot.
            if((mCarDataPackage.threadLevelTarget[i] == CAR_NORMAL_APPROACH) || (mCarDataPackage.threadLevelTarget[i] == CAR_FAST_APPROACH)){
                update_propert = true;
                break;
            }
        }

        if(!update_propert){
            // The background, bars and icons are redrawn only when the state changes between cars
            // and no cars, not on every packet.
            if(update_propert != mPreHasCar){
                mRidingMain.setImageResource(R.drawable.riding_main2);
                mRidingMiddleBar.setVisibility(View.INVISIBLE);
                mRidingRader.setVisibility(View.INVISIBLE);
                all_car_disable();
                // For all cars cleared sound.
                mPreHasCar = update_propert;
                // This is set only on the change to no cars, together with the car counters being
                // reset to 0, so a steady empty road does not repeat the sound.
                mNoCarSoundTrigger = true;
                mPreNormalCarNum = 0;
                mPreFastCarNum = 0;
            }
        }else{
            if(update_propert != mPreHasCar){

                mRidingMain.setImageResource(R.drawable.riding_main_bt_off);

                mRidingMiddleBar.setVisibility(View.VISIBLE);
                mRidingRader.setVisibility(View.VISIBLE);

                mRidingMiddleBar.setImageResource(R.drawable.riding_middle_bar_green);
                mRidingRader.setImageResource(R.drawable.riding_rader_green);

                mPreHasCar = update_propert;
            }

            // Car positions are refreshed on every call while any car is present, even when the
            // background is unchanged.
            update_car_position();

        }
    }

    // Hide all car and car alarm icons.
    private void all_car_disable()
    {
            // INVISIBLE keeps each icon's layout space, so margins computed for the other icons
            // stay valid while they are hidden.
            mRidingSmallCar1.setVisibility(View.INVISIBLE);
            mRidingSmallCar2.setVisibility(View.INVISIBLE);
            mRidingSmallCar3.setVisibility(View.INVISIBLE);
            mRidingSmallCar4.setVisibility(View.INVISIBLE);
            mRidingSmallCar5.setVisibility(View.INVISIBLE);
            mRidingSmallCar6.setVisibility(View.INVISIBLE);
            mRidingSmallCar7.setVisibility(View.INVISIBLE);
            mRidingSmallCar8.setVisibility(View.INVISIBLE);
            mRidingBigCar1.setVisibility(View.INVISIBLE);
            mRidingBigCar2.setVisibility(View.INVISIBLE);
            mRidingBigCar3.setVisibility(View.INVISIBLE);
            mRidingBigCar4.setVisibility(View.INVISIBLE);
            mRidingBigCar5.setVisibility(View.INVISIBLE);
            mRidingBigCar6.setVisibility(View.INVISIBLE);
            mRidingBigCar7.setVisibility(View.INVISIBLE);
            mRidingBigCar8.setVisibility(View.INVISIBLE);
            mRidingBigCarAlarm1.setVisibility(View.INVISIBLE);
            mRidingBigCarAlarm2.setVisibility(View.INVISIBLE);
            mRidingBigCarAlarm3.setVisibility(View.INVISIBLE);
            mRidingBigCarAlarm4.setVisibility(View.INVISIBLE);
            mRidingBigCarAlarm5.setVisibility(View.INVISIBLE);
            mRidingBigCarAlarm6.setVisibility(View.INVISIBLE);
            mRidingBigCarAlarm7.setVisibility(View.INVISIBLE);
            mRidingBigCarAlarm8.setVisibility(View.INVISIBLE);
            mRidingSmallCarAlarm1.setVisibility(View.INVISIBLE);
            mRidingSmallCarAlarm2.setVisibility(View.INVISIBLE);
            mRidingSmallCarAlarm3.setVisibility(View.INVISIBLE);
            mRidingSmallCarAlarm4.setVisibility(View.INVISIBLE);
            mRidingSmallCarAlarm5.setVisibility(View.INVISIBLE);
            mRidingSmallCarAlarm6.setVisibility(View.INVISIBLE);
            mRidingSmallCarAlarm7.setVisibility(View.INVISIBLE);
            mRidingSmallCarAlarm8.setVisibility(View.INVISIBLE);
    }

    /**
     * Advances the display of up to eight tracks by one step. mCarDataPackage is the incoming
     * frame, mPreCarDataPackage the last accepted state per index, and mSimCarDataTempPackage the
     * interpolation state. Level 1 is drawn as a small car and counted as normal. Any other level
     * above 0 is drawn as a big car and counted as fast.
     */
    private void update_car_position()
    {
        int fast_car_num = 0,normal_car_num = 0;
        for(int mi=0;mi<CAR_ITEM_MAX;mi++) {

            if(mPreCarDataPackage.threadLevelTarget[mi] > 0) {//mi path is tracking.

                if(mPreCarDataPackage.rangeTarget[mi] != mCarDataPackage.rangeTarget[mi]) {//range data of this car updated
                    // The range grew: the new values are accepted without drawing anything.
                    if(mCarDataPackage.rangeTarget[mi] > mPreCarDataPackage.rangeTarget[mi]) {//range increased
                        mPreCarDataPackage.threadLevelTarget[mi] = mCarDataPackage.threadLevelTarget[mi];
                        mPreCarDataPackage.threadSideTarget[mi] = mCarDataPackage.threadSideTarget[mi];
                        // This is computed before rangeTarget is overwritten below, so it is old
                        // minus new and always negative here. A negative speed stops all movement
                        // in the unchanged-range branch until a decreasing update replaces it.
                        mPreCarDataPackage.speedTarget[mi] = mPreCarDataPackage.rangeTarget[mi] - mCarDataPackage.rangeTarget[mi];
                        mPreCarDataPackage.rangeTarget[mi] = mCarDataPackage.rangeTarget[mi];

                        // The incoming slot is cleared. If the next call sees these zeros
                        // unchanged, range 0 is below the stored range and the level is 0, so the
                        // track is dropped.
                        mCarDataPackage.threadLevelTarget[mi] = 0;
                        mCarDataPackage.threadSideTarget[mi] = 0;
                        mCarDataPackage.rangeTarget[mi] = 0;
                        mCarDataPackage.speedTarget[mi] = 0;
                    }
                    else {
                        // The range dropped and the level is 0, so the track has ended. All three
                        // packages are cleared for this index.
                        if (mCarDataPackage.threadLevelTarget[mi] == 0) {
                            mCarDataPackage.threadSideTarget[mi] = 0;
                            mCarDataPackage.rangeTarget[mi] = 0;
                            mCarDataPackage.speedTarget[mi] = 0;

                            mPreCarDataPackage.threadLevelTarget[mi] = 0;
                            mPreCarDataPackage.threadSideTarget[mi] = 0;
                            mPreCarDataPackage.rangeTarget[mi] = 0;
                            mPreCarDataPackage.speedTarget[mi] = 0;
                            mSimCarDataTempPackage.rangeTarget[mi] = 0;
                            mSimCarDataTempPackage.cycleIndex[mi] = 0;
                            mSimCarDataTempPackage.cycleMax[mi] = 0;

                            mSimCarDataTempPackage.rangeTarget[mi] = 0;
                            mSimCarDataTempPackage.cycleMax[mi] = 0;
                            mSimCarDataTempPackage.cycleIndex[mi] = 0;
                        } else {
                            double range_real;
                            int smallcar_disp = SMALL_CAR;

                            // The car is drawn at the previously accepted range, not the new one.
                            // The new range is copied in below and is reached by interpolation on
                            // later calls.
                            range_real = mPreCarDataPackage.rangeTarget[mi] * mRangeUnit;
                            if (mi < CAR_ITEM_MAX) {
                                if (mPreCarDataPackage.threadLevelTarget[mi] == CAR_NORMAL_APPROACH) {
                                    smallcar_disp = SMALL_CAR;
                                    ++normal_car_num;
                                } else {
                                    smallcar_disp = BIG_CAR;
                                    ++fast_car_num;
                                }
                            }

                            // The range being replaced is kept as the start point for
                            // interpolating toward the new one.
                            mSimCarDataTempPackage.rangeTarget[mi] = mPreCarDataPackage.rangeTarget[mi];
                            // cycleMax becomes the number of moving frames counted since the
                            // previous update, so the next interpolation spreads its step over the
                            // same number of frames. cycleIndex then restarts for the new
                            // interval.
                            mSimCarDataTempPackage.cycleMax[mi] = mSimCarDataTempPackage.cycleIndex[mi];
                            mSimCarDataTempPackage.cycleIndex[mi] = 0;

                            if(mi < CAR_ITEM_MAX)
                                rider_car_show(smallcar_disp,mi+1,range_real);
                        }

                        mPreCarDataPackage.threadLevelTarget[mi] = mCarDataPackage.threadLevelTarget[mi];
                        mPreCarDataPackage.threadSideTarget[mi] = mCarDataPackage.threadSideTarget[mi];
                        mPreCarDataPackage.rangeTarget[mi] = mCarDataPackage.rangeTarget[mi];
                        mPreCarDataPackage.speedTarget[mi] = mCarDataPackage.speedTarget[mi];
                    }
                }
                else {
                    // The range is unchanged since the last call, so the position is extrapolated.
                    // A level 1 target moves only when its speed is 5 or less; any other level
                    // moves when it is 10 or less. A negative speed, set when the range grew,
                    // never moves. When move is false, nothing is drawn and this track is left out
                    // of the counts.
                    boolean move = false;
                    int smallcar_disp = SMALL_CAR;
                    if (mPreCarDataPackage.threadLevelTarget[mi] == CAR_NORMAL_APPROACH)
                    {
                        smallcar_disp = SMALL_CAR;

                        if(mPreCarDataPackage.speedTarget[mi] > CAR_NORMAL_RANGE_THRESHOLD)
                            move = false;
                        else
                            move = true;
                    }
                    else
                    {
                        smallcar_disp = BIG_CAR;

                        if(mPreCarDataPackage.speedTarget[mi] > CAR_FAST_RANGE_THRESHOLD)
                            move = false;
                        else
                            move = true;
                    }

                    if(mPreCarDataPackage.speedTarget[mi] < 0)
                        move = false;

                    if(move) {
                        // With cycleMax 0, no interval length is known and nothing is drawn, but
                        // cycleIndex still counts up. The next update can therefore set a non-zero
                        // cycleMax.
                        if(mSimCarDataTempPackage.cycleMax[mi] > 0)
                        {
                            double range_compensation;
                            int target_range = mSimCarDataTempPackage.rangeTarget[mi];
                            int pre_range_target = mPreCarDataPackage.rangeTarget[mi];
                            int range_cycle_cnt = mSimCarDataTempPackage.cycleIndex[mi];

                            // The drawn range is interpolated from the range before the last
                            // update (the sim value) toward the latest accepted one, over cycleMax
                            // frames. Example: with unit 1.0, sim range 20, pre range 16 and
                            // cycleMax 4, the step is 1.0, so cycleIndex 0 to 3 draws 20, 19, 18,
                            // 17. At 4 the value equals 16, so the branch below holds 16. The
                            // drawn car therefore lags one update behind the data.
                            double range_minus_temp = (target_range - pre_range_target) * mRangeUnit / mSimCarDataTempPackage.cycleMax[mi];
                            range_compensation = target_range * mRangeUnit - range_minus_temp * range_cycle_cnt;

                            if(range_compensation > pre_range_target * mRangeUnit)
                            {
                                //Compensation range
                                if (mi < CAR_ITEM_MAX) {
                                    if(smallcar_disp == SMALL_CAR)
                                        ++normal_car_num;
                                    if(smallcar_disp == BIG_CAR)
                                        ++fast_car_num;

                                    rider_car_show(smallcar_disp,mi+1,range_compensation);
                                }
                            }
                            else
                            {
                                //Hold Last Range
                                if (mi < CAR_ITEM_MAX) {
                                    if(smallcar_disp == SMALL_CAR)
                                        ++normal_car_num;
                                    if(smallcar_disp == BIG_CAR)
                                        ++fast_car_num;

                                    rider_car_show(smallcar_disp,mi+1,pre_range_target * mRangeUnit);
                                }
                            }

                        }
                        else
                        {
                            //Maybe ERROR
                            mSimCarDataTempPackage.cycleMax[mi] = 0;
                        }
                        mSimCarDataTempPackage.cycleIndex[mi]++;
                    }
                }
            }
            else {
                // The index is not tracked yet. The incoming frame is accepted as is and the
                // interpolation state is reset, so tracking starts on the next call if the level
                // is above 0. Nothing is drawn for this index now.
                mPreCarDataPackage.threadLevelTarget[mi] = mCarDataPackage.threadLevelTarget[mi];
                mPreCarDataPackage.threadSideTarget[mi] = mCarDataPackage.threadSideTarget[mi];
                mPreCarDataPackage.rangeTarget[mi] = mCarDataPackage.rangeTarget[mi];
                mPreCarDataPackage.speedTarget[mi] = mCarDataPackage.speedTarget[mi];

                mSimCarDataTempPackage.rangeTarget[mi] = 0;
                mSimCarDataTempPackage.cycleIndex[mi] = 0;
                mSimCarDataTempPackage.cycleMax[mi] = 0;

                // These checks cover all eight incoming slots, not only mi, and they repeat for
                // every idle index. Any slot whose level is 0 has all four of its images hidden.
                if(mCarDataPackage.threadLevelTarget[0] == 0)
                {
                    mRidingSmallCar1.setVisibility(View.INVISIBLE);
                    mRidingBigCar1.setVisibility(View.INVISIBLE);
                    mRidingSmallCarAlarm1.setVisibility(View.INVISIBLE);
                    mRidingBigCarAlarm1.setVisibility(View.INVISIBLE);
                }
                if(mCarDataPackage.threadLevelTarget[1] == 0)
                {
                    mRidingSmallCar2.setVisibility(View.INVISIBLE);
                    mRidingBigCar2.setVisibility(View.INVISIBLE);
                    mRidingSmallCarAlarm2.setVisibility(View.INVISIBLE);
                    mRidingBigCarAlarm2.setVisibility(View.INVISIBLE);
                }
                if(mCarDataPackage.threadLevelTarget[2] == 0)
                {
                    mRidingSmallCar3.setVisibility(View.INVISIBLE);
                    mRidingBigCar3.setVisibility(View.INVISIBLE);
                    mRidingSmallCarAlarm3.setVisibility(View.INVISIBLE);
                    mRidingBigCarAlarm3.setVisibility(View.INVISIBLE);
                }
                if(mCarDataPackage.threadLevelTarget[3] == 0)
                {
                    mRidingSmallCar4.setVisibility(View.INVISIBLE);
                    mRidingBigCar4.setVisibility(View.INVISIBLE);
                    mRidingSmallCarAlarm4.setVisibility(View.INVISIBLE);
                    mRidingBigCarAlarm4.setVisibility(View.INVISIBLE);
                }
                if(mCarDataPackage.threadLevelTarget[4] == 0)
                {
                    mRidingSmallCar5.setVisibility(View.INVISIBLE);
                    mRidingBigCar5.setVisibility(View.INVISIBLE);
                    mRidingSmallCarAlarm5.setVisibility(View.INVISIBLE);
                    mRidingBigCarAlarm5.setVisibility(View.INVISIBLE);
                }
                if(mCarDataPackage.threadLevelTarget[5] == 0)
                {
                    mRidingSmallCar6.setVisibility(View.INVISIBLE);
                    mRidingBigCar6.setVisibility(View.INVISIBLE);
                    mRidingSmallCarAlarm6.setVisibility(View.INVISIBLE);
                    mRidingBigCarAlarm6.setVisibility(View.INVISIBLE);
                }
                if(mCarDataPackage.threadLevelTarget[6] == 0)
                {
                    mRidingSmallCar7.setVisibility(View.INVISIBLE);
                    mRidingBigCar7.setVisibility(View.INVISIBLE);
                    mRidingSmallCarAlarm7.setVisibility(View.INVISIBLE);
                    mRidingBigCarAlarm7.setVisibility(View.INVISIBLE);
                }
                if(mCarDataPackage.threadLevelTarget[7] == 0)
                {
                    mRidingSmallCar8.setVisibility(View.INVISIBLE);
                    mRidingBigCar8.setVisibility(View.INVISIBLE);
                    mRidingSmallCarAlarm8.setVisibility(View.INVISIBLE);
                    mRidingBigCarAlarm8.setVisibility(View.INVISIBLE);
                }

            }

        }

        // This runs after the loop, on the counts of all indexes. The fast-car trigger is raised
        // only on the change from no fast car to some. The normal-car trigger is raised only when
        // both latched counts were zero. Neither is raised while the other is still pending. The
        // counts are latched so the same state does not trigger again.
        if(mPreFastCarNum == 0 && fast_car_num > 0) {
            mPreFastCarNum = fast_car_num;
            mPreNormalCarNum = normal_car_num;
            if(mNormalCarInSoundTrigger == false)
                mFastCarInSoundTrigger = true;
        }
        else if(mPreFastCarNum == 0 && mPreNormalCarNum == 0 && normal_car_num > 0){
            mPreFastCarNum = fast_car_num;
            mPreNormalCarNum = normal_car_num;
            if(mFastCarInSoundTrigger == false)
                mNormalCarInSoundTrigger = true;
        }

    }

    /**
     * Returns true only when an accepted track has level exactly 2. Other levels that are drawn as
     * big cars do not count here.
     */
    private boolean checkHasFastCarIn()
    {
        boolean loop;
        loop = false;
        for(int mi=0;mi<CAR_ITEM_MAX;mi++)
        {
            if(mPreCarDataPackage.threadLevelTarget[mi] == CAR_FAST_APPROACH) {
                loop = true;
                break;
            }
        }
        return loop;
    }

    // smallcar: 0 shows the big car image, any other value the small car image
    private void rider_car_show(int smallcar,int car,double range)
    {
        // car is the 1-based track number, 1 to 8. Nothing is drawn unless mBleDevConnected is
        // true. Showing one size hides the other size's car and alarm for the same track, so at
        // most one pair is visible per track.
        int top_margin,left_margin,alalm_margin = 0;
        ImageView pshow = new ImageView(getApplicationContext());
        ImageView palarm = new ImageView(getApplicationContext());

        if(mBleDevConnected != true)
            return;

        if(smallcar != BIG_CAR) {
            //Small car
            left_margin = mDispW*166/UI_DISP_W;
            top_margin = mDispH*40/UI_DISP_H;
            int bottom_margin = mDispH*495/UI_DISP_H;
            // Range maps linearly onto the vertical span. A range of 0 or below stays at the top
            // margin, and 110 or more sits at bottom_margin. Example for the small car with mDispH
            // 680: top is 40 and bottom is 495. A range of 55 gives 495 - (int)(55 * 455 / 110.0)
            // = 495 - 227 = 268.
            if(!(range <= 0))
            {
                if(range >= CAR_MAX_DISTANCE)
                    top_margin = bottom_margin;
                else
                    top_margin = bottom_margin - (int)((CAR_MAX_DISTANCE - range) * ((bottom_margin - top_margin) / CAR_MAX_DISTANCE));
            }
            // The small car's alarm is placed 30 below the car's top margin, while the big car's
            // alarm is placed 30 above it.
            alalm_margin = top_margin + 30;
            switch (car) {
                case 1:
                    pshow = mRidingSmallCar1;
                    palarm = mRidingSmallCarAlarm1;
                    mRidingBigCar1.setVisibility(View.INVISIBLE);
                    mRidingBigCarAlarm1.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    pshow = mRidingSmallCar2;
                    palarm = mRidingSmallCarAlarm2;
                    mRidingBigCar2.setVisibility(View.INVISIBLE);
                    mRidingBigCarAlarm2.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    pshow = mRidingSmallCar3;
                    palarm = mRidingSmallCarAlarm3;
                    mRidingBigCar3.setVisibility(View.INVISIBLE);
                    mRidingBigCarAlarm3.setVisibility(View.INVISIBLE);
                    break;
                case 4:
                    pshow = mRidingSmallCar4;
                    palarm = mRidingSmallCarAlarm4;
                    mRidingBigCar4.setVisibility(View.INVISIBLE);
                    mRidingBigCarAlarm4.setVisibility(View.INVISIBLE);
                    break;
                case 5:
                    pshow = mRidingSmallCar5;
                    palarm = mRidingSmallCarAlarm5;
                    mRidingBigCar5.setVisibility(View.INVISIBLE);
                    mRidingBigCarAlarm5.setVisibility(View.INVISIBLE);
                    break;
                case 6:
                    pshow = mRidingSmallCar6;
                    palarm = mRidingSmallCarAlarm6;
                    mRidingBigCar6.setVisibility(View.INVISIBLE);
                    mRidingBigCarAlarm6.setVisibility(View.INVISIBLE);
                    break;
                case 7:
                    pshow = mRidingSmallCar7;
                    palarm = mRidingSmallCarAlarm7;
                    mRidingBigCar7.setVisibility(View.INVISIBLE);
                    mRidingBigCarAlarm7.setVisibility(View.INVISIBLE);
                    break;
                case 8:
                    pshow = mRidingSmallCar8;
                    palarm = mRidingSmallCarAlarm8;
                    mRidingBigCar8.setVisibility(View.INVISIBLE);
                    mRidingBigCarAlarm8.setVisibility(View.INVISIBLE);
                    break;
            }
        }
        else {
            //Big car
            left_margin = mDispW*162/UI_DISP_W;
            top_margin = mDispH*40/UI_DISP_H;
            int bottom_margin = mDispH*482/UI_DISP_H;
            if(!(range <= 0))
            {
                if(range >= CAR_MAX_DISTANCE)
                    top_margin = bottom_margin;
                else
                    top_margin = bottom_margin - (int)((CAR_MAX_DISTANCE - range) * ((bottom_margin - top_margin) / CAR_MAX_DISTANCE));
            }
            alalm_margin = top_margin - 30;
            switch (car) {
                case 1:
                    pshow = mRidingBigCar1;
                    palarm = mRidingBigCarAlarm1;
                    mRidingSmallCar1.setVisibility(View.INVISIBLE);
                    mRidingSmallCarAlarm1.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    pshow = mRidingBigCar2;
                    palarm = mRidingBigCarAlarm2;
                    mRidingSmallCar2.setVisibility(View.INVISIBLE);
                    mRidingSmallCarAlarm2.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    pshow = mRidingBigCar3;
                    palarm = mRidingBigCarAlarm3;
                    mRidingSmallCar3.setVisibility(View.INVISIBLE);
                    mRidingSmallCarAlarm3.setVisibility(View.INVISIBLE);
                    break;
                case 4:
                    pshow = mRidingBigCar4;
                    palarm = mRidingBigCarAlarm4;
                    mRidingSmallCar4.setVisibility(View.INVISIBLE);
                    mRidingSmallCarAlarm4.setVisibility(View.INVISIBLE);
                    break;
                case 5:
                    pshow = mRidingBigCar5;
                    palarm = mRidingBigCarAlarm5;
                    mRidingSmallCar5.setVisibility(View.INVISIBLE);
                    mRidingSmallCarAlarm5.setVisibility(View.INVISIBLE);
                    break;
                case 6:
                    pshow = mRidingBigCar6;
                    palarm = mRidingBigCarAlarm6;
                    mRidingSmallCar6.setVisibility(View.INVISIBLE);
                    mRidingSmallCarAlarm6.setVisibility(View.INVISIBLE);
                    break;
                case 7:
                    pshow = mRidingBigCar7;
                    palarm = mRidingBigCarAlarm7;
                    mRidingSmallCar7.setVisibility(View.INVISIBLE);
                    mRidingSmallCarAlarm7.setVisibility(View.INVISIBLE);
                    break;
                case 8:
                    pshow = mRidingBigCar8;
                    palarm = mRidingBigCarAlarm8;
                    mRidingSmallCar8.setVisibility(View.INVISIBLE);
                    mRidingSmallCarAlarm8.setVisibility(View.INVISIBLE);
                    break;
            }

        }
        // The params are built from the view's current ones so its size carries over; only the
        // margins are replaced. The alarm keeps a left margin of 0.
        RelativeLayout.LayoutParams show_layoutParams = new RelativeLayout.LayoutParams(pshow.getLayoutParams());
        show_layoutParams.setMargins(left_margin,top_margin,0,0);
        pshow.setLayoutParams(show_layoutParams);

        RelativeLayout.LayoutParams alarm_layoutParams = new RelativeLayout.LayoutParams(palarm.getLayoutParams());
        alarm_layoutParams.setMargins(0,alalm_margin,0,0);
        palarm.setLayoutParams(alarm_layoutParams);

        pshow.setVisibility(View.VISIBLE);
        palarm.setVisibility(View.VISIBLE);
    }

    /**
     * Modes 0 and 6 both show the off image, and 1 to 5 pick the other images. A mode outside 0 to
     * 6 leaves the image unchanged, but it is still stored and saveCfg still runs.
     */
    private void ridingLightModeSet(int mode)
    {
        switch (mode)
        {
            case 0:
                mRidingLight.setImageResource(R.drawable.riding_light_off);
                break;
            case 1:
                mRidingLight.setImageResource(R.drawable.riding_light_4);
                break;
            case 2:
                mRidingLight.setImageResource(R.drawable.riding_light_5);
                break;
            case 3:
                mRidingLight.setImageResource(R.drawable.riding_light_3);
                break;
            case 4:
                mRidingLight.setImageResource(R.drawable.riding_light_2);
                break;
            case 5:
                mRidingLight.setImageResource(R.drawable.riding_light_1);
                break;
            case 6:
                mRidingLight.setImageResource(R.drawable.riding_light_off);
                break;
        }
        mSystemLightMode = mode;
        saveCfg();
    }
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
        mBleDevConnectTick = BLE_CONNECT_TIMEOUT;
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
    /**
     * BIND_AUTO_CREATE creates BLEService if it is not running and keeps it alive while this
     * binding exists.
     */
    private void doBindService() {
        Intent server_intent = new Intent(this, BLEService.class);
        bindService(server_intent, mBleConnc, Service.BIND_AUTO_CREATE);
    }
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
        for(int i = 0;i<CAR_ITEM_MAX;i++){
            if(mSimCarDataPackage.threadLevelTarget[i] == 0){
                mSimCarDataPackage.threadLevelTarget[i] = getRandomThreadLevelTarget();
            }
        }
        for(int i = 0;i<CAR_ITEM_MAX;i++){
            if(mSimCarDataPackage.threadLevelTarget[i] != 0){
                int level = 1;
                // A slot with no remaining range is treated as new and starts at mRangeMax. A
                // range that lands exactly on 0 after a subtraction therefore stays active and is
                // refilled on the next call.
                if(mSimCarDataPackage.rangeTarget[i] == 0) {
                    level = (mSimCarDataPackage.threadLevelTarget[i] == CAR_NORMAL_APPROACH) ? 0 : 1;
                    mSimCarDataPackage.rangeTarget[i] = mRangeMax;
                    mSimCarDataPackage.speedTarget[i] = getRandomSpeedTarget(level);
                }else {
                    level = (mSimCarDataPackage.threadLevelTarget[i] == CAR_NORMAL_APPROACH) ? 0 : 1;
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
    private void scanLeDevice(final boolean enable) {
        Log.d("Grad Debug","scanLeDevice() .................... " + enable);
        if (enable) {
            boolean start = !mBleScanning;
            // Set at once, ahead of the asynchronous start, so a repeated enable does not queue a
            // second start.
            mBleScanning = true;
            if (start) {
                startScanning(0);
            }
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
            ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_FINE_LOCATION);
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
                            // The restart follows 2 s after the stop, without holding the
                            // receiving thread.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startScanning(1);
                                }
                            }, 2000);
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
            // on timeout the same packet is sent again while the link is up; a dropped link (a
            // device that stops acknowledging loses it too) ends the upload
            if (isFail) {
                if (!mBleService.getConnectState()) {
                    return;
                }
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
                    if(mUpdateType==OTA_UPDATE_RADAR){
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
                mBleDevConnectTick = BLE_CONNECT_TIMEOUT;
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
                    mBleDataTick = BLE_DATA_TIMEOUT;
                }
            }
        }
    }}
