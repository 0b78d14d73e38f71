package com.lanbeza.gardia;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lanbeza.gardia.BLEmodel.BLEService;
import java.util.ArrayList;
import java.util.Locale;

public class MainActivity extends AppCompatActivity implements View.OnTouchListener {

    SharedPreferences mSharedPreferences ;
    BluetoothDevice mNowDevice;
    private BLEService mBleService;

    private boolean mBleScanning = false;
    private boolean mBleScanHasDev = false;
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

    private int mBleDataTick = 50;

    private int mDevReConnectIndex=0;

    private boolean mSystemSettingDevUsedOther = false;

    private boolean mSystemVoiceOn = true;
    private boolean mSystemLightOn = true;

    private boolean mBleEarlyConnect = false;
    private boolean mBleSystemOff = false;
    private boolean mRidingVoiceOn = true;
    private boolean mSystemAlarmDetectedToneOn = true;
    private boolean mSystemAlarmVibrationOn = true;

    private boolean mFwUpdateConnectForceSkip = false;
    private boolean mFwUpdateConnectTrigger = false;
    private boolean mOtaUpdateOnlyRadarAutoConnect = false;

    /**
     * One flag per language, matching the sixteen indices 0 to 15 that loadCfg reads from
     * SYS_LANG_TAB.
     */
    private boolean[] mSysLangSelect = new boolean[16];

    private ArrayList<String[]> mSaveDevLists;
    private IntentFilter mFilter;
    private IntentFilter mFilter2;
    private BleReceiver mReceiver;
    private BleReceiver2 mReceiver2;
    private int mLightingConnectSendTick = 0;
    private int mLightingStatus = 0;
    private int mPreLightingStatus = 0;
    private int mSystemLightMode = 0;
    private int mUpdateType = 0;
    private int mDevBatteryLevel = 0;
    private int mPreDevBatteryLevel = 0;
    private int mDevBatteryHours = 0;
    private int mPreFastCarNum = 0;
    private int mPreNormalCarNum = 0;
    private int mBleDevConnectTick=500;
    private int mDfuWaitTime = 0;
    private int mDispW = 0;
    private int mDispH = 0;

    private DfuObject mDfuObject;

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
        mFilter.addAction("BRYTON_BLE");

        // Only the adapter state receiver is registered here. mFilter is built for mReceiver but
        // not registered in this method.
        mFilter2 = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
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
    private static final String[] BLE_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };

    private static final String[] ANDROID_12_BLE_PERMISSIONS = new String[]{
            "android.permission.BLUETOOTH_SCAN",
            "android.permission.BLUETOOTH_CONNECT",
    };

    /**
     * API 31 and above uses the Bluetooth scan and connect permissions, and older versions use the
     * location permissions.
     */
    public static void requestBlePermissions(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT >= 31) {
            ActivityCompat.requestPermissions(activity,ANDROID_12_BLE_PERMISSIONS, requestCode);
        } else {
            ActivityCompat.requestPermissions(activity,BLE_PERMISSIONS, requestCode);
        }
    }

    private boolean jeffPermissionCheck() {
        if (Build.VERSION.SDK_INT >= 31) {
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
            if (Build.VERSION.SDK_INT >= 31) {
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
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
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
                                requestPermissions(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 2);
                            }
                        });
                        builder.show();

                    }
                }
            } else {
                // When fine location is missing and no rationale is due, fine and background
                // location are requested together.
                if (!this.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 1);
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

}
