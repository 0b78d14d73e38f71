package com.lanbeza.gardia;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lanbeza.gardia.BLEmodel.BLEService;
import java.util.ArrayList;

/**
 * Each page is shown by swapping the activity's whole layout with setContentView and rebinding the
 * view fields. mNowPage holds the name of the page last built.
 */
public class MainActivity extends AppCompatActivity implements View.OnTouchListener   {

    /**
     * Each entry is one saved device as a String array. Its size decides navigation and whether
     * light commands are sent.
     */
    private ArrayList<String[]>         mSaveDevLists;  //save sync devices
    private BLEService                  mBleService;
    private ImageView                   mSystemSettingMain                      = null;
    private ImageView                   mSystemSettingBackBtn                   = null;
    private ImageView                   mSystemSettingItem1Btn                  = null;
    private ImageView                   mSystemSettingItem2Btn                  = null;
    private ImageView                   mSystemSettingItem3Btn                  = null;
    private ImageView                   mSystemSettingItem4Btn                  = null;
    private ImageView                   mSystemSettingItem5Btn                  = null;
    private ImageView                   mSystemSettingItem6Btn                  = null;
    private ImageView                   mSystemSettingItem7Btn                  = null;
    private ImageView                   mSystemSettingItem8Btn                  = null;

    private ImageView                   mSystemSettingAlarmMain                 = null;
    private ImageView                   mSystemSettingAlarmBackBtn              = null;
    private ImageView                   mSystemSettingAlarmItemSelect1          = null;
    private ImageView                   mSystemSettingAlarmItemSelect2          = null;
    private ImageView                   mSystemSettingAlarmItemSelect3          = null;

    private TextView                    mSystemSettingDeviceRadarUpgrade        = null;
    private TextView                    mSystemSettingAlarmBackTitle            = null;
    private TextView                    mSystemSettingTitle                     = null;
    private TextView                    mSystemSettingTitle2                    = null;
    private TextView                    mSystemSettingTitle3                    = null;
    private TextView                    mSystemSettingTitle4                    = null;
    private TextView                    mSystemSettingTitle5                    = null;
    private TextView                    mSystemSettingItem1                     = null;
    private TextView                    mSystemSettingItem2                     = null;
    private TextView                    mSystemSettingItem3                     = null;
    private TextView                    mSystemSettingItem4                     = null;
    private TextView                    mSystemSettingItem5                     = null;
    private TextView                    mSystemSettingItem55                    = null;
    private TextView                    mSystemSettingItem6                     = null;

    private TextView                    mSystemSettingAlarmItem1                = null;
    private TextView                    mSystemSettingAlarmItem2                = null;
    private TextView                    mSystemSettingAlarmItem3                = null;

    //Setting page
    //Voice switch
    private boolean     mSystemVoiceOn                      = true;
    //Light switch
    private boolean     mSystemLightOn                      = true;
    //Device manage page button status
    private boolean     mSystemSettingDeviceManageConnectBtnEnable          = false;
    //Detected tone
    private boolean     mSystemAlarmDetectedToneOn                          = true;
    //Detected Vibration
    private boolean     mSystemAlarmVibrationOn                             = true;
    //save page operation
    private String              mPrePage = "";
    private String              mNowPage = "";
    /**
     * Defaults to entry 15 of SYS_LANG_TAB. That table needs at least 16 entries, or class setup
     * throws.
     */
    private String              mSystemLang             = MainActivity.SYS_LANG_TAB[15];
    //mode
    private int                 mRidingLightMode                = 0;
    /**
     * Set from mRidingLightMode whenever the light switch is toggled.
     */
    private int                 mSystemLightMode                = 0;

    //Screen width and height
    private int                 mDispW                  = 0;
    /**
     * Screen size in pixels. Every layout fraction is taken from these two values, so both are
     * expected to be set before any page is built.
     */
    private int                 mDispH                  = 0;

