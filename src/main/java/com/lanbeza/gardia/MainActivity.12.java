package com.lanbeza.gardia;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanbeza.gardia.BLEmodel.BLEService;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements View.OnTouchListener{
    private BLEService mBleService;
    private BluetoothAdapter mBluetoothAdapter;
    private ArrayList<String[]> mSaveDevLists;
    private ListView mExistDevListView;
    private ArrayList<String[]> mExistDevLists;
    private ExistDeviceListBaseAdapter mExistDeviceDataAdapter;
    private int mExistDevMapLists[] = new int[0];
    private int mExistDevMapListsIdx=0;
    private ImageView mSystemSettingAlarmMain = null;
    private ImageView mSystemSettingAlarmBackBtn = null;
    private ImageView mSystemSettingAlarmItemSelect1 = null;
    private ImageView mSystemSettingAlarmItemSelect2 = null;
    private ImageView mSystemSettingAlarmItemSelect3 = null;
    private ImageView mSystemSettingUserWarningsMain = null;
    private ImageView mSystemSettingUserWarningsBackBtn = null;
    private ImageView mSystemSettingDeviceManageMain = null;
    private ImageView mSystemSettingDeviceManageBackBtn = null;
    private ImageView mSystemSettingDeviceManageAddNew = null;
    private ImageView mSystemSettingDeviceManageAddNewBtn = null;
    private ImageView mSystemSettingDeviceManageConnect = null;
    private ImageView mSystemSettingDeviceManageCar = null;
    private TextView mSystemSettingAlarmBackTitle = null;
    private TextView mSystemSettingUserWarningsBackTitle = null;
    private TextView mSystemSettingUserWarningsts = null;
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
    private boolean mBleScanning = false;
    private boolean mSystemVoiceOn = true;
    private boolean mForceReturnSystemSettingDeviceManagePage = false;
    private boolean mSystemSettingDeviceManageConnectBtnEnable = false;
    private boolean mDevBleChangeConnectDo = false;
    private boolean mBleSystemOff = false;
    private boolean mBleScanningReturnDiscover = true;
    private boolean mDevBleForceConnectDo = false;
    private String mNowPage = "";
    private int mDevReConnectIndex = 0;
    private int mDispW = 0;
    private int mDispH = 0;
    private int mSaveDevDataIdx = 0;

    private void systemSettingAlarmPageAutoLayout()
    {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mSystemSettingAlarmMain.getLayoutParams());
        params.width=mDispW;
        params.height=mDispH;
        mSystemSettingAlarmMain.setLayoutParams(params);

        RelativeLayout.LayoutParams params_iv_system_setting_alarm_pre_page = new RelativeLayout.LayoutParams(mSystemSettingAlarmBackBtn.getLayoutParams());
        // Sizes are scaled from a 360x680 design grid with integer division, so they truncate. For
        // example, on a 1080x2040 screen this is 1080*18/360=54 wide and 2040*18/680=54 high.
        params_iv_system_setting_alarm_pre_page.width = (mDispW*18)/360;
        params_iv_system_setting_alarm_pre_page.height = (mDispH*18)/680;
        params_iv_system_setting_alarm_pre_page.leftMargin = (mDispW*20)/360;
        params_iv_system_setting_alarm_pre_page.topMargin =  (mDispH*22)/680;
        mSystemSettingAlarmBackBtn.setLayoutParams(params_iv_system_setting_alarm_pre_page);

        RelativeLayout.LayoutParams params_tv_system_setting_alarm_pre_page_title = new RelativeLayout.LayoutParams(mSystemSettingAlarmBackTitle.getLayoutParams());
        params_tv_system_setting_alarm_pre_page_title.width = mDispW;
        params_tv_system_setting_alarm_pre_page_title.height = (mDispH*30)/680;
        params_tv_system_setting_alarm_pre_page_title.leftMargin =  (mDispW*50)/360;
        params_tv_system_setting_alarm_pre_page_title.topMargin =  (mDispH*16)/680;
        mSystemSettingAlarmBackTitle.setLayoutParams(params_tv_system_setting_alarm_pre_page_title);

        RelativeLayout.LayoutParams params_iv_system_setting_alarm_item_select1 = new RelativeLayout.LayoutParams(mSystemSettingAlarmItemSelect1 .getLayoutParams());
        params_iv_system_setting_alarm_item_select1.width = (mDispW*360)/360;
        params_iv_system_setting_alarm_item_select1.height = (mDispH*55)/680;
        params_iv_system_setting_alarm_item_select1.leftMargin =  (mDispW*0)/360;
        params_iv_system_setting_alarm_item_select1.topMargin =  (mDispH*56)/680;
        mSystemSettingAlarmItemSelect1.setLayoutParams(params_iv_system_setting_alarm_item_select1);

        RelativeLayout.LayoutParams params_tv_system_setting_alarm_item1 = new RelativeLayout.LayoutParams(mSystemSettingAlarmItem1.getLayoutParams());
        params_tv_system_setting_alarm_item1.width = (mDispW*240)/360;
        params_tv_system_setting_alarm_item1.height = (mDispH*40)/680;
        params_tv_system_setting_alarm_item1.leftMargin =  (mDispW*55)/360;
        params_tv_system_setting_alarm_item1.topMargin =  (mDispH*72)/680;
        mSystemSettingAlarmItem1.setLayoutParams(params_tv_system_setting_alarm_item1);

        RelativeLayout.LayoutParams params_iv_system_setting_alarm_item_select2 = new RelativeLayout.LayoutParams(mSystemSettingAlarmItemSelect2 .getLayoutParams());
        params_iv_system_setting_alarm_item_select2.width = mDispW;
        params_iv_system_setting_alarm_item_select2.height = (mDispH*55)/680;
        params_iv_system_setting_alarm_item_select2.leftMargin =  0;
        params_iv_system_setting_alarm_item_select2.topMargin =  (mDispH*111)/680;
        mSystemSettingAlarmItemSelect2.setLayoutParams(params_iv_system_setting_alarm_item_select2);

        RelativeLayout.LayoutParams params_tv_system_setting_alarm_item2 = new RelativeLayout.LayoutParams(mSystemSettingAlarmItem2.getLayoutParams());
        params_tv_system_setting_alarm_item2.width = (mDispW*240)/360;
        params_tv_system_setting_alarm_item2.height = (mDispH*40)/680;
        params_tv_system_setting_alarm_item2.leftMargin =  (mDispW*55)/360;
        params_tv_system_setting_alarm_item2.topMargin =   (mDispH*127)/680;
        mSystemSettingAlarmItem2.setLayoutParams(params_tv_system_setting_alarm_item2);

        RelativeLayout.LayoutParams params_iv_system_setting_alarm_item_select3 = new RelativeLayout.LayoutParams(mSystemSettingAlarmItemSelect3 .getLayoutParams());
        params_iv_system_setting_alarm_item_select3.width = (mDispW*360)/360;
        params_iv_system_setting_alarm_item_select3.height = (mDispH*55)/680;
        params_iv_system_setting_alarm_item_select3.leftMargin =  (mDispW*0)/360;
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
        params_tv_system_setting_alarm_item3.width = (mDispW*240)/360;
        params_tv_system_setting_alarm_item3.height = (mDispH*40)/680;
        params_tv_system_setting_alarm_item3.leftMargin =  (mDispW*55)/360;
        if(mSystemVoiceOn)
        {
            // With mDispH=680 this is 181, which is 15 below row 3's top of 111+55=166.
            params_tv_system_setting_alarm_item3.topMargin =  (mDispH*181)/680;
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

        mSystemSettingUserWarningsMain = (ImageView) findViewById(R.id.system_setting_userwarnings);
        mSystemSettingUserWarningsBackBtn = (ImageView) findViewById(R.id.iv_system_setting_userwarnings_pre_page);
        mSystemSettingUserWarningsBackTitle = (TextView) findViewById(R.id.tv_system_setting_userwarnings_pre_page_title);
        mSystemSettingUserWarningsts = (TextView) findViewById(R.id.tv_system_setting_userwarnings_subcontent);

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
        params_iv_system_setting_userwarnings_pre_page.width = (mDispW*18)/360;
        params_iv_system_setting_userwarnings_pre_page.height = (mDispH*18)/680;
        params_iv_system_setting_userwarnings_pre_page.leftMargin = (mDispW*22)/360;
        params_iv_system_setting_userwarnings_pre_page.topMargin =  (mDispH*22)/680;
        mSystemSettingUserWarningsBackBtn.setLayoutParams(params_iv_system_setting_userwarnings_pre_page);

        RelativeLayout.LayoutParams params_tv_system_setting_userwarnings_pre_page_title = new RelativeLayout.LayoutParams(mSystemSettingUserWarningsBackTitle.getLayoutParams());
        params_tv_system_setting_userwarnings_pre_page_title.width = mDispW;
        params_tv_system_setting_userwarnings_pre_page_title.height = (mDispH*30)/680;
        params_tv_system_setting_userwarnings_pre_page_title.leftMargin =  (mDispW*50)/360;
        params_tv_system_setting_userwarnings_pre_page_title.topMargin =  (mDispH*16)/680;
        mSystemSettingUserWarningsBackTitle.setLayoutParams(params_tv_system_setting_userwarnings_pre_page_title);

        RelativeLayout.LayoutParams params_tv_system_setting_userwarnings_subcontent = new RelativeLayout.LayoutParams(mSystemSettingUserWarningsts.getLayoutParams());
        params_tv_system_setting_userwarnings_subcontent.width = (mDispW*320)/360;
        // The body is a full screen high, and the scrolling movement method set on it lets the
        // whole text be scrolled inside it.
        params_tv_system_setting_userwarnings_subcontent.height = mDispH;
        params_tv_system_setting_userwarnings_subcontent.leftMargin =  (mDispW*24)/360;
        // The body starts under the title plus a 10-unit gap. At mDispH=680 that is 16+30+10=56.
        params_tv_system_setting_userwarnings_subcontent.topMargin =  params_tv_system_setting_userwarnings_pre_page_title.topMargin+ params_tv_system_setting_userwarnings_pre_page_title.height +(mDispH*10)/680;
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
        ColorPos += messageStr3.length();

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

        mSystemSettingDeviceManageMain = (ImageView) findViewById(R.id.system_setting_device_manage);
        mSystemSettingDeviceManageBackBtn = (ImageView) findViewById(R.id.iv_system_setting_device_manage_pre_page);
        mSystemSettingDeviceManageAddNew = (ImageView) findViewById(R.id.iv_system_setting_device_add_btn);
        mSystemSettingDeviceManageAddNewBtn = (ImageView) findViewById(R.id.iv_system_setting_device_add_cross_btn);
        mSystemSettingDeviceManageConnect = (ImageView) findViewById(R.id.iv_system_setting_device_connect_btn);
        mSystemSettingDeviceManageCar = (ImageView) findViewById(R.id.iv_system_setting_device_car);

        mSystemSettingDevBackTitle = (TextView) findViewById(R.id.tv_system_setting_device_manage_pre_page_title);
        mSystemSettingDevAddNewTitle = (TextView) findViewById(R.id.tv_system_setting_device_add_btn_title);
        mSystemSettingDevConnectTitle = (TextView) findViewById(R.id.tv_system_setting_device_connect_title);
        mSystemSettingDevConnectBtnTitle = (TextView) findViewById(R.id.tv_system_setting_device_connect_btn_title);
        mSystemSettingDevMyProductsTitle = (TextView) findViewById(R.id.tv_system_setting_device_my_product_title);
        mSystemSettingDevNowName = (TextView) findViewById(R.id.tv_system_setting_now_device);
        mSystemSettingDevNowUuid= (TextView) findViewById(R.id.tv_system_setting_now_device_uuid);
        mExistDevListView = (ListView) findViewById(R.id.lv_exist_device_list);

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
            mSystemSettingDevNowName.setText(mSaveDevLists.get(0)[3].toString());
            // An id of four characters or fewer is shown as "---".
            if(Tmp_UUIDID.length()>4)
                mSystemSettingDevNowUuid.setText(Tmp_UUIDID);
            else
                mSystemSettingDevNowUuid.setText("---");

            // Devices other than the current one are listed; the current one may be reconnected
            mExistDevMapListsIdx = 0;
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

}
