package com.lanbeza.gardia;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Main activity. This part builds the riding screen, wires its buttons,
 * and lays out its views for the current display size.
 */
public class MainActivity extends AppCompatActivity implements View.OnTouchListener {

	private ImageView mSystemSetting = null;
	private ImageView mRidingMain = null;
	private ImageView mRidingBackPage = null;
	private ImageView mRidingLight = null;
	private ImageView mRidingVoice = null;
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
	private ImageView mRidingBatteryStatus = null;
	private ImageView mBtDisableView = null;
	private TextView mRidingBatteryTextView = null;
	private TextView mRidingBatteryRemaining = null;
	private TextView mRidingBtDisconnect = null;

	private boolean mRidingRun = false;
	private boolean mPreHasCar = false;
	private boolean mRidingVoiceOn = true;
	private String mPrePage = "";
	private String mNowPage = "";
	private int mRidingLightMode = 0;
	private int mBleDataTick = 50;
	private int mDevBatteryLevel = 0;
	/**
	 * Display size that every auto-layout value is scaled to.
	 */
	private int mDispW = 0;
	private int mDispH = 0;

	/**
	 * Builds the riding screen. setContentView must come before every findViewById below, and all
	 * views must be bound before any helper here touches them.
	 */
	private void ridingPage() {
		
		mNowPage = "ridingPage";
		mPrePage = "ridingPage";
		// The tick is reset to its initial value of 50 on every entry to the page.
		mBleDataTick = 50;
		setContentView(R.layout.riding_main);
		mRidingMain = (ImageView) findViewById(R.id.iv_riding_main);
		mSystemSetting = (ImageView) findViewById(R.id.iv_system_setting2);
		mRidingBackPage = (ImageView) findViewById(R.id.iv_riding_pre_page);
		mRidingLight = (ImageView) findViewById(R.id.iv_riding_light);
		mRidingVoice = (ImageView) findViewById(R.id.iv_riding_voice);
		mRidingMiddleBar = (ImageView) findViewById(R.id.iv_riding_middle_bar);
		mRidingRader = (ImageView) findViewById(R.id.iv_riding_rader);
		mRidingBatteryStatus = (ImageView) findViewById(R.id.iv_riding_battery_status);
		mBtDisableView = (ImageView) findViewById(R.id.iv_riding_ble_disconnect);
		mRidingBigCar1 = (ImageView) findViewById(R.id.iv_big_car1);
		mRidingBigCar2 = (ImageView) findViewById(R.id.iv_big_car2);
		mRidingBigCar3 = (ImageView) findViewById(R.id.iv_big_car3);
		mRidingBigCar4 = (ImageView) findViewById(R.id.iv_big_car4);
		mRidingBigCar5 = (ImageView) findViewById(R.id.iv_big_car5);
		mRidingBigCar6 = (ImageView) findViewById(R.id.iv_big_car6);
		mRidingBigCar7 = (ImageView) findViewById(R.id.iv_big_car7);
		mRidingBigCar8 = (ImageView) findViewById(R.id.iv_big_car8);
		mRidingSmallCar1 = (ImageView) findViewById(R.id.iv_small_car1);
		mRidingSmallCar2 = (ImageView) findViewById(R.id.iv_small_car2);
		mRidingSmallCar3 = (ImageView) findViewById(R.id.iv_small_car3);
		mRidingSmallCar4 = (ImageView) findViewById(R.id.iv_small_car4);
		mRidingSmallCar5 = (ImageView) findViewById(R.id.iv_small_car5);
		mRidingSmallCar6 = (ImageView) findViewById(R.id.iv_small_car6);
		mRidingSmallCar7 = (ImageView) findViewById(R.id.iv_small_car7);
		mRidingSmallCar8 = (ImageView) findViewById(R.id.iv_small_car8);

		mRidingBigCarAlarm1 = (ImageView) findViewById(R.id.iv_riding_red_alarm1);
		mRidingBigCarAlarm2 = (ImageView) findViewById(R.id.iv_riding_red_alarm2);
		mRidingBigCarAlarm3 = (ImageView) findViewById(R.id.iv_riding_red_alarm3);
		mRidingBigCarAlarm4 = (ImageView) findViewById(R.id.iv_riding_red_alarm4);
		mRidingBigCarAlarm5 = (ImageView) findViewById(R.id.iv_riding_red_alarm5);
		mRidingBigCarAlarm6 = (ImageView) findViewById(R.id.iv_riding_red_alarm6);
		mRidingBigCarAlarm7 = (ImageView) findViewById(R.id.iv_riding_red_alarm7);
		mRidingBigCarAlarm8 = (ImageView) findViewById(R.id.iv_riding_red_alarm8);
		// Alarm overlays start fully opaque, whatever alpha the layout gives them.
		mRidingBigCarAlarm1.setAlpha(1.0f);
		mRidingBigCarAlarm2.setAlpha(1.0f);
		mRidingBigCarAlarm3.setAlpha(1.0f);
		mRidingBigCarAlarm4.setAlpha(1.0f);
		mRidingBigCarAlarm5.setAlpha(1.0f);
		mRidingBigCarAlarm6.setAlpha(1.0f);
		mRidingBigCarAlarm7.setAlpha(1.0f);
		mRidingBigCarAlarm8.setAlpha(1.0f);

		mRidingSmallCarAlarm1 = (ImageView) findViewById(R.id.iv_riding_yellow_alarm1);
		mRidingSmallCarAlarm2 = (ImageView) findViewById(R.id.iv_riding_yellow_alarm2);
		mRidingSmallCarAlarm3 = (ImageView) findViewById(R.id.iv_riding_yellow_alarm3);
		mRidingSmallCarAlarm4 = (ImageView) findViewById(R.id.iv_riding_yellow_alarm4);
		mRidingSmallCarAlarm5 = (ImageView) findViewById(R.id.iv_riding_yellow_alarm5);
		mRidingSmallCarAlarm6 = (ImageView) findViewById(R.id.iv_riding_yellow_alarm6);
		mRidingSmallCarAlarm7 = (ImageView) findViewById(R.id.iv_riding_yellow_alarm7);
		mRidingSmallCarAlarm8 = (ImageView) findViewById(R.id.iv_riding_yellow_alarm8);
		mRidingSmallCarAlarm1.setAlpha(1.0f);
		mRidingSmallCarAlarm2.setAlpha(1.0f);
		mRidingSmallCarAlarm3.setAlpha(1.0f);
		mRidingSmallCarAlarm4.setAlpha(1.0f);
		mRidingSmallCarAlarm5.setAlpha(1.0f);
		mRidingSmallCarAlarm6.setAlpha(1.0f);
		mRidingSmallCarAlarm7.setAlpha(1.0f);
		mRidingSmallCarAlarm8.setAlpha(1.0f);

		mRidingBatteryTextView = (TextView) findViewById(R.id.tv_riding_battery);
		mRidingBatteryRemaining = (TextView) findViewById(R.id.tv_riding_battery_remaining);
		mRidingBtDisconnect = (TextView) findViewById(R.id.tv_riding_ble_disconnect);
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
		params.width = mDispW * 29/360;
		params.height = mDispH * 20/680;
		leftMargin = mDispW * 310/360;
		topMargin = mDispH * 21/680;
		params.leftMargin = leftMargin;
		params.topMargin = topMargin;
		mSystemSetting.setLayoutParams(params);



		params = new RelativeLayout.LayoutParams(mRidingBackPage.getLayoutParams());
		params.width = mDispW * 17/360;
		params.height = mDispH * 17/680;
		leftMargin = mDispW * 15/360;
		topMargin = mDispH * 20/680;
		params.leftMargin = leftMargin;
		params.topMargin = topMargin;
		mRidingBackPage.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(mRidingVoice.getLayoutParams());
		params.width = mDispW*70/360;
		params.height = mDispH*70/680;
		// Voice and light share one row at top 590. Voice spans 185 to 255, and light starts at
		// 273, leaving an 18-unit gap.
		leftMargin = mDispW * 185/360;
		topMargin = mDispH*590/680;
		params.leftMargin = leftMargin;
		params.topMargin = topMargin;
		mRidingVoice.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(mRidingLight.getLayoutParams());
		params.width = mDispW*70/360;
		params.height = mDispH*70/680;
		leftMargin = mDispW * 273/360;
		topMargin = mDispH*590/680;
		params.leftMargin = leftMargin;
		params.topMargin = topMargin;
		mRidingLight.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(mRidingBatteryStatus.getLayoutParams());
		params.width = mDispW * 16/360;
		params.height = mDispH * 22/680;
		leftMargin = mDispW * 26/360;
		topMargin = mDispH * 603/680;
		params.leftMargin = leftMargin;
		params.topMargin = topMargin;
		mRidingBatteryStatus.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(mRidingMiddleBar.getLayoutParams());
		params.width = mDispW*50/360;
		params.height = mDispH*436/680;
		leftMargin = mDispW * 155/360;
		topMargin = mDispH * 112/680;
		params.leftMargin = leftMargin;
		params.topMargin = topMargin;
		mRidingMiddleBar.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(mRidingRader.getLayoutParams());
		// The radar strip spans the full width and the top 114 units of the height.
		params.width = mDispW * 360/360;
		params.height = mDispH * 114/680;
		leftMargin = mDispW * 0/360;
		topMargin = mDispH * 0/680;
		params.leftMargin = leftMargin;
		params.topMargin = topMargin;
		mRidingRader.setLayoutParams(params);

		// Car views get only a width and a height here, with no margins. Big cars are 35 x 70
		// units and small cars 27 x 54, both 1:2. On a 1080 x 2040 display a big car is 105 x 210.
		params = new RelativeLayout.LayoutParams(mRidingBigCar1.getLayoutParams());
		params.width = mDispW*35/360;
		params.height = mDispH*70/680;
		mRidingBigCar1.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(mRidingBigCar2.getLayoutParams());
		params.width = mDispW*35/360;
		params.height = mDispH*70/680;
		mRidingBigCar2.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(mRidingBigCar3.getLayoutParams());
		params.width = mDispW*35/360;
		params.height = mDispH*70/680;
		mRidingBigCar3.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(mRidingBigCar4.getLayoutParams());
		params.width = mDispW*35/360;
		params.height = mDispH*70/680;
		mRidingBigCar4.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(mRidingBigCar5.getLayoutParams());
		params.width = mDispW*35/360;
		params.height = mDispH*70/680;
		mRidingBigCar5.setLayoutParams(params);
		
		params = new RelativeLayout.LayoutParams(mRidingBigCar6.getLayoutParams());
		params.width = mDispW*35/360;
		params.height = mDispH*70/680;
		mRidingBigCar6.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(mRidingBigCar7.getLayoutParams());
		params.width = mDispW*35/360;
		params.height = mDispH*70/680;
		mRidingBigCar7.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(mRidingBigCar8.getLayoutParams());
		params.width = mDispW*35/360;
		params.height = mDispH*70/680;
		mRidingBigCar8.setLayoutParams(params);
		

		params = new RelativeLayout.LayoutParams(mRidingSmallCar1.getLayoutParams());
		params.width = mDispW*27/360;
		params.height = mDispH*54/680;
		mRidingSmallCar1.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(mRidingSmallCar2.getLayoutParams());
		params.width = mDispW*27/360;
		params.height = mDispH*54/680;
		mRidingSmallCar2.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(mRidingSmallCar3.getLayoutParams());
		params.width = mDispW*27/360;
		params.height = mDispH*54/680;
		mRidingSmallCar3.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(mRidingSmallCar4.getLayoutParams());
		params.width = mDispW*27/360;
		params.height = mDispH*54/680;
		mRidingSmallCar4.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(mRidingSmallCar5.getLayoutParams());
		params.width = mDispW*27/360;
		params.height = mDispH*54/680;
		mRidingSmallCar5.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(mRidingSmallCar6.getLayoutParams());
		params.width = mDispW*27/360;
		params.height = mDispH*54/680;
		mRidingSmallCar6.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(mRidingSmallCar7.getLayoutParams());
		params.width = mDispW*27/360;
		params.height = mDispH*54/680;
		mRidingSmallCar7.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(mRidingSmallCar8.getLayoutParams());
		params.width = mDispW*27/360;
		params.height = mDispH*54/680;
		mRidingSmallCar8.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(mRidingBatteryTextView.getLayoutParams());
		params.width = mDispW * 200/360;
		params.height = mDispH * 40/680;
		leftMargin = mDispW * 50/360;
		topMargin = mDispH * 590/680;
		params.leftMargin = leftMargin;
		params.topMargin = topMargin;
		mRidingBatteryTextView.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(mRidingBatteryRemaining.getLayoutParams());
		params.width = mDispW * 200/360;
		params.height = mDispH * 20/680;
		leftMargin = mDispW * 26/360;
		topMargin = mDispH * 630/680;
		params.leftMargin = leftMargin;
		params.topMargin = topMargin;
		mRidingBatteryRemaining.setLayoutParams(params);

		ridingPageAutoLayout2();
	}

	private void ridingPageAutoLayout2(){

		int topMargin = 0,leftMargin = 0;
		RelativeLayout.LayoutParams params = null;

		params = new RelativeLayout.LayoutParams(mRidingBtDisconnect.getLayoutParams());
		topMargin = mDispH * 17/680;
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
		params.width = mRidingBtDisconnect.getMeasuredWidth() + mDispW *40/360;
		params.height = mDispH *34/680;
		// This centers the background, then shifts it left by 7 reference units. With the numbers
		// above: 540 - 210 - 21 = 309.
		leftMargin = mDispW/2 - params.width/2 - mDispW*7/360;
		// The background starts at 10/680 and the text at 17/680, so the text sits 7 units lower
		// inside the 34-unit-high background.
		topMargin = mDispH * 10/680;
		params.leftMargin = leftMargin;
		params.topMargin = topMargin;
		mBtDisableView.setLayoutParams(params);
	}

}
