package com.lanbeza.gardia;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanbeza.gardia.BLEmodel.BLEService;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements View.OnTouchListener
{
    private BluetoothAdapter mBluetoothAdapter;
    private BLEService mBleService;
    private ArrayList<String[]> mBleScanData;
    private ListView mExistDevListView;
    private ArrayList<String[]> mSaveDevLists;

    private ImageView mSystemSettingDeviceManageMain = null;

    private ImageView mSystemSettingDeviceManageBackBtn = null;
    private ImageView mSystemSettingDeviceManageAddNew= null;
    private ImageView mSystemSettingDeviceManageAddNewBtn = null;

    private ImageView mSystemSettingDeviceManageConnect = null;
    private ImageView mSystemSettingDeviceManageConnBackBtn = null;
    private ImageView mSystemSettingDeviceManageCar = null;
    private ImageView mSystemSettingDeviceManageConnMain = null;
    private ImageView mSystemSettingDeviceManageConnConnectBtn = null;
    private ImageView mSystemSettingDeviceManageConnDisconnectBtn = null;
    private ImageView mSystemSettingDeviceManageConnForgetBtn = null;

    private TextView mSystemSettingDevBackTitle = null;
    private TextView mSystemSettingDevAddNewTitle = null;
    private TextView mSystemSettingDevConnectTitle = null;
    private TextView mSystemSettingDevConnectBtnTitle = null;
    private TextView mSystemSettingDevMyProductsTitle = null;
    private TextView mSystemSettingDevNowName = null;
    private TextView mSystemSettingDevNowUuid = null;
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

    private boolean mBleDevConnected = false;
    private boolean mDevBleChangeConnectDo = false;
    private boolean mBleSystemOff = false;
    private boolean mGetDeviceAttributeDo = false;
    private boolean mDevBleForceConnectDo = false;
    BluetoothDevice mNowDevice;

    private String mNowPage = "";
    private int mDispW = 0;
    private int mDispH = 0;
    private int mSaveDevDataIdx = 0;
    private boolean mSystemSettingDevUsedOther = false;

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
        layoutParams.width = mDispW*18/360;
        layoutParams.height = mDispH*18/680;
        layoutParams.leftMargin = mDispW*20/360;
        layoutParams.topMargin = mDispH*22/680;
        mSystemSettingDeviceManageBackBtn.setLayoutParams(layoutParams);

        //DevicBackTitle
        layoutParams = new RelativeLayout.LayoutParams(mSystemSettingDevBackTitle.getLayoutParams());
        layoutParams.width = mDispW;
        layoutParams.height = mDispH*30/680;
        layoutParams.leftMargin = mDispW*50/360;
        layoutParams.topMargin = mDispH*16/680;
        mSystemSettingDevBackTitle.setLayoutParams(layoutParams);

        //Add New Layout
        layoutParams = new RelativeLayout.LayoutParams(mSystemSettingDeviceManageAddNew.getLayoutParams());
        layoutParams.width = mDispW;
        layoutParams.height = mDispH*55/680;
        layoutParams.leftMargin = 0;
        layoutParams.topMargin = mDispH*50/680;
        mSystemSettingDeviceManageAddNew.setLayoutParams(layoutParams);

        //Add New Btn
        layoutParams = new RelativeLayout.LayoutParams(mSystemSettingDeviceManageAddNewBtn.getLayoutParams());
        layoutParams.width = mDispW*23/360;
        layoutParams.height = mDispH*21/680;
        // A 313 left margin plus a 23 width ends at 336 of 360, leaving 24 reference units on the
        // right.
        layoutParams.leftMargin = mDispW*313/360;
        layoutParams.topMargin = mDispH*69/680;
        mSystemSettingDeviceManageAddNewBtn.setLayoutParams(layoutParams);

        //AddNewTitle
        layoutParams = new RelativeLayout.LayoutParams(mSystemSettingDevAddNewTitle.getLayoutParams());
        layoutParams.width = mDispW*300/360;
        layoutParams.height = mDispH*30/680;
        layoutParams.leftMargin = mDispW*20/360;
        layoutParams.topMargin = mDispH*67/680;
        mSystemSettingDevAddNewTitle.setLayoutParams(layoutParams);

        //ConnectTitle
        layoutParams = new RelativeLayout.LayoutParams(mSystemSettingDevConnectTitle.getLayoutParams());
        layoutParams.width = mDispW*200/360;
        layoutParams.height = mDispH*30/680;
        layoutParams.leftMargin = mDispW*20/360;
        layoutParams.topMargin = mDispH*154/680;
        mSystemSettingDevConnectTitle.setLayoutParams(layoutParams);

        //Connected Layout
        layoutParams = new RelativeLayout.LayoutParams(mSystemSettingDeviceManageConnect.getLayoutParams());
        layoutParams.width = mDispW*360/360;
        layoutParams.height = mDispH*110/680;
        layoutParams.leftMargin = mDispW*0/360;
        layoutParams.topMargin = mDispH*160/680;
        mSystemSettingDeviceManageConnect.setLayoutParams(layoutParams);

        //ConnectedBtnTitle
        layoutParams = new RelativeLayout.LayoutParams(mSystemSettingDevConnectBtnTitle.getLayoutParams());
        // No leftMargin is set, so the left offset is whatever getLayoutParams returned for this
        // view.
        layoutParams.width = mDispW*344/360;
        layoutParams.height = mDispH*30/680;
        layoutParams.topMargin = mDispH*218/680;
        mSystemSettingDevConnectBtnTitle.setLayoutParams(layoutParams);

        //DevCar
        layoutParams = new RelativeLayout.LayoutParams(mSystemSettingDeviceManageCar.getLayoutParams());
        layoutParams.width = mDispW*24/360;
        layoutParams.height = mDispH*32/680;
        layoutParams.leftMargin = mDispW*20/360;
        layoutParams.topMargin = mDispH*200/680;
        mSystemSettingDeviceManageCar.setLayoutParams(layoutParams);

        //DevNowName
        layoutParams = new RelativeLayout.LayoutParams(mSystemSettingDevNowName.getLayoutParams());
        layoutParams.width = mDispW*200/360;
        layoutParams.height = mDispH*30/680;
        layoutParams.leftMargin = mDispW*60/360;
        layoutParams.topMargin = mDispH*190/680;
        mSystemSettingDevNowName.setLayoutParams(layoutParams);

        //DevNowUuid
        layoutParams = new RelativeLayout.LayoutParams(mSystemSettingDevNowUuid.getLayoutParams());
        layoutParams.width = mDispW*200/360;
        layoutParams.height = mDispH*30/680;
        layoutParams.leftMargin = mDispW*60/360;
        layoutParams.topMargin = mDispH*218/680;
        mSystemSettingDevNowUuid.setLayoutParams(layoutParams);

        //My Product Title
        layoutParams = new RelativeLayout.LayoutParams(mSystemSettingDevMyProductsTitle.getLayoutParams());
        layoutParams.width = mDispW*200/360;
        layoutParams.height = mDispH*30/680;
        layoutParams.leftMargin = mDispW*20/360;
        layoutParams.topMargin = mDispH*275/680;
        mSystemSettingDevMyProductsTitle.setLayoutParams(layoutParams);

        //Device Manage List View
        layoutParams = new RelativeLayout.LayoutParams(mExistDevListView.getLayoutParams());
        // The list gets the full reference height on top of a 305 top margin, so it reaches past
        // the bottom edge and is clipped by its parent.
        layoutParams.width = mDispW*360/360;
        layoutParams.height = mDispH*680/680;
        layoutParams.leftMargin = mDispW*0/360;
        layoutParams.topMargin = mDispH*305/680;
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
                    // The connect path always moves the chosen device to the last slot, so the
                    // connected device is the last entry and mSaveDevDataIdx becomes size-1. Only
                    // elements 0 to 2 take part in the swap; element 3 stays at its old index.
                    int lastIdx = (mSaveDevLists.size()-1);

                    //backup old data
                    devMacTemp = mSaveDevLists.get(devListIdx)[0];
                    devNameTemp = mSaveDevLists.get(devListIdx)[1];
                    devUuidTemp = mSaveDevLists.get(devListIdx)[2];

                    //Move data
                    mSaveDevLists.get(devListIdx)[0] = mSaveDevLists.get(lastIdx)[0];
                    mSaveDevLists.get(devListIdx)[1] = mSaveDevLists.get(lastIdx)[1];
                    mSaveDevLists.get(devListIdx)[2] = mSaveDevLists.get(lastIdx)[2];

                    //Load backup data
                    mSaveDevLists.get(lastIdx)[0] = devMacTemp;
                    mSaveDevLists.get(lastIdx)[1] = devNameTemp;
                    mSaveDevLists.get(lastIdx)[2] = devUuidTemp;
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
}
