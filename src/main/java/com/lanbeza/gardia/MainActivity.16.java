package com.lanbeza.gardia;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanbeza.gardia.BLEmodel.BLEService;
import java.util.Random;

public class MainActivity extends AppCompatActivity implements View.OnTouchListener
{
    // Service
    private BLEService mBleService;

    // Main Layout
    private ImageView mRidingMain = null;
    private ImageView mRidingMiddleBar = null;
    private ImageView mRidingRader = null;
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
    private ImageView mFwUpdateMain = null;
    private ImageView mFwUpdateCancelBtn = null;
    private ImageView mFwUpdateBigRing = null;
    private ImageView mFwUpdateSmallRing = null;
    private ImageView mFwUpdateBtn1 = null;
    private ImageView mFwUpdateBtn2 = null;
    private ImageView mRidingBatteryStatus = null;
    private ImageView mDialogBleDisconnectedMain = null;
    private TextView mFwUpdateTitle = null;
    private TextView mFwUpdateTitle2 = null;
    private TextView mFwUpdateProgress1 = null;
    private TextView mFwUpdateProgress2 = null;
    private TextView mFwUpdateCancel = null;
    private TextView mTvFwUpdateBtn1 = null;
    private TextView mTvFwUpdateBtn2 = null;
    private TextView mRidingBatteryRemaining = null;
    private TextView mTvDialogBleDisconnectedTitle = null;
    private TextView mTvDialogBleDisconnectedMessage = null;
    private TextView mTvDialogBleDisconnectedOk = null;
    private TextView mFwUpdateVersion = null;

    // Main Customer Function
    private CarDataPackage mCarDataPackage = new CarDataPackage();
    private boolean mBleDevConnected = false;
    private boolean mPreHasCar = false;
    private boolean mDeviceBleConnectAgain = false;
    private boolean mGetDeviceAttributeDo = false;
    private boolean mNoCarSoundTrigger = false;
    private boolean mFwUpdateDo = false;
    private boolean mFwUpdateComplete = false;
    private boolean mHasFwUpdated = false;
    private boolean mDfuUpdateEnable = false;
    private boolean mDfuCheckVersionSuccess = false;
    private DfuObject mDfuObject;
    private String mNowPage = "";
    private String mDevDfuOrgMac = "";
    private String mDevDfuMac = "";
    private String mDevDfuName = "";
    private int mFwUpdateBigRingStart = 0;
    private int mFwUpdateBigRingEnd = 0;
    private int mFwUpdateSmallRingStart = 0;
    private int mFwUpdateSmallRingEnd = 0;
    /**
     * Set from dfuModeCheck, so 0 means no update is needed.
     */
    private int mUpdateType = 0; // 1-OS, 2-Radar, 3-OS + Radar.
    private int mDevBatteryLevel = 0;
    private int mDevBatteryHours = 0;
    private int mPreFastCarNum = 0;
    private int mPreNormalCarNum = 0;
    private int mDispW = 0;
    private int mDispH = 0;

    // Riding Layout Auto Setting
    private boolean mRadarFwUpdate = false;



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
        mFwUpdateTitleLayoutParams.width = DispW * 360/360;
        mFwUpdateTitleLayoutParams.height = DispH * 30/680;
        mFwUpdateTitleLayoutParams.topMargin = DispH * 70/680;
        mFwUpdateTitle.setLayoutParams(mFwUpdateTitleLayoutParams);

        RelativeLayout.LayoutParams mFwUpdateTitle2LayoutParams = new RelativeLayout.LayoutParams(mFwUpdateTitle2.getLayoutParams());
        mFwUpdateTitle2LayoutParams.width = DispW * 314/360;
        mFwUpdateTitle2LayoutParams.height = DispH * 60/680;
        // This centres the view. For example, DispW 1080 gives a width of 942 and a leftMargin of
        // (1080-942)/2 = 69.
        mFwUpdateTitle2LayoutParams.leftMargin = (DispW - mFwUpdateTitle2LayoutParams.width)/2;
        mFwUpdateTitle2LayoutParams.topMargin = DispH * 530/680;
        mFwUpdateTitle2.setLayoutParams(mFwUpdateTitle2LayoutParams);


