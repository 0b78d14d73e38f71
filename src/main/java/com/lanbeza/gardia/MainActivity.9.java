package com.lanbeza.gardia;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanbeza.gardia.BLEmodel.BLEService;

// This file is an excerpt of the MainActivity class. It holds the riding light setting page:
// it binds the page's views, lays them out by display size, and handles the mode choices.
// Members used here but declared elsewhere in the class:
//   private void ridingPage()
//   private void ridingLightSettingHelpPage()
//   private void ridingLightSettingModeSet(int i)
public class MainActivity extends AppCompatActivity implements View.OnTouchListener {

    private BLEService mBleService;

    private ImageView mRidingLightMain = null;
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
    private TextView mRidingLightTitle1 = null;
    private TextView mRidingLightTitle2 = null;
    private TextView mRidingLightSelect1 = null;
    private TextView mRidingLightSelect2 = null;
    private TextView mRidingLightSelect3 = null;
    private TextView mRidingLightSelect4 = null;
    private TextView mRidingLightSelect5 = null;
    private TextView mRidingLightSelect6 = null;
    private TextView mRidingLightDismiss = null;

    /**
     * Holds the name of the page method last shown. It is set on entry to each page.
     */
    private String mNowPage = "";

    /**
     * Stays 0 until a row is chosen on this page, where rows 1 to 6 set it to 1 to 6. As a field
     * it outlives the page, so reopening the page shows the last choice.
     */
    private int mRidingLightMode = 0;

    /**
     * These are the targets the 360 x 680 design grid is scaled to. LayoutParams sizes and margins
     * are in pixels, so these must be pixels too. Both start at 0, and while they are still 0
     * every view laid out here gets zero size and zero margins.
     */
    private int mDispW = 0;
    private int mDispH = 0;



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
        mRidingLightMain = (ImageView) findViewById(R.id.iv_riding_light_setting);
        mRidingLightSettingHelpBtn = (ImageView) findViewById(R.id.iv_riding_light_setting_help_btn);
        mRidingLightSettingDismissBtn = (ImageView) findViewById(R.id.iv_riding_light_setting_dismiss);
        mRidingLightSettinItemSelect1 = (ImageView) findViewById(R.id.iv_riding_light_setting_type1_select);
        mRidingLightSettinItemSelect2 = (ImageView) findViewById(R.id.iv_riding_light_setting_type2_select);
        mRidingLightSettinItemSelect3 = (ImageView) findViewById(R.id.iv_riding_light_setting_type3_select);
        mRidingLightSettinItemSelect4 = (ImageView) findViewById(R.id.iv_riding_light_setting_type4_select);
        mRidingLightSettinItemSelect5 = (ImageView) findViewById(R.id.iv_riding_light_setting_type5_select);
        mRidingLightSettinItemSelect6 = (ImageView) findViewById(R.id.iv_riding_light_setting_type6_select);
        mRidingLightSettinItemSamllSelect1 = (ImageView) findViewById(R.id.iv_riding_light_setting_small_type1_select);
        mRidingLightSettinItemSamllSelect2 = (ImageView) findViewById(R.id.iv_riding_light_setting_small_type2_select);
        mRidingLightSettinItemSamllSelect3 = (ImageView) findViewById(R.id.iv_riding_light_setting_small_type3_select);
        mRidingLightSettinItemSamllSelect4 = (ImageView) findViewById(R.id.iv_riding_light_setting_small_type4_select);
        mRidingLightSettinItemSamllSelect5 = (ImageView) findViewById(R.id.iv_riding_light_setting_small_type5_select);
        mRidingLightSettinItemSamllSelect6 = (ImageView) findViewById(R.id.iv_riding_light_setting_small_type6_select);
        mRidingLightTitle1 = (TextView) findViewById(R.id.tv_riding_light_title1);
        mRidingLightTitle2 = (TextView) findViewById(R.id.tv_riding_light_title2);
        mRidingLightSelect1 = (TextView) findViewById(R.id.tv_riding_light_select1);
        mRidingLightSelect2 = (TextView) findViewById(R.id.tv_riding_light_select2);
        mRidingLightSelect3 = (TextView) findViewById(R.id.tv_riding_light_select3);
        mRidingLightSelect4 = (TextView) findViewById(R.id.tv_riding_light_select4);
        mRidingLightSelect5 = (TextView) findViewById(R.id.tv_riding_light_select5);
        mRidingLightSelect6 = (TextView) findViewById(R.id.tv_riding_light_select6);
        mRidingLightDismiss = (TextView) findViewById(R.id.tv_riding_light_dismiss);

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
                mBleService.lightCtrl(1);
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
                mBleService.lightCtrl(2);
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
                mBleService.lightCtrl(3);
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
                mBleService.lightCtrl(4);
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
                mBleService.lightCtrl(5);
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
                mBleService.lightCtrl(6);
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
        ridingLightSetting_Help.width = (mDispW * 43) / 360;
        ridingLightSetting_Help.height = (mDispH * 43) / 680;
        ridingLightSetting_Help.leftMargin = (mDispW * 305) / 360;
        ridingLightSetting_Help.topMargin = (mDispH * 68) / 680;
        mRidingLightSettingHelpBtn.setLayoutParams(ridingLightSetting_Help);

