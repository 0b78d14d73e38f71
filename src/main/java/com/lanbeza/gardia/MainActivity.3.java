package com.lanbeza.gardia;

import android.Manifest;
import android.app.AlertDialog;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Main screen. Settings held in the fields below are written to SharedPreferences by saveCfg and
 * clearCfg under the keys "Language", "Sound", "Tone", "Vibration", "Light" and "LightMode".
 */
public class MainActivity extends AppCompatActivity implements View.OnTouchListener{
    private AlertDialog mDia_chkLocation;
    private BleReceiver mReceiver;
    private BleReceiver2 mReceiver2;
    private IntentFilter mFilter;
    private IntentFilter mFilter2;

    private ArrayList<String[]> mSaveDevLists;

    private ImageView mRidingMain = null;
    private ImageView mRidingMiddleBar = null;
    private ImageView mRidingRader = null;
    private boolean mBleDevConnected = false;
    SharedPreferences mSharedPreferences;

    private boolean mSystemVoiceOn = true;
    private boolean mSystemLightOn = true;
    private boolean mRidingVoiceOn = true;
    private boolean mSystemAlarmDetectedToneOn = true;
    private boolean mSystemAlarmVibrationOn = true;


    /**
     * Defaults to table entry 15, which setLocale maps to zh_TW.
     */
    private String mSystemLang = SYS_LANG_TAB[15];
    private int mSystemLightMode = 0;
    private int mDispW = 0;
    private int mDispH = 0;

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
            mp.start();
        }
        ridingMiddleBarSet(1);
        ridingRaderImageSet(1);
        vibrateAction1();
    }

    private void playNoCarSound(){
        if(mRidingVoiceOn && mSystemAlarmDetectedToneOn) {
            MediaPlayer mp = MediaPlayer.create(this, R.raw.no_car); // param : ct, resId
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

        // mReceiver listens only to in-app local broadcasts. mReceiver2 is registered with the
        // context, so it also receives system broadcasts. Both are registered on every resume.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mReceiver, mFilter);
        registerReceiver(mReceiver2, mFilter2);
    }
}
