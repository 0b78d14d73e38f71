package com.lanbeza.gardia;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements View.OnTouchListener {

    private int mDispW = 0;
    private int mDispH = 0;
    private TextView mSystemSettingDevConnModelName = null;
    private TextView mSystemSettingDevConnNameTitle = null;
    private EditText mSystemSettingDevConnName = null;
    private TextView mSystemSettingDevConnTypeTitle = null;
    private TextView mSystemSettingDevConnType = null;
    private TextView mSystemSettingDevConnUuidTitle = null;
    private TextView mSystemSettingDevConnUuid = null;
    private TextView mSystemSettingDevConnConnectBtn = null;
    private TextView mSystemSettingDevConnDisconnectBtn = null;
    private TextView mSystemSettingDevConnForgetBtn = null;
    private ImageView mSystemSettingDeviceManageConnBackBtn = null;
    private ImageView mSystemSettingDeviceManageConnMain = null;
    private ImageView mSystemSettingDeviceManageConnConnectBtn = null;
    private ImageView mSystemSettingDeviceManageConnDisconnectBtn = null;
    private ImageView mSystemSettingDeviceManageConnForgetBtn = null;
    private ImageView mLanguagesMain = null;
    private ImageView mLanguagesBackBtn = null;
    private ImageView mAboutMain = null;
    private ImageView mAboutBackBtn = null;
    private ImageView mAboutItem1 = null;
    private ImageView mAboutItem2 = null;
    private ImageView mAboutItem3 = null;
    private TextView mLanguagesTitle = null;
    private ListView mListLangItem;
    private LanguageListBaseAdapter mLanguageListBaseAdapter;
    private ArrayList<LanguageObj> mListLanguage;
    private TextView mTvAboutMainTitle = null;
    private TextView mTvAboutItem1Title = null;
    private TextView mTvAboutItem2Title = null;
    private TextView mTvAboutItem3Title = null;
    private TextView mTvAboutItem1 = null;
    private TextView mTvAboutItem2 = null;
    private TextView mTvAboutItem3 = null;
    private TextView mTvAboutItem4 = null;
    private boolean mForceSkip = false;
    private String mNowPage = "";
    /**
     * The default is taken from index 15, so SYS_LANG_TAB must have at least 16 entries.
     */
    private String mSystemLang = MainActivity.SYS_LANG_TAB[15];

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
        parameter_layoutParams.width         = (mDispW*18)/360;
        parameter_layoutParams.height        = (mDispH*18)/680;
        parameter_layoutParams.leftMargin    = (mDispW*20)/360;
        parameter_layoutParams.topMargin     = (mDispH*22)/680;
        mSystemSettingDeviceManageConnBackBtn.setLayoutParams(parameter_layoutParams);
        parameter_layoutParams = new RelativeLayout.LayoutParams(mSystemSettingDevConnModelName.getLayoutParams());
        parameter_layoutParams.width         = (mDispW*310)/360;
        parameter_layoutParams.height        = (mDispH*30)/680;
        parameter_layoutParams.leftMargin    = (mDispW*50)/360;
        parameter_layoutParams.topMargin     = (mDispH*16)/680;
        mSystemSettingDevConnModelName.setLayoutParams(parameter_layoutParams);

        parameter_layoutParams = new RelativeLayout.LayoutParams(mSystemSettingDevConnNameTitle.getLayoutParams());
        parameter_layoutParams.width         = (mDispW*200)/360;
        parameter_layoutParams.height        = (mDispH*30)/680;
        parameter_layoutParams.leftMargin    = (mDispW*20)/360;
        parameter_layoutParams.topMargin     = (mDispH*65)/680;
        mSystemSettingDevConnNameTitle.setLayoutParams(parameter_layoutParams);
        parameter_layoutParams = new RelativeLayout.LayoutParams(mSystemSettingDevConnName.getLayoutParams());
        parameter_layoutParams.width         = (mDispW*340)/360;
        parameter_layoutParams.height        = (mDispH*30)/680;
        parameter_layoutParams.topMargin     = (mDispH*65)/680;
        mSystemSettingDevConnName.setLayoutParams(parameter_layoutParams);

        RelativeLayout.LayoutParams parameter_layoutParams2 = null;
        parameter_layoutParams = new RelativeLayout.LayoutParams(mSystemSettingDevConnTypeTitle.getLayoutParams());
        parameter_layoutParams.width         = (mDispW*200)/360;
        parameter_layoutParams.height        = (mDispH*30)/680;
        parameter_layoutParams.leftMargin    = (mDispW*20)/360;
        parameter_layoutParams.topMargin     = (mDispH*121)/680;
        mSystemSettingDevConnTypeTitle.setLayoutParams(parameter_layoutParams);
        // The type value copies the title's topMargin so both sit on one row. Only its leftMargin
        // differs.
        parameter_layoutParams2 = parameter_layoutParams;
        parameter_layoutParams = new RelativeLayout.LayoutParams(mSystemSettingDevConnType.getLayoutParams());
        parameter_layoutParams.width         = (mDispW*200)/360;
        parameter_layoutParams.height        = (mDispH*30)/680;
        parameter_layoutParams.leftMargin    = (mDispW*310)/360;
        parameter_layoutParams.topMargin     = parameter_layoutParams2.topMargin;
        mSystemSettingDevConnType.setLayoutParams(parameter_layoutParams);

        parameter_layoutParams = new RelativeLayout.LayoutParams(mSystemSettingDevConnUuidTitle.getLayoutParams());
        parameter_layoutParams.width         = (mDispW*200)/360;
        parameter_layoutParams.height        = (mDispH*30)/680;
        parameter_layoutParams.leftMargin    = (mDispW*20)/360;
        parameter_layoutParams.topMargin     = (mDispH*178)/680;
        mSystemSettingDevConnUuidTitle.setLayoutParams(parameter_layoutParams);
        // The same pairing as the type row: the UUID value takes the title's topMargin.
        parameter_layoutParams2 = parameter_layoutParams;
        parameter_layoutParams = new RelativeLayout.LayoutParams(mSystemSettingDevConnUuid.getLayoutParams());
        parameter_layoutParams.width         = (mDispW*200)/360;
        parameter_layoutParams.height        = (mDispH*30)/680;
        parameter_layoutParams.leftMargin    = (mDispW*180)/360;
        parameter_layoutParams.topMargin     = parameter_layoutParams2.topMargin;
        mSystemSettingDevConnUuid.setLayoutParams(parameter_layoutParams);

        parameter_layoutParams = new RelativeLayout.LayoutParams(mSystemSettingDeviceManageConnConnectBtn.getLayoutParams());
        parameter_layoutParams.width         = (mDispW*310)/360;
        parameter_layoutParams.height        = (mDispH*110)/680;
        parameter_layoutParams.leftMargin    = (mDispW*25)/360;
        parameter_layoutParams.topMargin     = (mDispH*500)/680;
        mSystemSettingDeviceManageConnConnectBtn.setLayoutParams(parameter_layoutParams);
        // Disconnect and forget share topMargin 585. systemSettingDevManageConnBtnType shows only
        // one of them at a time.
        parameter_layoutParams = new RelativeLayout.LayoutParams(mSystemSettingDeviceManageConnDisconnectBtn.getLayoutParams());
        parameter_layoutParams.width         = (mDispW*310)/360;
        parameter_layoutParams.height        = (mDispH*110)/680;
        parameter_layoutParams.leftMargin    = (mDispW*25)/360;
        parameter_layoutParams.topMargin     = (mDispH*585)/680;
        mSystemSettingDeviceManageConnDisconnectBtn.setLayoutParams(parameter_layoutParams);
        parameter_layoutParams = new RelativeLayout.LayoutParams(mSystemSettingDeviceManageConnForgetBtn.getLayoutParams());
        parameter_layoutParams.width         = (mDispW*310)/360;
        parameter_layoutParams.height        = (mDispH*110)/680;
        parameter_layoutParams.leftMargin    = (mDispW*25)/360;
        parameter_layoutParams.topMargin     = (mDispH*585)/680;
        mSystemSettingDeviceManageConnForgetBtn.setLayoutParams(parameter_layoutParams);

        parameter_layoutParams = new RelativeLayout.LayoutParams(mSystemSettingDevConnConnectBtn.getLayoutParams());
        parameter_layoutParams.width         = mDispW;
        parameter_layoutParams.height        = (mDispH*30)/680;
        parameter_layoutParams.topMargin     = (mDispH*540)/680;
        mSystemSettingDevConnConnectBtn.setLayoutParams(parameter_layoutParams);
        parameter_layoutParams = new RelativeLayout.LayoutParams(mSystemSettingDevConnDisconnectBtn.getLayoutParams());
        parameter_layoutParams.width         = mDispW;
        parameter_layoutParams.height        = (mDispH*30)/680;
        parameter_layoutParams.topMargin     = (mDispH*617)/680;
        mSystemSettingDevConnDisconnectBtn.setLayoutParams(parameter_layoutParams);
        // No width is set here, so the forget label keeps the width copied from its existing
        // layout params.
        parameter_layoutParams = new RelativeLayout.LayoutParams(mSystemSettingDevConnForgetBtn.getLayoutParams());
        parameter_layoutParams.height        = (mDispH*30)/680;
        parameter_layoutParams.topMargin     = (mDispH*617)/680;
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
        parameter_layoutParams.width         = (mDispW*18)/360;
        parameter_layoutParams.height        = (mDispH*18)/680;
        parameter_layoutParams.leftMargin    = (mDispW*20)/360;
        parameter_layoutParams.topMargin     = (mDispH*22)/680;
        mLanguagesBackBtn.setLayoutParams(parameter_layoutParams);
        parameter_layoutParams = new RelativeLayout.LayoutParams(mLanguagesTitle.getLayoutParams());
        parameter_layoutParams.width         = mDispW;
        parameter_layoutParams.height        = (mDispH*30)/680;
        parameter_layoutParams.leftMargin    = (mDispW*50)/360;
        parameter_layoutParams.topMargin     = (mDispH*16)/680;
        mLanguagesTitle.setLayoutParams(parameter_layoutParams);
        parameter_layoutParams = new RelativeLayout.LayoutParams(mListLangItem.getLayoutParams());
        parameter_layoutParams.width         = (mDispW*360)/360;
        parameter_layoutParams.height        = (mDispH*680)/680;
        parameter_layoutParams.leftMargin    = 0;
        // The list starts 60 design units down, below the header row.
        parameter_layoutParams.topMargin     = (mDispH*60)/680;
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

        mTvAboutItem1.setText("1.8.91");
        mTvAboutItem2.setText("2023.01.30");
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
        parameter_layoutParams.width         = (mDispW*18)/360;
        parameter_layoutParams.height        = (mDispH*18)/680;
        parameter_layoutParams.leftMargin    = (mDispW*20)/360;
        parameter_layoutParams.topMargin     = (mDispH*22)/680;
        mAboutBackBtn.setLayoutParams(parameter_layoutParams);
        parameter_layoutParams = new RelativeLayout.LayoutParams(mTvAboutMainTitle.getLayoutParams());
        parameter_layoutParams.width         = mDispW;
        parameter_layoutParams.height        = (mDispH*30)/680;
        parameter_layoutParams.leftMargin    = (mDispW*50)/360;
        parameter_layoutParams.topMargin     = (mDispH*16)/680;
        mTvAboutMainTitle.setLayoutParams(parameter_layoutParams);

        RelativeLayout.LayoutParams parameter_layoutParams2 = null;
        parameter_layoutParams = new RelativeLayout.LayoutParams(mAboutItem1.getLayoutParams());
        parameter_layoutParams.width         = (mDispW*360)/360;
        parameter_layoutParams.height        = (mDispH*40)/680;
        parameter_layoutParams.leftMargin    = 0;
        parameter_layoutParams.topMargin     = (mDispH*55)/680;
        mAboutItem1.setLayoutParams(parameter_layoutParams);
        // The row background's params are kept so the next row and this row's labels can be placed
        // relative to it.
        parameter_layoutParams2 = parameter_layoutParams;
        parameter_layoutParams = new RelativeLayout.LayoutParams(mTvAboutItem1Title.getLayoutParams());
        parameter_layoutParams.width         = (mDispW*200)/360;
        parameter_layoutParams.height        = (mDispH*30)/680;
        parameter_layoutParams.leftMargin    = (mDispW*20)/360;
        // Title and value share one offset, so they sit on the same line inside the row.
        parameter_layoutParams.topMargin     = parameter_layoutParams2.topMargin+((mDispH*10)/680);
        mTvAboutItem1Title.setLayoutParams(parameter_layoutParams);
        parameter_layoutParams = new RelativeLayout.LayoutParams(mTvAboutItem1.getLayoutParams());
        parameter_layoutParams.width         = (mDispW*330)/360;
        parameter_layoutParams.height        = (mDispH*30)/680;
        parameter_layoutParams.topMargin     = parameter_layoutParams2.topMargin+((mDispH*10)/680);
        mTvAboutItem1.setLayoutParams(parameter_layoutParams);

        parameter_layoutParams = new RelativeLayout.LayoutParams(mAboutItem2.getLayoutParams());
        parameter_layoutParams.width         = (mDispW*360)/360;
        parameter_layoutParams.height        = (mDispH*40)/680;
        parameter_layoutParams.leftMargin    = 0;
        // This stacks directly under row 1 with no gap.
        parameter_layoutParams.topMargin     = parameter_layoutParams2.topMargin+parameter_layoutParams2.height;
        mAboutItem2.setLayoutParams(parameter_layoutParams);
        parameter_layoutParams2 = parameter_layoutParams;
        parameter_layoutParams = new RelativeLayout.LayoutParams(mTvAboutItem2Title.getLayoutParams());
        parameter_layoutParams.width         = (mDispW*200)/360;
        parameter_layoutParams.height        = (mDispH*30)/680;
        parameter_layoutParams.leftMargin    = (mDispW*20)/360;
        parameter_layoutParams.topMargin     = parameter_layoutParams2.topMargin+((mDispH*7)/680);
        mTvAboutItem2Title.setLayoutParams(parameter_layoutParams);
        parameter_layoutParams = new RelativeLayout.LayoutParams(mTvAboutItem2.getLayoutParams());
        parameter_layoutParams.width         = (mDispW*330)/360;
        parameter_layoutParams.height        = (mDispH*30)/680;
        parameter_layoutParams.topMargin     = parameter_layoutParams2.topMargin+((mDispH*7)/680);
        mTvAboutItem2.setLayoutParams(parameter_layoutParams);

        parameter_layoutParams = new RelativeLayout.LayoutParams(mAboutItem3.getLayoutParams());
        parameter_layoutParams.width         = (mDispW*360)/360;
        parameter_layoutParams.height        = (mDispH*60)/680;
        parameter_layoutParams.leftMargin    = 0;
        // This row is taller (60) than the first two (40) to fit its text.
        parameter_layoutParams.topMargin     = parameter_layoutParams2.topMargin+parameter_layoutParams2.height;
        mAboutItem3.setLayoutParams(parameter_layoutParams);
        parameter_layoutParams2 = parameter_layoutParams;
        parameter_layoutParams = new RelativeLayout.LayoutParams(mTvAboutItem3Title.getLayoutParams());
        parameter_layoutParams.width         = (mDispW*200)/360;
        parameter_layoutParams.height        = (mDispH*30)/680;
        parameter_layoutParams.leftMargin    = (mDispW*20)/360;
        parameter_layoutParams.topMargin     = parameter_layoutParams2.topMargin+((mDispH*15)/680);
        mTvAboutItem3Title.setLayoutParams(parameter_layoutParams);
        parameter_layoutParams = new RelativeLayout.LayoutParams(mTvAboutItem3.getLayoutParams());
        parameter_layoutParams.width         = (mDispW*330)/360;
        parameter_layoutParams.height        = (mDispH*30)/680;
        parameter_layoutParams.topMargin     = parameter_layoutParams2.topMargin+((mDispH*15)/680);
        mTvAboutItem3.setLayoutParams(parameter_layoutParams);

        parameter_layoutParams = new RelativeLayout.LayoutParams(mTvAboutItem4.getLayoutParams());
        parameter_layoutParams.width         = (mDispW*300)/360;
        parameter_layoutParams.height        = (mDispH*30)/680;
        parameter_layoutParams.leftMargin    = (mDispW*20)/360;
        // The last label sits 15 design units below the bottom of row 3 and has no background row
        // of its own.
        parameter_layoutParams.topMargin     = parameter_layoutParams2.topMargin+parameter_layoutParams2.height+(mDispH*15)/680;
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
}
