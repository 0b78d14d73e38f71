package com.lanbeza.gardia;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Each screen is built by swapping the content view and then sizing its views by hand from the
 * display size held in mDispW and mDispH.
 */
public class MainActivity extends AppCompatActivity implements View.OnTouchListener {
  private ImageView mRidingLightSettingHelpMain = null;
  private ImageView mRidingLightSettingHelpDismissBtn = null;

  private ImageView mRidingLightSettingHelpIcon1, mRidingLightSettingHelpIcon2;
  private ImageView mRidingLightSettingHelpIcon3, mRidingLightSettingHelpIcon4;
  private ImageView mRidingLightSettingHelpIcon5, mRidingLightSettingHelpIcon6;

  private ImageView mRidingLightSettingHelpBackBtn = null;

  private TextView mTvRidingLightSettingHelpTitle = null;
  private TextView mTvRidingLightSettingHelpDismiss = null;

  private TextView mTvRidingLightSettingHelpIcon1, mTvRidingLightSettingHelpIcon2;
  private TextView mTvRidingLightSettingHelpIcon3, mTvRidingLightSettingHelpIcon4;
  private TextView mTvRidingLightSettingHelpIcon5, mTvRidingLightSettingHelpIcon6;

  private TextView mTvRidingLightSettingHelpIcon1Sub, mTvRidingLightSettingHelpIcon2Sub;
  private TextView mTvRidingLightSettingHelpIcon3Sub, mTvRidingLightSettingHelpIcon4Sub;
  private TextView mTvRidingLightSettingHelpIcon5Sub, mTvRidingLightSettingHelpIcon6Sub;


  /**
   * Holds the name of the method that built the current screen, set first thing when a screen is
   * shown.
   */
  private String mNowPage = "";

  /**
   * Display size in pixels. It must be set before any auto-layout runs, because at 0 every
   * computed width, height and margin is 0 and the screen collapses.
   */
  private int mDispW = 0, mDispH = 0;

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
    layoutParams2.width = (mDispW * 20) / 360;
    layoutParams2.height = (mDispH * 20) / 680;
    layoutParams2.leftMargin = (mDispW * 20) / 360;
    layoutParams2.topMargin = (mDispH * 77) / 680;
    mRidingLightSettingHelpBackBtn.setLayoutParams(layoutParams2);


    RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(mTvRidingLightSettingHelpTitle.getLayoutParams()); // title.
    // No left margin is set, so the title starts at x = 0 and spans the full width.
    layoutParams3.width = mDispW;
    layoutParams3.height = (mDispH * 30) / 680;
    layoutParams3.topMargin = (mDispH * 72) / 680;
    mTvRidingLightSettingHelpTitle.setLayoutParams(layoutParams3);

    RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(mRidingLightSettingHelpDismissBtn.getLayoutParams()); // dismiss btn.
    layoutParams4.width = mDispW;
    layoutParams4.height = (mDispH * 33) / 680;
    layoutParams4.topMargin = (mDispH * 623) / 680;
    mRidingLightSettingHelpDismissBtn.setLayoutParams(layoutParams4);


    RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(mTvRidingLightSettingHelpDismiss.getLayoutParams());
    layoutParams5.width = mDispW;
    layoutParams5.height = (mDispH * 30) / 680;
    // This sits two reference units below the dismiss button's top, so the text overlays the
    // button image.
    layoutParams5.topMargin = (mDispH * 625) / 680;
    mTvRidingLightSettingHelpDismiss.setLayoutParams(layoutParams5);


    RelativeLayout.LayoutParams layoutParams6 = new RelativeLayout.LayoutParams(mRidingLightSettingHelpIcon1.getLayoutParams());
    layoutParams6.width = (mDispW * 28) / 360;
    layoutParams6.height = (mDispH * 28) / 680;
    layoutParams6.leftMargin = (mDispW * 24) / 360;
    layoutParams6.topMargin = (mDispH * 120) / 680;
    mRidingLightSettingHelpIcon1.setLayoutParams(layoutParams6);


    RelativeLayout.LayoutParams layoutParams7 = new RelativeLayout.LayoutParams(mTvRidingLightSettingHelpIcon1.getLayoutParams());
    layoutParams7.width = (mDispW * 200) / 360;
    layoutParams7.height = (mDispH * 40) / 680;
    // The label starts 5 units right of its icon. At 1080 px wide that is 72 + 84 + 15 = 171.
    layoutParams7.leftMargin = layoutParams6.leftMargin + layoutParams6.width + (mDispW * 5) / 360;
    layoutParams7.topMargin = layoutParams6.topMargin + (mDispH * 2) / 680;
    mTvRidingLightSettingHelpIcon1.setLayoutParams(layoutParams7);