        // Each row spans 313 units from a left margin of 25, so its right edge is at 338. Rows 1
        // to 3 are 65 units high, spaced 70 apart (tops at 130, 200, 270).
        RelativeLayout.LayoutParams ridingLightSetting_Help_1 = new RelativeLayout.LayoutParams(
                mRidingLightSettinItemSelect1.getLayoutParams());
        ridingLightSetting_Help_1.width = (mDispW * 313) / 360;
        ridingLightSetting_Help_1.height = (mDispH * 65) / 680;
        ridingLightSetting_Help_1.leftMargin = (mDispW * 25) / 360;
        ridingLightSetting_Help_1.topMargin = (mDispH * 130) / 680;
        mRidingLightSettinItemSelect1.setLayoutParams(ridingLightSetting_Help_1);

        // The small marker is placed relative to its row: 20 units in and 18 units down. Its 30
        // units of height end at 48, inside the 65-unit row.
        RelativeLayout.LayoutParams ridingLightSetting_Help_1_Small = new RelativeLayout.LayoutParams(
                mRidingLightSettinItemSamllSelect1.getLayoutParams());
        ridingLightSetting_Help_1_Small.width = (mDispW * 30) / 360;
        ridingLightSetting_Help_1_Small.height = (mDispH * 30) / 680;
        // This reads the row's margins computed just above, so the row's params must be set before
        // the marker's.
        ridingLightSetting_Help_1_Small.leftMargin = ridingLightSetting_Help_1.leftMargin + ((mDispW * 20) / 360);
        ridingLightSetting_Help_1_Small .topMargin = ridingLightSetting_Help_1.topMargin + ((mDispH * 18) / 680);
        mRidingLightSettinItemSamllSelect1.setLayoutParams(ridingLightSetting_Help_1_Small);


        // The section titles span the full display width with a 40-unit band.
        RelativeLayout.LayoutParams ridingLightTitle1 = new RelativeLayout.LayoutParams(
                mRidingLightTitle1.getLayoutParams());
        ridingLightTitle1.width = mDispW;
        ridingLightTitle1.height = (mDispH * 40) / 680;
        ridingLightTitle1.topMargin = (mDispH * 70) / 680;
        mRidingLightTitle1.setLayoutParams(ridingLightTitle1);

        RelativeLayout.LayoutParams ridingLightTitle2 = new RelativeLayout.LayoutParams(
                mRidingLightTitle2.getLayoutParams());
        ridingLightTitle2.width = mDispW;
        ridingLightTitle2.height = (mDispH * 40) / 680;
        ridingLightTitle2.leftMargin = 0;
        // The second title sits at 351, below row 3, which ends at 270 + 65 = 335.
        ridingLightTitle2.topMargin = (mDispH * 351) / 680;
        mRidingLightTitle2.setLayoutParams(ridingLightTitle2);

        // Each text label is a full-width 40-unit band placed about 20 units below its row's top,
        // so it lies inside the 65-unit row.
        RelativeLayout.LayoutParams ridingLightSelect1 = new RelativeLayout.LayoutParams(
                mRidingLightSelect1.getLayoutParams());
        ridingLightSelect1.width = mDispW;
        ridingLightSelect1.height = (mDispH * 40) / 680;
        ridingLightSelect1.topMargin = (mDispH * 150) / 680;
        mRidingLightSelect1.setLayoutParams(ridingLightSelect1);

        RelativeLayout.LayoutParams ridingLightSetting_Help_2 = new RelativeLayout.LayoutParams(
                mRidingLightSettinItemSelect2.getLayoutParams());
        ridingLightSetting_Help_2.width = (mDispW * 313) / 360;
        ridingLightSetting_Help_2.height = (mDispH * 65) / 680;
        ridingLightSetting_Help_2.leftMargin = (mDispW * 25) / 360;
        ridingLightSetting_Help_2.topMargin = (mDispH * 200) / 680;
        mRidingLightSettinItemSelect2.setLayoutParams(ridingLightSetting_Help_2);