        RelativeLayout.LayoutParams mFwUpdateBigRingLayoutParams = new RelativeLayout.LayoutParams(mFwUpdateBigRing.getLayoutParams());
        mFwUpdateBigRingLayoutParams.width = DispW * 190/360;
        mFwUpdateBigRingLayoutParams.height = DispH * 190/680;
        mFwUpdateBigRingLayoutParams.leftMargin = DispW * 90/360;
        mFwUpdateBigRingLayoutParams.topMargin = DispH * 200/680;
        mFwUpdateBigRing.setLayoutParams(mFwUpdateBigRingLayoutParams);

        RelativeLayout.LayoutParams mFwUpdateSmallRingLayoutParams = new RelativeLayout.LayoutParams(mFwUpdateSmallRing.getLayoutParams());
        mFwUpdateSmallRingLayoutParams.width = DispW * 170/360;
        mFwUpdateSmallRingLayoutParams.height = DispH * 170/680;
        mFwUpdateSmallRingLayoutParams.leftMargin = DispW * 100/360;
        mFwUpdateSmallRingLayoutParams.topMargin = DispH * 210/680;
        mFwUpdateSmallRing.setLayoutParams(mFwUpdateSmallRingLayoutParams);

        RelativeLayout.LayoutParams mFwUpdateProgress1LayoutParams = new RelativeLayout.LayoutParams(mFwUpdateProgress1.getLayoutParams());
        mFwUpdateProgress1LayoutParams.width = DispW ;
        mFwUpdateProgress1LayoutParams.height = DispH * 60/680;
        mFwUpdateProgress1LayoutParams.topMargin = DispH * 270/680;
        mFwUpdateProgress1.setLayoutParams(mFwUpdateProgress1LayoutParams);

        RelativeLayout.LayoutParams mFwUpdateProgress2LayoutParams = new RelativeLayout.LayoutParams(mFwUpdateProgress2.getLayoutParams());
        mFwUpdateProgress2LayoutParams.width = DispW;
        mFwUpdateProgress2LayoutParams.height = DispH * 30/680;
        mFwUpdateProgress2LayoutParams.topMargin = DispH * 390/680;
        mFwUpdateProgress2.setLayoutParams(mFwUpdateProgress2LayoutParams);

        RelativeLayout.LayoutParams mFwUpdateVersionLayoutParams = new RelativeLayout.LayoutParams(mFwUpdateVersion.getLayoutParams());
        mFwUpdateVersionLayoutParams.width = DispW * 400/360;
        mFwUpdateVersionLayoutParams.height = DispH * 30/680;
        mFwUpdateVersionLayoutParams.leftMargin = DispW * 160/360;
        mFwUpdateVersionLayoutParams.topMargin = DispH * 100/680;
        mFwUpdateVersion.setLayoutParams(mFwUpdateVersionLayoutParams);

        RelativeLayout.LayoutParams mFwUpdateCancelBtnLayoutParams = new RelativeLayout.LayoutParams(mFwUpdateCancelBtn.getLayoutParams());
        mFwUpdateCancelBtnLayoutParams.width = DispW * 90/360;
        mFwUpdateCancelBtnLayoutParams.height = DispH * 30/680;
        mFwUpdateCancelBtnLayoutParams.leftMargin = DispW * 140/360;
        mFwUpdateCancelBtnLayoutParams.topMargin = DispH * 610/680;
        mFwUpdateCancelBtn.setLayoutParams(mFwUpdateCancelBtnLayoutParams);

        RelativeLayout.LayoutParams mFwUpdateCancelLayoutParams = new RelativeLayout.LayoutParams(mFwUpdateCancel.getLayoutParams());
        mFwUpdateCancelLayoutParams.width = DispW * 90/360;
        mFwUpdateCancelLayoutParams.height = DispH * 30/680;
        mFwUpdateCancelLayoutParams.leftMargin = DispW * 150/360;
        mFwUpdateCancelLayoutParams.topMargin = DispH * 610/680;
        mFwUpdateCancel.setLayoutParams(mFwUpdateCancelLayoutParams);

