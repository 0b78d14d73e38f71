package com.lanbeza.gardia;

import android.bluetooth.BluetoothDevice;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanbeza.gardia.BLEmodel.BLEService;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MainActivity extends AppCompatActivity implements View.OnTouchListener
{
    private int mDispW = 0;
    private int mDispH = 0;

    // 12. Update : fw_update
    private ImageView mFwUpdateMain = null;
    private ImageView mFwUpdateCancelBtn = null;
    private ImageView mFwUpdateBigRing = null;
    private ImageView mFwUpdateSmallRing = null;
    private RingView mFwUpdateSmallRingSf = null;
    private ImageView mFwUpdateBtn1 = null;
    private ImageView mFwUpdateBtn2 = null;
    private TextView mFwUpdateTitle = null;
    private TextView mFwUpdateTitle2 = null;
    private TextView mFwUpdateProgress1 = null;
    private TextView mFwUpdateProgress2 = null;
    private TextView mFwUpdateCancel = null;
    private TextView mTvFwUpdateBtn1 = null;
    private TextView mTvFwUpdateBtn2 = null;
    private TextView mFwUpdateVersion = null;

    // Magellan-X : OS DFU
    private boolean mDfuUpdateEnable = false;
    private boolean mDfuStop = false;

    // Magellan-X : Radar DFU
    private boolean mDfuRadarDownloadReady = false;
    private boolean mDfuRadarWaitBoot = false;
    private boolean mDfuRadarWaitBootAfter = false;
    private boolean mDfuRadarWaitBootAfterTickEnable = false;
    private boolean mDfuCheckVersionSuccess = false;
    private boolean mDfuWaitDevReboot = false;
    private boolean mFwUpdateConnectForceSkip = false;
    private boolean mFwUpdateConnectTrigger = false;
    private boolean mOtaScanNeedEnd = false;
    private boolean mOtaUpdateOnlyRadarAutoConnect = false;
    private int mOtaUpdateOnlyRadarAutoConnectTick = 0;
    private int mDeviceAttributeTick = 0;
    private int mUpdateType = 0;
    private int mDfuWaitTime = 0;

    private String mNowPage = "";

    // Fw Update 自訂義的變數
    private boolean mRadarFwDataNoExit = true;
    private boolean mFwUpdateFailedTrack = false;
    private boolean mRadarFwUpdateAutoConnect = false;
    private boolean mFwUpdateDo = false;
    private boolean mFwUpdateComplete = false;
    /**
     * Number of radar firmware bytes sent per write.
     */
    private int mRadarFwSendNum = 18;
    private String mT1 = "";
    private String mT2 = "";
    private int mFwUpdateBigRingStart = 0;
    private int mFwUpdateBigRingEnd = 0;
    private int mFwUpdateSmallRingStart = 0;
    private int mFwUpdateSmallRingEnd = 0;
    private int mFwUpdateProgress = 0;
    private int mPreFwUpdateProgress = 0;
    private int mFwUpdateRing = 0;

    BluetoothDevice mNowDevice;
    private BLEService mBleService;
    private DfuObject mDfuObject;


    // Fw Update ////////////////////////////////////////////////////////////////////////

    private void fwUpdateRingUpdate()
    {
        // postInvalidate lets this be called from any thread, not only the UI thread.
        mFwUpdateSmallRingSf.setBigRing(mFwUpdateBigRingStart, mFwUpdateBigRingEnd);
        mFwUpdateSmallRingSf.setSmallRing(mFwUpdateSmallRingStart, mFwUpdateSmallRingEnd);
        mFwUpdateSmallRingSf.postInvalidate();
    }

    private int mFwUpdateFailTimeout = 0;
    private int mSendSize = 0;
    private int mRadarFwDataLen = 0;
    private int mRadarFwDataIdx = 0;
    private int mRadarFwDataOfs = 0;
    private int mRadarFwDataChecksum = 0;
    private boolean mRadarFwUpdate = false;
    /**
     * Counts chunk write timeouts; it is logged when the radar transfer ends.
     */
    private int mSendErrCnt = 0;
    /**
     * Every flag the polling thread reads is reset here before the thread starts, so a previous
     * update cannot leak state into this one.
     */
    private void fwUpdatePage()
    {
        mNowPage = "fwUpdatePage()";
        Log.d("Grad Debug", "@@@@@@@@@@@@ >>>>>>>>>>>>>>>>>>>>> fwUpdatePage()");

        mRadarFwDataOfs = 0;
        mFwUpdateRing = 0;
        mFwUpdateProgress = 0;
        mPreFwUpdateProgress = 0;
        mFwUpdateFailTimeout = 0;
        mSendErrCnt = 0;
        mRadarFwDataIdx = 0;
        mFwUpdateComplete = false;
        mDfuStop = false;
        mFwUpdateDo = true;
        mRadarFwDataNoExit = true;
        mFwUpdateFailedTrack = false;
        mRadarFwUpdateAutoConnect = false;
        mDfuWaitDevReboot = false;
        mDfuRadarWaitBoot = false;
        mDfuRadarDownloadReady = false;
        mFwUpdateConnectForceSkip = false;
        mFwUpdateConnectTrigger = false;
        mOtaScanNeedEnd = false;
        mDfuRadarWaitBootAfterTickEnable = false;
        mOtaUpdateOnlyRadarAutoConnect = false;
        mOtaUpdateOnlyRadarAutoConnectTick = 0;

        setContentView(R.layout.fw_update);
        mFwUpdateMain = (ImageView) findViewById(R.id.iv_fw_update);
        mFwUpdateCancelBtn = (ImageView) findViewById(R.id.iv_fw_update_cancel);
        mFwUpdateBigRing = (ImageView) findViewById(R.id.iv_fw_upate_big_ring);
        mFwUpdateSmallRing = (ImageView) findViewById(R.id.iv_fw_upate_small_ring);
        mFwUpdateSmallRingSf = (RingView) findViewById(R.id.sf_fw_upate_small_ring);
        mFwUpdateSmallRingSf.setInit(mDispW, mDispH);
        ViewGroup.LayoutParams RingPara = mFwUpdateSmallRingSf.getLayoutParams();
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RingPara);
        // Sizes are scaled from the display with multiplication before the integer division. A
        // 1080×1360 display gives width 540, left margin 270 (centred), height 340 and top margin
        // 420.
        param.width = ((mDispW * 180) / 360);
        param.height = ((mDispH * 170) / 680);
        param.leftMargin = (mDispW - param.width) / 2;
        param.topMargin = ((mDispH * 210) / 680);
        mFwUpdateSmallRingSf.setLayoutParams(param);

        mFwUpdateBtn1 = (ImageView) findViewById(R.id.iv_fw_update_btn1);
        mFwUpdateBtn2 = (ImageView) findViewById(R.id.iv_fw_update_btn2);

        mFwUpdateBigRing.setImageDrawable(
                MainActivity.this.getResources().getDrawable(R.drawable.big_ring_00));
        mFwUpdateBigRing.setVisibility(View.INVISIBLE);
        mFwUpdateSmallRing.setVisibility(View.INVISIBLE);

        // Arcs are zeroed and drawn once, so the ring starts empty before the first tick.
        mFwUpdateBigRingStart = 0;
        mFwUpdateBigRingEnd = 0;
        mFwUpdateSmallRingStart = 0;
        mFwUpdateSmallRingEnd = 0;
        fwUpdateRingUpdate();

        mFwUpdateTitle = (TextView)findViewById(R.id.tv_fw_update_title);
        mFwUpdateTitle2 = (TextView)findViewById(R.id.tv_fw_update_title2);
        mFwUpdateProgress1 = (TextView)findViewById(R.id.tv_fw_update_progress);
        mFwUpdateProgress2 = (TextView)findViewById(R.id.tv_fw_update_progress2);
        mFwUpdateCancel = (TextView)findViewById(R.id.tv_fw_update_cancel);
        mTvFwUpdateBtn1 = (TextView)findViewById(R.id.tv_fw_update_btn1);
        mTvFwUpdateBtn2 = (TextView)findViewById(R.id.tv_fw_update_btn2);
        mFwUpdateVersion = (TextView)findViewById(R.id.tv_fw_update_version);
        mFwUpdateProgress1.setText(String.valueOf(mFwUpdateProgress)+"%");

        // mDfuObject must already be set before this page is shown.
        mFwUpdateVersion.setText(mDfuObject.getDfuPreVersion());

        fwUpdatePageAutoLayout();
        updateRingBarSet(mFwUpdateRing, mFwUpdateProgress);

        // Polls the update state, drives the progress ring and sends the radar firmware in chunks.
        Thread updateRing = new Thread( new Runnable(){

            @Override
            public void run()
            {
                // The buffer is sized once when the thread starts, so mRadarFwSendNum must not
                // grow after that or chunks would overflow it.
                byte[] dat = new byte[mRadarFwSendNum];

                try
                {
                    while (true)
                    {
                        // Each tick waits 4000 ms while the device reboots, and 20 ms otherwise.
                        // During the reboot wait progress gains 1 per tick, so going from 60% to
                        // 100% takes 40 ticks, about 160 s.
                        if(mDfuWaitDevReboot)
                        {
                            mDfuWaitTime = 4000;
                        }
                        else
                        {
                            mDfuWaitTime = 20;
                        }
                        Thread.sleep(mDfuWaitTime);
                        runOnUiThread( new Runnable() {
                            @Override
                            public void run()
                            {
                                if(mDfuWaitDevReboot)
                                {
                                    // Progress is capped at 100 during the reboot wait.
                                    mFwUpdateProgress++;
                                    if(mFwUpdateProgress >= 100)
                                    {
                                        mFwUpdateProgress = 100;
                                    }
                                }

                                // Mark: 1.Fw Bar Ring Control (Start)
                                if(mFwUpdateProgress >= 100)
                                {
                                    // At 100% the big ring is drawn full regardless of its earlier
                                    // end value.
                                    mFwUpdateBigRingEnd = 100;
                                    mFwUpdateSmallRingSf.setBigRing(mFwUpdateBigRingStart, mFwUpdateBigRingEnd);
                                }
                                if(mDfuWaitDevReboot)
                                {
                                    Log.d("Grad Debug", "mFwUpdateProgress = " + String.valueOf(mFwUpdateProgress));

                                    // mRadarFwUpdateAutoConnect is set once progress reaches 100,
                                    // so the disconnect and 10 s wait happen at most once per
                                    // page. It is set even when no radar update ran.
                                    if(!mRadarFwUpdateAutoConnect)
                                    {
                                        if(mFwUpdateProgress >= 100)
                                        {
                                            Log.d("Grad Debug", "@@@@@@@@@@@ 1.mRadarFwUpdateAutoConnect = "+String.valueOf(mFwUpdateProgress)+",Dev = "+mNowDevice.getAddress());
                                            if(!mRadarFwUpdateAutoConnect)
                                            {
                                                if(mRadarFwUpdate)
                                                {
                                                    mBleService.disconnect();
                                                    try
                                                    {
                                                        Thread.sleep(10000);
                                                    } catch (InterruptedException e)
                                                    {
                                                        e.printStackTrace();
                                                    }
                                                    Log.d("Grad Debug", "@@@@@@@@@@@ 2.mRadarFwUpdateAutoConnect = "+String.valueOf(mFwUpdateProgress)+",Dev = "+mNowDevice.getAddress());
                                                }
                                                mRadarFwUpdateAutoConnect = true;
                                            }
                                        }
                                    }
                                } // end if(mDfuWaitDevReboot)
                                else
                                {
                                    // Only update types 1 and 3 take progress from DfuObject.
                                    // Otherwise progress comes from the radar chunk count set
                                    // below, or from the reboot tick above.
                                    if((mUpdateType == 1) || (mUpdateType == 3))
                                    {
                                        if( !mDfuWaitDevReboot )
                                        {
                                            if(mDfuUpdateEnable)
                                            {
                                                mFwUpdateProgress = mDfuObject.getUpdatemPercent();
                                            }
                                        }
                                    }
                                }

                                updateRingBarSet(mFwUpdateRing, mFwUpdateProgress);

                                // When DfuObject reports completion, this enters the reboot wait
                                // once. mDfuRadarWaitBoot keeps a later tick from restarting the
                                // wait.
                                if(!mDfuWaitDevReboot && mDfuObject.getIsComplete())
                                {
                                    if(!mDfuRadarWaitBoot)
                                    {
                                        mDfuRadarWaitBoot = true;
                                        mDfuWaitDevReboot = true;
                                        mDfuRadarWaitBootAfter = true;
                                        mDfuRadarWaitBootAfterTickEnable = true;
                                        mDeviceAttributeTick = 0;
                                        Log.d("Grad Debug", "@@@@@@  Dfu OS wait booting.");
                                    }
                                }
                                else
                                {
                                    // The percentage text is refreshed only while no completion is
                                    // being switched into; on the switching tick the ring updates
                                    // but the text keeps its old value.
                                    mFwUpdateProgress1.setText(String.valueOf(mFwUpdateProgress)+"%");
                                    if( (mUpdateType == 1) || (mUpdateType == 3))
                                    {
                                    }
                                }

                                // Mark: 1.Fw Bar Ring Control (End)

                                if(mRadarFwUpdate)
                                {
                                    if(mDfuObject.getDfuRadarDownloadIsComplete())
                                    {
                                        // The length and checksum header goes out only once,
                                        // before any chunk. Setting RadarUpdateDo first keeps
                                        // later ticks from reading the file and sending the header
                                        // again.
                                        if(!mDfuObject.getRadarUpdateDo())
                                        {
                                            mDfuObject.setRadarUpdateDo(true);

                                            readDfuRadarFile();
                                            String info = "Radar Upgrade: File Length is ";
                                            info = info + String.valueOf(mRadarFwDataLen) + ",CheckSum is "+String.valueOf(mRadarFwDataChecksum);
                                            Log.d("Grad Debug", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>.. mRadarFwUpdate:"+info);
                                            mBleService.radarDataWriteInfo(mRadarFwDataLen, mRadarFwDataChecksum);
                                            mFwUpdateConnectTrigger = true;
                                            try
                                            {
                                                Thread.sleep(500);
                                            } catch (InterruptedException e)
                                            {
                                                e.printStackTrace();
                                            }

                                            // T1 and T2 bracket the radar transfer and are logged
                                            // together with the send error count.
                                            SimpleDateFormat mdformat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
                                            mT1 = mdformat.format(new Date());
                                        }
                                    }

                                    if(mDfuObject.getRadarUpdateDo())
                                    {
                                        // Chunk size is the smaller of mRadarFwSendNum and the
                                        // bytes left. With 18 per chunk and a length of 100, five
                                        // chunks of 18 (90 bytes) are followed by one of 10, with
                                        // indexes 0 to 5.
                                        if((mRadarFwDataLen - mRadarFwDataOfs) > mRadarFwSendNum)
                                        {
                                            mSendSize = mRadarFwSendNum;
                                        }
                                        else
                                        {
                                            mSendSize = mRadarFwDataLen - mRadarFwDataOfs;
                                        }

                                        getRadarFwData(mRadarFwDataOfs, mSendSize, dat);
                                        int timeout = 0;
                                        while(mRadarFwDataNoExit)
                                        {
                                            if(mDfuStop)
                                            {
                                                break;
                                            }
                                            mBleService.radarDataWrite(mRadarFwDataIdx, dat, mSendSize);
                                            boolean sendSuccess = false;
                                            timeout = 0;
                                            // Polls the write status up to 50 times with 1 ms
                                            // sleeps, about 50 ms per attempt. On timeout it
                                            // counts an error and clears mRadarFwDataNoExit, which
                                            // also ends the outer retry loop.
                                            while(true)
                                            {
                                                if(mDfuStop)
                                                {
                                                    break;
                                                }
                                                if(mBleService.getWriteCharacteristicStatus())
                                                {
                                                    Log.d("Grad Debug", "Radar["+String.valueOf(mRadarFwDataIdx)+"] = Success , timeout = "+timeout);
                                                    timeout = 0;
                                                    sendSuccess = true;
                                                    break;
                                                }
                                                else
                                                {
                                                    timeout++;
                                                    if(timeout < 50)
                                                    {
                                                        try
                                                        {
                                                            Thread.sleep(1);
                                                        } catch (InterruptedException e)
                                                        {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                    else
                                                    {
                                                        Log.d("Grad Debug", "["+mRadarFwDataIdx+"] Send Failed,Again.");

                                                        mSendErrCnt++;

                                                        try
                                                        {
                                                            Thread.sleep(1);
                                                        } catch (InterruptedException e)
                                                        {
                                                            e.printStackTrace();
                                                        }
                                                        mRadarFwDataNoExit = false;
                                                        timeout = 0;
                                                        break;
                                                    }

                                                } // end else

                                            } // End While(timeout)
                                            if(sendSuccess)
                                            {
                                                sendSuccess = false;
                                                break; // Send Success OK~
                                            }
                                        } // End While(NoExit)

                                        // The offset advances only after a confirmed write. On a
                                        // timeout the flag is reset below and the offset stays, so
                                        // the next tick resends the same chunk with the same
                                        // index.
                                        if(mRadarFwDataNoExit)
                                        {
                                            // Send Success , Data Offset + SendSize
                                            mRadarFwDataOfs = mRadarFwDataOfs + mSendSize;
                                            // After the last chunk, RadarUpdateDo is cleared so no
                                            // further chunks are sent. The 5 s wait comes before
                                            // mRadarFwUpdate is cleared and the end time is
                                            // logged.
                                            if(mRadarFwDataOfs >= mRadarFwDataLen)
                                            {
                                                mDfuObject.setRadarUpdateDo(false);
                                                Log.d("Grad Debug", "@@@@@@@@@@@@@@@@@@@ ## Dfu Radar update is complete.");

                                                try
                                                {
                                                    Thread.sleep(5000);
                                                } catch (InterruptedException e)
                                                {
                                                    e.printStackTrace();
                                                }

                                                mRadarFwUpdate = false;
                                                SimpleDateFormat mdformat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
                                                mT2 = mdformat.format(new Date());
                                                Log.d("Grad Debug", "T1 = " + mT1 + ",T2 = "+mT2+",Send Err = "+String.valueOf(mSendErrCnt));
                                            }

                                            Log.d("Grad Debug", "Radar["+String.valueOf(mRadarFwDataIdx)+"] = "+String.valueOf(mRadarFwDataOfs)+"/"+String.valueOf(mRadarFwDataLen));
                                            mRadarFwDataIdx++;

                                            mFwUpdateProgress = dfuRadarUpdatemPercent(mRadarFwDataOfs, mRadarFwDataLen);
                                        }
                                        else
                                        {
                                            mRadarFwDataNoExit = true;
                                        }
                                    }
                                }

                            }
                        });

                        // The stop flag is checked after the tick has been posted, so one more UI
                        // pass can run after a stop.
                        if(mDfuStop)
                        {
                            break;
                        }

                        // For type 3, a finished radar download starts the OS update if it is not
                        // running yet. For other types it sends the radar-do command with both
                        // versions once, then waits for the reboot.
                        if(mDfuRadarDownloadReady)
                        {
                            if(mUpdateType == 3)
                            {
                                mDfuRadarDownloadReady = false;
                                if(!mDfuUpdateEnable)
                                {
                                    dfuOsDo();
                                }
                            }
                            else
                            {
                                if(!mDfuRadarWaitBoot)
                                {
                                    mDfuRadarWaitBoot = true;
                                    int dfuOsVer = mDfuObject.getDfuOsVersion();
                                    int dfuRadarVer = mDfuObject.getDfuRadarVersion();

                                    mBleService.sendDfuRadarDoCommand(dfuOsVer, dfuRadarVer);
                                    Log.d("Grad Debug", "******* Dfu Radar wait booting.");
                                    mDfuWaitDevReboot = true;
                                }
                            }
                        }

                        // A successful version check forces 100% and clears mFwUpdateDo, so the
                        // loop exits after this tick.
                        if(mDfuCheckVersionSuccess)
                        {
                            mFwUpdateProgress = 100;
                            updateRingBarSet(mFwUpdateRing, mFwUpdateProgress);
                            mDfuCheckVersionSuccess = false;
                            mFwUpdateComplete = true;
                            mFwUpdateDo = false;
                        }

                        // The loop runs while mFwUpdateDo is set. On exit, a pending stop is
                        // cleared before returning to the device home page.
                        if(mFwUpdateDo)
                        {
                            continue;
                        }
                        else
                        {
                            if(mDfuStop)
                            {
                                mDfuStop = false;
                                deviceHomePage();
                            }
                            break;
                        }



                    } // End Infinite While Loop
                }
                catch (InterruptedException e1)
                {
                    e1.printStackTrace();
                }
            }

        });

        mFwUpdateBtn1.setVisibility(View.INVISIBLE);
        mFwUpdateBtn2.setVisibility(View.INVISIBLE);
        mTvFwUpdateBtn1.setVisibility(View.INVISIBLE);
        mTvFwUpdateBtn2.setVisibility(View.INVISIBLE);

        // Type 3 downloads the radar image first and the OS update follows. Otherwise type 1 runs
        // the OS update and any other value the radar update.
        mUpdateType = dfuModeCheck();
        if( mUpdateType == 3)
        {
            Log.d("Grad Debug", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> TestA1");
            updateRing.start();// Magellan-X : Need Download DFU Radar.
            dfuRadarDo();
        }
        else
        {
            Log.d("Grad Debug", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> TestA2");

                mFwUpdateBtn1.setVisibility(View.INVISIBLE);
                mFwUpdateBtn2.setVisibility(View.INVISIBLE);
                mTvFwUpdateBtn1.setVisibility(View.INVISIBLE);
                mTvFwUpdateBtn2.setVisibility(View.INVISIBLE);
                updateRing.start();
                if(dfuModeCheck() == 1) // 1:OS
                {
                    dfuOsDo();
                }
                else
                {
                    dfuRadarDo();
                }
        }

        mFwUpdateBtn1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                mFwUpdateBtn1.setVisibility(View.INVISIBLE);
                mFwUpdateBtn2.setVisibility(View.INVISIBLE);
                mTvFwUpdateBtn1.setVisibility(View.INVISIBLE);
                mTvFwUpdateBtn2.setVisibility(View.INVISIBLE);

                // Thread.start succeeds only once per Thread object, and updateRing is already
                // started above in both branches.
                updateRing.start();
                dfuOsDo();
            }

        });

        mFwUpdateBtn2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                mFwUpdateBtn1.setVisibility(View.INVISIBLE);
                mFwUpdateBtn2.setVisibility(View.INVISIBLE);
                mTvFwUpdateBtn1.setVisibility(View.INVISIBLE);
                mTvFwUpdateBtn2.setVisibility(View.INVISIBLE);

                // Thread.start succeeds only once per Thread object, and updateRing is already
                // started above in both branches.
                updateRing.start();
                dfuRadarDo();
            }

        });

        mFwUpdateCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                welcomeUi();
            }
        });
    }

}