        RelativeLayout.LayoutParams ridingLightSetting_Help_2_Small = new RelativeLayout.LayoutParams(
                mRidingLightSettinItemSamllSelect2.getLayoutParams());
        ridingLightSetting_Help_2_Small.width = (mDispW * 30) / 360;
        ridingLightSetting_Help_2_Small.height = (mDispH * 30) / 680;
        ridingLightSetting_Help_2_Small.leftMargin = ridingLightSetting_Help_2.leftMargin + ((mDispW * 20) / 360);
        ridingLightSetting_Help_2_Small .topMargin = ridingLightSetting_Help_2.topMargin + ((mDispH * 18) / 680);
        mRidingLightSettinItemSamllSelect2.setLayoutParams(ridingLightSetting_Help_2_Small);

        RelativeLayout.LayoutParams ridingLightSelect2 = new RelativeLayout.LayoutParams(
                mRidingLightSelect2.getLayoutParams());
        ridingLightSelect2.width = mDispW;
        ridingLightSelect2.height = (mDispH * 40) / 680;
        ridingLightSelect2.topMargin = (mDispH * 220) / 680;
        mRidingLightSelect2.setLayoutParams(ridingLightSelect2);


        RelativeLayout.LayoutParams ridingLightSetting_Help_3 = new RelativeLayout.LayoutParams(
                mRidingLightSettinItemSelect3.getLayoutParams());
        ridingLightSetting_Help_3.width = (mDispW * 313) / 360;
        ridingLightSetting_Help_3.height = (mDispH * 65) / 680;
        ridingLightSetting_Help_3.leftMargin = (mDispW * 25) / 360;
        ridingLightSetting_Help_3.topMargin = (mDispH * 270) / 680;
        mRidingLightSettinItemSelect3.setLayoutParams(ridingLightSetting_Help_3);

        RelativeLayout.LayoutParams ridingLightSetting_Help_3_Small = new RelativeLayout.LayoutParams(
                mRidingLightSettinItemSamllSelect3.getLayoutParams());
        ridingLightSetting_Help_3_Small.width = (mDispW * 30) / 360;
        ridingLightSetting_Help_3_Small.height = (mDispH * 30) / 680;
        ridingLightSetting_Help_3_Small.leftMargin = ridingLightSetting_Help_3.leftMargin + ((mDispW * 20) / 360);
        ridingLightSetting_Help_3_Small .topMargin = ridingLightSetting_Help_3.topMargin + ((mDispH * 18) / 680);
        mRidingLightSettinItemSamllSelect3.setLayoutParams(ridingLightSetting_Help_3_Small);

        RelativeLayout.LayoutParams ridingLightSelect3 = new RelativeLayout.LayoutParams(
                mRidingLightSelect3.getLayoutParams());
        ridingLightSelect3.width = mDispW;
        ridingLightSelect3.height = (mDispH * 40) / 680;
        ridingLightSelect3.topMargin = (mDispH * 290) / 680;
        mRidingLightSelect3.setLayoutParams(ridingLightSelect3);



        // Rows 4 to 6 restart below the second title, so the step from row 3 is 119 units instead
        // of 70. After that they are spaced about 70 apart again (389, 458, 528).
        RelativeLayout.LayoutParams ridingLightSetting_Help_4 = new RelativeLayout.LayoutParams(
                mRidingLightSettinItemSelect4.getLayoutParams());
        ridingLightSetting_Help_4.width = (mDispW * 313) / 360;
        ridingLightSetting_Help_4.height = (mDispH * 65) / 680;
        ridingLightSetting_Help_4.leftMargin = (mDispW * 25) / 360;
        ridingLightSetting_Help_4.topMargin = (mDispH * 389) / 680;
        mRidingLightSettinItemSelect4.setLayoutParams(ridingLightSetting_Help_4);

        RelativeLayout.LayoutParams ridingLightSetting_Help_4_Small = new RelativeLayout.LayoutParams(
                mRidingLightSettinItemSamllSelect4.getLayoutParams());
        ridingLightSetting_Help_4_Small.width = (mDispW * 30) / 360;
        ridingLightSetting_Help_4_Small.height = (mDispH * 30) / 680;
        ridingLightSetting_Help_4_Small.leftMargin = ridingLightSetting_Help_4.leftMargin + ((mDispW * 20) / 360);
        ridingLightSetting_Help_4_Small .topMargin = ridingLightSetting_Help_4.topMargin + ((mDispH * 18) / 680);
        mRidingLightSettinItemSamllSelect4.setLayoutParams(ridingLightSetting_Help_4_Small);

        RelativeLayout.LayoutParams ridingLightSelect4 = new RelativeLayout.LayoutParams(
                mRidingLightSelect4.getLayoutParams());
        ridingLightSelect4.width = mDispW;
        ridingLightSelect4.height = (mDispH * 40) / 680;
        ridingLightSelect4.topMargin = (mDispH * 408) / 680;
        mRidingLightSelect4.setLayoutParams(ridingLightSelect4);