        RelativeLayout.LayoutParams mFwUpdateBtn1LayoutParams = new RelativeLayout.LayoutParams(mFwUpdateBtn1.getLayoutParams());
        mFwUpdateBtn1LayoutParams.width = DispW * 280/360;
        mFwUpdateBtn1LayoutParams.height = DispH * 58/680;
        mFwUpdateBtn1LayoutParams.leftMargin = (DispW - mFwUpdateBtn1LayoutParams.width)/2;
        mFwUpdateBtn1LayoutParams.topMargin = DispH * 246/680;
        mFwUpdateBtn1.setLayoutParams(mFwUpdateBtn1LayoutParams);

        RelativeLayout.LayoutParams mFwUpdateBtn2LayoutParams = new RelativeLayout.LayoutParams(mFwUpdateBtn2.getLayoutParams());
        mFwUpdateBtn2LayoutParams.width = DispW * 280/360;
        mFwUpdateBtn2LayoutParams.height = DispH * 58/680;
        mFwUpdateBtn2LayoutParams.leftMargin = mFwUpdateBtn1LayoutParams.leftMargin;
        // The second button starts 16/680 of the height above the first button's bottom edge, so
        // the two overlap slightly.
        mFwUpdateBtn2LayoutParams.topMargin = mFwUpdateBtn1LayoutParams.topMargin + mFwUpdateBtn1LayoutParams.height - DispH * 16/680 ;
        mFwUpdateBtn2.setLayoutParams(mFwUpdateBtn2LayoutParams);

        RelativeLayout.LayoutParams mTvFwUpdateBtn1LayoutParams = new RelativeLayout.LayoutParams(mTvFwUpdateBtn1.getLayoutParams());
        mTvFwUpdateBtn1LayoutParams.width = DispW * 360/360;
        mTvFwUpdateBtn1LayoutParams.height = DispH * 30/680;
        // Each button label sits 12/680 of the height below its button's top and spans the full
        // width, so it depends on the button params computed above.
        mTvFwUpdateBtn1LayoutParams.topMargin = mFwUpdateBtn1LayoutParams.topMargin +  DispH * 12/680 ;
        mTvFwUpdateBtn1.setLayoutParams(mTvFwUpdateBtn1LayoutParams);