    RelativeLayout.LayoutParams layoutParams8 = new RelativeLayout.LayoutParams(mTvRidingLightSettingHelpIcon1Sub.getLayoutParams());
    layoutParams8.width = (mDispW * 310) / 360;
    layoutParams8.height = (mDispH * 40) / 680;
    layoutParams8.leftMargin = layoutParams6.leftMargin;
    // The sub-text sits 2 units below the icon, aligned with the icon's left edge.
    layoutParams8.topMargin = layoutParams6.topMargin + layoutParams6.height + (mDispH * 2) / 680;
    mTvRidingLightSettingHelpIcon1Sub.setLayoutParams(layoutParams8);



    RelativeLayout.LayoutParams layoutParams9 = new RelativeLayout.LayoutParams(mRidingLightSettingHelpIcon2.getLayoutParams());
    layoutParams9.width = (mDispW * 28) / 360;
    layoutParams9.height = (mDispH * 28) / 680;
    layoutParams9.leftMargin = (mDispW * 24) / 360;
    // Each row is placed below the previous row's sub-text, so these must be computed in order.
    // Changing any earlier height or gap shifts every row beneath it. At the 680 px reference, the
    // icon tops are 120, 192, 264, 386, 458 and 530. The last sub-text ends at 600, above the
    // dismiss button at 623.
    layoutParams9.topMargin = layoutParams8.topMargin + layoutParams8.height + (mDispH * 2) / 680;
    mRidingLightSettingHelpIcon2.setLayoutParams(layoutParams9);

    RelativeLayout.LayoutParams layoutParams10 = new RelativeLayout.LayoutParams(mTvRidingLightSettingHelpIcon2.getLayoutParams());
    layoutParams10.width = (mDispW * 200) / 360;
    layoutParams10.height = (mDispH * 40) / 680;
    layoutParams10.leftMargin = layoutParams9.leftMargin + layoutParams9.width + (mDispW * 5) / 360;
    layoutParams10.topMargin = layoutParams9.topMargin + (mDispH * 2) / 680;
    mTvRidingLightSettingHelpIcon2.setLayoutParams(layoutParams10);

    RelativeLayout.LayoutParams layoutParams11 = new RelativeLayout.LayoutParams(mTvRidingLightSettingHelpIcon2Sub.getLayoutParams());
    layoutParams11.width = (mDispW * 310) / 360;
    layoutParams11.height = (mDispH * 40) / 680;
    layoutParams11.leftMargin = layoutParams9.leftMargin;
    layoutParams11.topMargin = layoutParams9.topMargin + layoutParams9.height + (mDispH * 2) / 680;
    mTvRidingLightSettingHelpIcon2Sub.setLayoutParams(layoutParams11);



    RelativeLayout.LayoutParams layoutParams12 = new RelativeLayout.LayoutParams(mRidingLightSettingHelpIcon3.getLayoutParams());
    layoutParams12.width = (mDispW * 28) / 360;
    layoutParams12.height = (mDispH * 28) / 680;
    layoutParams12.leftMargin = (mDispW * 24) / 360;
    layoutParams12.topMargin = layoutParams11.topMargin + layoutParams11.height + (mDispH * 2) / 680;
    mRidingLightSettingHelpIcon3.setLayoutParams(layoutParams12);

    RelativeLayout.LayoutParams layoutParams13 = new RelativeLayout.LayoutParams(mTvRidingLightSettingHelpIcon3.getLayoutParams());
    layoutParams13.width = (mDispW * 200) / 360;
    layoutParams13.height = (mDispH * 40) / 680;
    layoutParams13.leftMargin = layoutParams12.leftMargin + layoutParams12.width + (mDispW * 5) / 360;
    layoutParams13.topMargin = layoutParams12.topMargin + (mDispH * 2) / 680;
    mTvRidingLightSettingHelpIcon3.setLayoutParams(layoutParams13);

    RelativeLayout.LayoutParams layoutParams14 = new RelativeLayout.LayoutParams(mTvRidingLightSettingHelpIcon3Sub.getLayoutParams());
    layoutParams14.width = (mDispW * 310) / 360;
    // The third sub-text is taller than the others (70 vs 40 units).
    layoutParams14.height = (mDispH * 70) / 680;
    layoutParams14.leftMargin = layoutParams12.leftMargin;
    layoutParams14.topMargin = layoutParams12.topMargin + layoutParams12.height + (mDispH * 2) / 680;
    mTvRidingLightSettingHelpIcon3Sub.setLayoutParams(layoutParams14);




    RelativeLayout.LayoutParams layoutParams15 = new RelativeLayout.LayoutParams(mRidingLightSettingHelpIcon4.getLayoutParams());
    layoutParams15.width = (mDispW * 28) / 360;
    layoutParams15.height = (mDispH * 28) / 680;
    layoutParams15.leftMargin = (mDispW * 24) / 360;
    // The gap before row four is 22 units rather than 2, which makes room below the taller third
    // sub-text.
    layoutParams15.topMargin = layoutParams14.topMargin + layoutParams14.height + (mDispH * 22) / 680;
    mRidingLightSettingHelpIcon4.setLayoutParams(layoutParams15);