    //Upgrade Firmware
    private int                 mRadarFwDataLen         = 0;
    private int                 mRadarFwDataChecksum    = 0;
    private boolean             mRadarFwUpdate          = false;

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
        mSystemSettingMain =  (ImageView)findViewById(R.id.iv_system_setting);
        mSystemSettingBackBtn = (ImageView)findViewById(R.id.iv_system_setting_pre_page);
        mSystemSettingItem1Btn = (ImageView)findViewById(R.id.iv_system_setting_item1);
        mSystemSettingItem2Btn = (ImageView)findViewById(R.id.iv_system_setting_item2);
        mSystemSettingItem3Btn = (ImageView)findViewById(R.id.iv_system_setting_item3);
        mSystemSettingItem4Btn = (ImageView)findViewById(R.id.iv_system_setting_item4);
        mSystemSettingItem5Btn = (ImageView)findViewById(R.id.iv_system_setting_item5);
        mSystemSettingItem6Btn = (ImageView)findViewById(R.id.iv_system_setting_item6);
        mSystemSettingItem7Btn = (ImageView)findViewById(R.id.iv_system_setting_item7);
        mSystemSettingItem8Btn = (ImageView)findViewById(R.id.iv_system_setting_item8);
        mSystemSettingTitle = (TextView)findViewById(R.id.tv_system_setting_title);
        mSystemSettingTitle2 = (TextView)findViewById(R.id.tv_system_setting_title2);
        mSystemSettingTitle3 = (TextView)findViewById(R.id.tv_system_setting_title3);
        mSystemSettingTitle4 = (TextView)findViewById(R.id.tv_system_setting_title4);
        mSystemSettingTitle5 = (TextView)findViewById(R.id.tv_system_setting_title5);
        mSystemSettingItem1 = (TextView)findViewById(R.id.tv_system_setting_item1);
        mSystemSettingItem2 = (TextView)findViewById(R.id.tv_system_setting_item2);
        mSystemSettingItem3 = (TextView)findViewById(R.id.tv_system_setting_item3);
        mSystemSettingItem4 = (TextView)findViewById(R.id.tv_system_setting_item4);
        mSystemSettingItem5 = (TextView) findViewById(R.id.tv_system_setting_item5);
        mSystemSettingItem55 = (TextView)findViewById(R.id.tv_system_setting_item55);
        mSystemSettingItem6 = (TextView) findViewById(R.id.tv_system_setting_item6);
        mSystemSettingDeviceRadarUpgrade = (TextView) findViewById(R.id.tv_system_setting_radar_upgrade);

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
                    if (mSaveDevLists.size() > 0) mBleService.lightCtrl(7);
                }else {
                    //Light off
                    mSystemLightMode = mRidingLightMode;
                    mSystemLightOn = false;
                    mSystemSettingItem3Btn.setImageResource(R.drawable.system_setting_item3_no_select);
                    saveCfg();

                    //If a device is saved, control the light
                    if (mSaveDevLists.size() > 0) mBleService.lightCtrl(8);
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
        lp4.topMargin = 70*mDispH/680;
        mSystemSettingTitle2.setLayoutParams(lp4);

        //1
        RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(mSystemSettingItem1Btn.getLayoutParams());
        lp5.width = mDispW;
        lp5.height = mDispH/13;
        lp5.leftMargin = 0;
        lp5.topMargin = 90*mDispH/680;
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
        lp12.topMargin = 319*mDispH/680;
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
        lp18.width = mDispH*280/680;
        lp18.height = mDispH/22;
        lp18.topMargin = lp16.topMargin + mDispH*14/680;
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

        mSystemSettingAlarmMain               = (ImageView)findViewById(R.id.system_setting_alarm);
        mSystemSettingAlarmBackBtn            = (ImageView)findViewById(R.id.iv_system_setting_alarm_pre_page);
        mSystemSettingAlarmItemSelect1        = (ImageView)findViewById(R.id.iv_system_setting_alarm_item1);
        mSystemSettingAlarmItemSelect2        = (ImageView)findViewById(R.id.iv_system_setting_alarm_item2);
        mSystemSettingAlarmItemSelect3        = (ImageView)findViewById(R.id.iv_system_setting_alarm_item3);

        mSystemSettingAlarmBackTitle          = (TextView)findViewById(R.id.tv_system_setting_alarm_pre_page_title);
        mSystemSettingAlarmItem1              = (TextView)findViewById(R.id.tv_system_setting_alarm_item1);
        mSystemSettingAlarmItem2              = (TextView)findViewById(R.id.tv_system_setting_alarm_item2);
        mSystemSettingAlarmItem3              = (TextView)findViewById(R.id.tv_system_setting_alarm_item3);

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

}