        RelativeLayout.LayoutParams mTvFwUpdateBtn2LayoutParams = new RelativeLayout.LayoutParams(mTvFwUpdateBtn2.getLayoutParams());
        mTvFwUpdateBtn2LayoutParams.width = DispW * 360/360;
        mTvFwUpdateBtn2LayoutParams.height = DispH * 30/680;
        mTvFwUpdateBtn2LayoutParams.topMargin = mFwUpdateBtn2LayoutParams.topMargin +  DispH * 12/680 ;
        mTvFwUpdateBtn2.setLayoutParams(mTvFwUpdateBtn2LayoutParams);

    }


    //Main -- DFU
    private int dfuModeCheck()
    {
        int data = 0;

        // The OS and radar checks can each be called twice here, so they should give the same
        // answer on repeated calls.
        if( mDfuObject.checkOsUpdate() && mDfuObject.checkRadarUpdate() ){
            Log.d("Grad Debug","OTA_UPDATE_ALL");
            data = 3;
        }else if( mDfuObject.checkOsUpdate() ){
            Log.d("Grad Debug","OTA_UPDATE_OS");
            data = 1;
        }else if( mDfuObject.checkRadarUpdate() ){
            Log.d("Grad Debug","OTA_UPDATE_RADAR");
            data = 2;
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
        if(mUpdateType == 3) {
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
        if(mUpdateType == 3) {
            // In a combined update the radar part runs first and shows "1/2", and dfuOsDo then
            // shows "2/2".
            mFwUpdateProgress2.setText("1/2");
        }else{
            mFwUpdateProgress2.setText("1/1");
        }
        scanLeDevice(false);

    }

    /**
     * Callers must pass totBytes of at least 100; below that cntPerUnit is 0 and the division
     * throws ArithmeticException. For example, totBytes 2050 gives cntPerUnit 20, so nowBytes 1000
     * reads as 50.
     */
    private int dfuRadarUpdatemPercent(int nowBytes, int totBytes)
    {
        int basePercent = 0;
        int cntPerUnit = 0;
        int percent = 0;

        cntPerUnit = totBytes / 100;
        percent = nowBytes / cntPerUnit;

        // Only an exact match of nowBytes and totBytes forces 100, because cntPerUnit is rounded
        // down and the quotient is not clamped.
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
        mDialogBleDisconnectedMain = (ImageView)layoutView.findViewById(R.id.iv_dialog_ble_disconnected_main);
        mTvDialogBleDisconnectedTitle = (TextView)layoutView.findViewById(R.id.tv_dialog_ble_disconnected_title);
        mTvDialogBleDisconnectedMessage = (TextView)layoutView.findViewById(R.id.tv_dialog_ble_disconnected_message);
        mTvDialogBleDisconnectedOk = (TextView)layoutView.findViewById(R.id.tv_dialog_ble_disconnected_ok);

        RelativeLayout.LayoutParams mDialogBleDisconnectedMainLayoutParams = new RelativeLayout.LayoutParams(mDialogBleDisconnectedMain.getLayoutParams());
        // Sizes are scaled from the screen dimensions, not the dialog's, using the same 360 x 680
        // grid.
        mDialogBleDisconnectedMainLayoutParams.width = mDispW * 314 / 360;
        mDialogBleDisconnectedMainLayoutParams.height = mDispH * 240 / 680 ;
        mDialogBleDisconnectedMainLayoutParams.leftMargin = mDispW * 14 / 360;
        mDialogBleDisconnectedMainLayoutParams.topMargin = 0;
        mDialogBleDisconnectedMain.setLayoutParams(mDialogBleDisconnectedMainLayoutParams);

        RelativeLayout.LayoutParams mTvDialogBleDisconnectedTitleLayoutParams = new RelativeLayout.LayoutParams(mTvDialogBleDisconnectedTitle.getLayoutParams());
        mTvDialogBleDisconnectedTitleLayoutParams.width = mDispW * 300 / 360;
        mTvDialogBleDisconnectedTitleLayoutParams.height = mDispH * 30 / 680 ;
        mTvDialogBleDisconnectedTitleLayoutParams.leftMargin = mDispW * 40 / 360;
        mTvDialogBleDisconnectedTitleLayoutParams.topMargin = mDispH * 50 / 680;
        mTvDialogBleDisconnectedTitle.setLayoutParams(mTvDialogBleDisconnectedTitleLayoutParams);

        RelativeLayout.LayoutParams mTvDialogBleDisconnectedMessageLayoutParams = new RelativeLayout.LayoutParams(mTvDialogBleDisconnectedMessage.getLayoutParams());
        mTvDialogBleDisconnectedMessageLayoutParams.width = mDispW * 270 / 360;
        mTvDialogBleDisconnectedMessageLayoutParams.height = mDispH * 60 / 680 ;
        mTvDialogBleDisconnectedMessageLayoutParams.leftMargin = mDispW * 40 / 360;
        mTvDialogBleDisconnectedMessageLayoutParams.topMargin = mDispH * 90 / 680;
        mTvDialogBleDisconnectedMessage.setLayoutParams(mTvDialogBleDisconnectedMessageLayoutParams);

        RelativeLayout.LayoutParams mTvDialogBleDisconnectedOkLayoutParams = new RelativeLayout.LayoutParams(mTvDialogBleDisconnectedOk.getLayoutParams());
        mTvDialogBleDisconnectedOkLayoutParams.width = mDispW * 300 / 360;
        mTvDialogBleDisconnectedOkLayoutParams.height = mDispH * 30 / 680 ;
        mTvDialogBleDisconnectedOkLayoutParams.leftMargin = mDispW * 275 / 360;
        mTvDialogBleDisconnectedOkLayoutParams.topMargin = mDispH * 165 / 680;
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
        for(i = 0; i < 8; i++){
            // Only threat levels 1 and 2 count as a car, and any other value is treated as an
            // empty slot.
            if((mCarDataPackage.threadLevelTarget[i] == 1) || (mCarDataPackage.threadLevelTarget[i] == 2)){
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





}