    RelativeLayout.LayoutParams layoutParams16 = new RelativeLayout.LayoutParams(mTvRidingLightSettingHelpIcon4.getLayoutParams());
    layoutParams16.width = (mDispW * 200) / 360;
    layoutParams16.height = (mDispH * 40) / 680;
    layoutParams16.leftMargin = layoutParams15.leftMargin + layoutParams15.width + (mDispW * 5) / 360;
    // The label offset here is 3 units, against 2 for most rows and 4 for row five.
    layoutParams16.topMargin = layoutParams15.topMargin + (mDispH * 3) / 680;
    mTvRidingLightSettingHelpIcon4.setLayoutParams(layoutParams16);

    RelativeLayout.LayoutParams layoutParams17 = new RelativeLayout.LayoutParams(mTvRidingLightSettingHelpIcon4Sub.getLayoutParams());
    layoutParams17.width = (mDispW * 310) / 360;
    layoutParams17.height = (mDispH * 40) / 680;
    layoutParams17.leftMargin = layoutParams15.leftMargin;
    layoutParams17.topMargin = layoutParams15.topMargin + layoutParams15.height + (mDispH * 2) / 680;
    mTvRidingLightSettingHelpIcon4Sub.setLayoutParams(layoutParams17);



    RelativeLayout.LayoutParams layoutParams18 = new RelativeLayout.LayoutParams(mRidingLightSettingHelpIcon5.getLayoutParams());
    layoutParams18.width = (mDispW * 28) / 360;
    layoutParams18.height = (mDispH * 28) / 680;
    layoutParams18.leftMargin = (mDispW * 24) / 360;
    layoutParams18.topMargin = layoutParams17.topMargin + layoutParams17.height + (mDispH * 2) / 680;
    mRidingLightSettingHelpIcon5.setLayoutParams(layoutParams18);

    RelativeLayout.LayoutParams layoutParams19 = new RelativeLayout.LayoutParams(mTvRidingLightSettingHelpIcon5.getLayoutParams());
    layoutParams19.width = (mDispW * 200) / 360;
    layoutParams19.height = (mDispH * 40) / 680;
    layoutParams19.leftMargin = layoutParams18.leftMargin + layoutParams18.width + (mDispW * 5) / 360;
    layoutParams19.topMargin = layoutParams18.topMargin + (mDispH * 4) / 680;
    mTvRidingLightSettingHelpIcon5.setLayoutParams(layoutParams19);

    RelativeLayout.LayoutParams layoutParams20 = new RelativeLayout.LayoutParams(mTvRidingLightSettingHelpIcon5Sub.getLayoutParams());
    layoutParams20.width = (mDispW * 310) / 360;
    layoutParams20.height = (mDispH * 40) / 680;
    layoutParams20.leftMargin = layoutParams18.leftMargin;
    layoutParams20.topMargin = layoutParams18.topMargin + layoutParams18.height + (mDispH * 2) / 680;
    mTvRidingLightSettingHelpIcon5Sub.setLayoutParams(layoutParams20);




    RelativeLayout.LayoutParams layoutParams21 = new RelativeLayout.LayoutParams(mRidingLightSettingHelpIcon6.getLayoutParams());
    layoutParams21.width = (mDispW * 28) / 360;
    layoutParams21.height = (mDispH * 28) / 680;
    layoutParams21.leftMargin = (mDispW * 24) / 360;
    layoutParams21.topMargin = layoutParams20.topMargin + layoutParams20.height + (mDispH * 2) / 680;
    mRidingLightSettingHelpIcon6.setLayoutParams(layoutParams21);

    RelativeLayout.LayoutParams layoutParams22 = new RelativeLayout.LayoutParams(mTvRidingLightSettingHelpIcon6.getLayoutParams());
    layoutParams22.width = (mDispW * 200) / 360;
    layoutParams22.height = (mDispH * 40) / 680;
    layoutParams22.leftMargin = layoutParams21.leftMargin + layoutParams21.width + (mDispW * 5) / 360;
    layoutParams22.topMargin = layoutParams21.topMargin + (mDispH * 2) / 680;
    mTvRidingLightSettingHelpIcon6.setLayoutParams(layoutParams22);

    RelativeLayout.LayoutParams layoutParams23 = new RelativeLayout.LayoutParams(mTvRidingLightSettingHelpIcon6Sub.getLayoutParams());
    layoutParams23.width = (mDispW * 310) / 360;
    layoutParams23.height = (mDispH * 40) / 680;
    layoutParams23.leftMargin = layoutParams21.leftMargin;
    layoutParams23.topMargin = layoutParams21.topMargin + layoutParams21.height + (mDispH * 2) / 680;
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

}