        RelativeLayout.LayoutParams ridingLightSetting_Help_5 = new RelativeLayout.LayoutParams(
                mRidingLightSettinItemSelect5.getLayoutParams());
        ridingLightSetting_Help_5.width = (mDispW * 313) / 360;
        ridingLightSetting_Help_5.height = (mDispH * 65) / 680;
        ridingLightSetting_Help_5.leftMargin = (mDispW * 25) / 360;
        ridingLightSetting_Help_5.topMargin = (mDispH * 458) / 680;
        mRidingLightSettinItemSelect5.setLayoutParams(ridingLightSetting_Help_5);

        RelativeLayout.LayoutParams ridingLightSetting_Help_5_Small = new RelativeLayout.LayoutParams(
                mRidingLightSettinItemSamllSelect5.getLayoutParams());
        ridingLightSetting_Help_5_Small.width = (mDispW * 30) / 360;
        ridingLightSetting_Help_5_Small.height = (mDispH * 30) / 680;
        ridingLightSetting_Help_5_Small.leftMargin = ridingLightSetting_Help_5.leftMargin + ((mDispW * 20) / 360);
        ridingLightSetting_Help_5_Small .topMargin = ridingLightSetting_Help_5.topMargin + ((mDispH * 18) / 680);
        mRidingLightSettinItemSamllSelect5.setLayoutParams(ridingLightSetting_Help_5_Small);


        RelativeLayout.LayoutParams ridingLightSelect5 = new RelativeLayout.LayoutParams(
                mRidingLightSelect5.getLayoutParams());
        ridingLightSelect5.width = mDispW;
        ridingLightSelect5.height = (mDispH * 40) / 680;
        ridingLightSelect5.topMargin = (mDispH * 478) / 680;
        mRidingLightSelect5.setLayoutParams(ridingLightSelect5);

        RelativeLayout.LayoutParams ridingLightSetting_Help_6 = new RelativeLayout.LayoutParams(
                mRidingLightSettinItemSelect6.getLayoutParams());
        ridingLightSetting_Help_6.width = (mDispW * 313) / 360;
        ridingLightSetting_Help_6.height = (mDispH * 65) / 680;
        ridingLightSetting_Help_6.leftMargin = (mDispW * 25) / 360;
        ridingLightSetting_Help_6.topMargin = (mDispH * 528) / 680;
        mRidingLightSettinItemSelect6.setLayoutParams(ridingLightSetting_Help_6);

        RelativeLayout.LayoutParams ridingLightSetting_Help_6_Small = new RelativeLayout.LayoutParams(
                mRidingLightSettinItemSamllSelect6.getLayoutParams());
        ridingLightSetting_Help_6_Small.width = (mDispW * 30) / 360;
        ridingLightSetting_Help_6_Small.height = (mDispH * 30) / 680;
        ridingLightSetting_Help_6_Small.leftMargin = ridingLightSetting_Help_6.leftMargin + ((mDispW * 20) / 360);
        ridingLightSetting_Help_6_Small .topMargin = ridingLightSetting_Help_6.topMargin + ((mDispH * 18) / 680);
        mRidingLightSettinItemSamllSelect6.setLayoutParams(ridingLightSetting_Help_6_Small);

        RelativeLayout.LayoutParams ridingLightSelect6 = new RelativeLayout.LayoutParams(
                mRidingLightSelect6.getLayoutParams());
        ridingLightSelect6.width = mDispW;
        ridingLightSelect6.height = (mDispH * 40) / 680;
        ridingLightSelect6.topMargin = (mDispH * 548) / 680;
        mRidingLightSelect6.setLayoutParams(ridingLightSelect6);


        // The dismiss button band runs from 623 to 656. The dismiss text band, from 625 to 655,
        // lies inside it.
        RelativeLayout.LayoutParams ridingLightSettingDismiss_Btn = new RelativeLayout.LayoutParams(
                mRidingLightSettingDismissBtn.getLayoutParams());
        ridingLightSettingDismiss_Btn.width = mDispW;
        ridingLightSettingDismiss_Btn.height = (mDispH * 33) / 680;
        ridingLightSettingDismiss_Btn.topMargin = (mDispH * 623) / 680;
        mRidingLightSettingDismissBtn.setLayoutParams(ridingLightSettingDismiss_Btn);

        RelativeLayout.LayoutParams ridingLightSettingDismiss = new RelativeLayout.LayoutParams(
                mRidingLightDismiss.getLayoutParams());
        ridingLightSettingDismiss.width = mDispW;
        ridingLightSettingDismiss.height = (mDispH * 30) / 680;
        ridingLightSettingDismiss.topMargin = (mDispH * 625) / 680;
        mRidingLightDismiss.setLayoutParams(ridingLightSettingDismiss);

    }
}
