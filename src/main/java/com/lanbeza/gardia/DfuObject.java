/*
 * Downloads firmware from an OTA server and flashes it to a BLE device through the Nordic DFU
 * library. getFileInfo reads a release.ini that describes the latest OS and radar builds, and
 * getNeedUpdate compares those builds with the device's version string. startOta or startRadarOta
 * store the target device and save the firmware in app storage. A background thread polls once a
 * second and starts the DFU when an OS image has finished downloading. The progress listener then
 * sets the percent and completion fields that callers poll. setDownloadPath must run before any
 * fetch, and clear resets the flags between runs.
 */
package com.lanbeza.gardia;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.lanbeza.gardia.BLEmodel.DfuService;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

public class DfuObject {
    private Context mContext;
    /**
     * Last DFU upload percentage reported by the progress listener and returned by
     * getUpdatemPercent; clear sets it back to 0.
     */
    private int mPercent = 0;
    /**
     * Latest OS and radar version numbers parsed from release.ini; they stay 0 until getFileInfo's
     * response arrives, and reset sets them back to 0.
     */
    private int mOsVersion = 0;
    private int mRadarVersion = 0;

    private static final int INFO_OS = 1;
    private static final int INFO_RADAR = 2;
    private static final int INFO_MODEL = 3;
    /**
     * Section of release.ini being parsed, as one of the INFO_ constants; it decides whether a
     * Name= or Version= line fills the OS or the radar fields. It starts at 0, so keys before any
     * section header are ignored, and nothing resets it between fetches.
     */
    private int mInfoStep = 0;

    /**
     * Download type passed to downloadFirmware. OS images are saved as dfu.zip, the file startDfu
     * flashes, and radar images are saved as radar.bin.
     */
    private static final int FIRMWARE_TYPE_OS = 0;
    private static final int FIRMWARE_TYPE_RADAR = 1;

    // The firmware server; the system property "gardia.ota.server" points it elsewhere.
    private static final String BRYTON_OTA_SERVER = System.getProperty("gardia.ota.server", "https://firmware.example");
    /**
     * Two directory pairs on the server; setDownloadPath picks one pair for both the release.ini
     * fetch and the firmware downloads.
     */
    private static final String BRYTON_OTA_SERVER_URL = BRYTON_OTA_SERVER + "/device/gardia";
    private static final String BRYTON_OTA_SERVER_URL2 = BRYTON_OTA_SERVER + "/device/gardia_acme";
    private static final String BRYTON_OTA_FILE_INFO_URL = BRYTON_OTA_SERVER + "/device/gardia/release.ini";
    private static final String BRYTON_OTA_FILE_INFO_URL2 = BRYTON_OTA_SERVER + "/device/gardia_acme/release.ini";

    private String mOsFileName = "";
    private String mRadarFileName = "";
    private String mModelName = "";
    /**
     * Target device address and name; startOta or startRadarOta store them, and startDfu reads
     * them later on the polling thread.
     */
    private String mDfuMac = "";
    private String mDfuName = "";
    private String mDfuFileUrl = "";
    private String mDfuPreVersion = "";
    private String mOtaServerUrl = BRYTON_OTA_SERVER_URL;
    private String mOtaFileUrl = BRYTON_OTA_FILE_INFO_URL;

    /**
     * Set by onDfuCompleted or setIsComplete, and cleared when a DFU starts or on clear; callers
     * poll it through getIsComplete.
     */
    private boolean mComplete = false;
    // Read by the polling thread, written on the main thread.
    private volatile boolean mOsDfuDo = false;
    private volatile boolean mUpdateRadar = false;

    private boolean mOsDownloadDo = false;
    /**
     * Set once a download reaches 100 percent, for OS and radar downloads alike; the polling
     * thread combines it with mUpdateRadar to decide when to flash.
     */
    private volatile boolean mOsDownloadIsComplete = false;
    private boolean mOsNeedUpdate = false;

    private boolean mRadarNeedUpdate = false;
    /**
     * Set only when a radar download reaches 100 percent, and returned by
     * getDfuRadarDownloadIsComplete.
     */
    private boolean mRadarDownloadIsComplete = false;
    private boolean mRadarUpdateDo = false;

    private boolean mDfuRetry = false;
    private int mDfuRetryTick = 0;

//====================================================================
    private final DfuProgressListener dfuProgressListener = new DfuProgressListenerAdapter() {
        @Override
        public void onDeviceConnecting(String deviceAddress) {
            Log.d("Grad Debug","Dfu Connected.");
        }

        @Override
        public void onDfuProcessStarted(String deviceAddress) {
            Log.d("Grad Debug","Dfu Started.");
        }

        @Override
        public void onDfuProcessStarting(String deviceAddress) {
            Log.d("Grad Debug","Dfu Starting.");
            // A new DFU clears any earlier completion, so getIsComplete reports on this run only.
            mComplete = false;
            mDfuRetry = false;
        }

        @Override
        public void onFirmwareValidating(String deviceAddress) {
            Log.d("Grad Debug","Dfu onFirmwareValidating");
        }

        @Override
        public void onDfuAborted(String deviceAddress) {
            Log.d("Grad Debug","Dfu onDfuAborted.");
        }

        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            Log.d("Grad Debug","Dfu ERROR" + error+ "message"+message);
        }

        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
            super.onProgressChanged(deviceAddress, percent, speed, avgSpeed, currentPart, partsTotal);
            Log.d("Grad Debug", "Dfu 進度: "+ percent + ", 速度: " + speed);

            mPercent = percent;
            Log.d("Grad Debug", "v1 = "+ String.valueOf(mPercent));
        }

        @Override
        public void onDfuCompleted(String deviceAddress) {
            super.onDfuCompleted(deviceAddress);
            Log.d("Grad Debug","DFU 更新完成");

            mComplete = true;
        }
    };

    /**
     * Registers the progress listener and, on Android 8.0 and later, creates the notification
     * channel the DFU service posts its notification to. It then starts the polling thread, which
     * runs for as long as the process does.
     */
    public DfuObject(Context context){
        mContext = context;

        DfuServiceListenerHelper.registerProgressListener(context, dfuProgressListener);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            Log.d("Grad Debug","createDfuNotificationChannel()");
            DfuServiceInitiator.createDfuNotificationChannel(mContext);

        }

        // Polls once a second and starts the DFU once the OS firmware has been downloaded
        Thread updateThreadS = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        if(mOsDownloadIsComplete && !mUpdateRadar){
                            // mOsDfuDo makes this fire once per download, and clear resets it so a
                            // later OS download can trigger another DFU. Radar downloads also set
                            // mOsDownloadIsComplete, so the !mUpdateRadar check keeps them from
                            // being flashed here.
                            if(!mOsDfuDo) {
                                mOsDfuDo = true;
                                mDfuRetry = true;
                                mDfuRetryTick = 0;
                                Log.d("Grad Debug", "startDfu()");
                                // startDfu runs on this polling thread, not on the main thread.
                                startDfu();
                            }
                        }
                        Thread.sleep(1000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        updateThreadS.start();
    }

//====================================================================
    private class DownloadFile extends Request<byte[]> {
        private final Response.Listener<byte[]> mListener;
        public Map<String, String> responseHeaders;
        public DownloadFile(int method, String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
            super(method, url, errorListener);

            setShouldCache(false);
            mListener = listener;
        }

        @Override
        protected void deliverResponse(byte[] response) {
            mListener.onResponse(response);
        }
        @Override
        protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
            responseHeaders = response.headers;
            return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
        }
    }

//====================================================================
    public boolean checkOsUpdate(){
        return mOsNeedUpdate;
    };

    public boolean checkRadarUpdate(){
        return mRadarNeedUpdate;
    }

    public boolean getRadarUpdateDo(){
        return mRadarUpdateDo;
    }

    public String getDfuVersion(){
        // For example, OS 6 and radar 3 give "R0.6.3".
        String v = "R0."+String.valueOf(mOsVersion)+"."+String.valueOf(mRadarVersion);
        return v;
    }

    /**
     * Clears only the two version numbers; file names, model and flags are kept.
     */
    public void reset(){
        mOsVersion = 0;
        mRadarVersion = 0;
    }

    public int getDfuOsVersion(){
        return mOsVersion;
    }

    public int getDfuRadarVersion(){
        return mRadarVersion;
    }

    public void setRadarUpdateDo(boolean b){
        mRadarUpdateDo = b;
    }

    public String getDfuPreVersion(){
        return mDfuPreVersion;
    }

    /**
     * Compares the device version string with the server versions and sets the two need-update
     * flags. ver must split on dots into at least three parts whose second and third parts are
     * numeric, as in "R0.5.3"; otherwise parseInt or the array index throws. It acts only when ver
     * is longer than three characters and the server model contains the expected model string. In
     * any other case it returns false and leaves the flags as they were.
     */
    public boolean getNeedUpdate(String ver){
        Boolean r = false;

        if(ver.length()>3){
            if(mModelName.length() > 1 && mModelName.indexOf("GARDIAR300") >= 0) {

                String outPut[] = ver.split("\\.");
                int oVar_ver1 = Integer.parseInt(outPut[1]);
                int oVar_ver2 = Integer.parseInt(outPut[2]);

                // Example: ver "R0.5.3" with server OS 6 and radar 3 sets mOsNeedUpdate (5 < 6),
                // clears mRadarNeedUpdate (3 is not < 3) and returns true.
                if (oVar_ver1 < mOsVersion) {
                    mOsNeedUpdate = true;
                    r = true;
                } else {
                    mOsNeedUpdate = false;
                    r = false;
                }
                if (oVar_ver2 < mRadarVersion) {
                    mRadarNeedUpdate = true;
                    r = true;
                } else {
                    mRadarNeedUpdate = false;
                }

                // Records the server version as "R.0.<os>.<radar>", for example "R.0.6.3".
                mDfuPreVersion = "R."+"0" + "." + String.valueOf(mOsVersion) + "." + String.valueOf(mRadarVersion);

            }
        }

        return r;
    }

    public boolean getIsComplete(){
        return mComplete;
    }

    public void setIsComplete(){
        mComplete = true;
    }

    public int getUpdatemPercent(){
        return mPercent;
    }

    /**
     * Resets flags and progress before a new run; versions, file names, model and target device
     * are kept.
     */
    public void clear(){
        mComplete = false;
        mOsDownloadIsComplete = false;
        mOsDfuDo = false;
        mOsDownloadDo = false;
        mOsNeedUpdate = false;
        mRadarNeedUpdate = false;
        mUpdateRadar = false;
        mRadarDownloadIsComplete = false;
        mRadarUpdateDo = false;
        mPercent = 0;
    }

    public String getOsFileName(){
        return mOsFileName;
    }

    public String getModelName(){
        return mModelName;
    }

    public boolean getDfuRadarDownloadIsComplete(){
        return mRadarDownloadIsComplete;
    }

    //最新版本資訊
    public void getFileInfo() {
        String  url = mOtaFileUrl;

        Log.d("Grad Debug", "getFileInfo() start."+url);
        DownloadFile downloadRequest = new DownloadFile(Request.Method.GET, url, new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {
                if (response!=null) {
                    try {
                        String tmpLine = "";
                        InputStream input = new ByteArrayInputStream(response);
                        BufferedReader br = new BufferedReader(new InputStreamReader(input));

                        // Each key is matched anywhere in the line, and its value is the rest of
                        // the line after the key. Section headers switch mInfoStep, and one line
                        // is tested against every check in turn.
                        while ((tmpLine = br.readLine()) != null) {

                            int a = tmpLine.indexOf("[OS]");
                            if(a >= 0){
                                mInfoStep = INFO_OS;
                            }

                            int b = tmpLine.indexOf("[RADAR]");
                            if(b >= 0){
                                mInfoStep = INFO_RADAR;
                            }

                            int c = tmpLine.indexOf("[MODEL]");
                            if(c >= 0){
                                mInfoStep = INFO_MODEL;
                            }

                            int d = tmpLine.indexOf("Name=");
                            if(d >= 0){
                                String n = tmpLine.substring(tmpLine.indexOf("Name=")+5, tmpLine.length());
                                switch (mInfoStep){
                                    case INFO_OS:
                                        mOsFileName = n;
                                        Log.d("Grad Debug", "OTA Name = "+mOsFileName);
                                        break;
                                    case INFO_RADAR:
                                        mRadarFileName = n;
                                        Log.d("Grad Debug", "RADAR Name = "+mRadarFileName);
                                        break;
                                    default:
                                        break;
                                }
                            }

                            int e = tmpLine.indexOf("Version=");
                            if(e >= 0){
                                String n = tmpLine.substring(tmpLine.indexOf("Version=")+8, tmpLine.length());
                                switch (mInfoStep){
                                    case INFO_OS:
                                        // A non-numeric Version= value throws here, and the catch
                                        // below then stops parsing, so the remaining lines are
                                        // left unread.
                                        mOsVersion = Integer.parseInt(n);
                                        Log.d("Grad Debug", "OTA Version = "+String.valueOf(mOsVersion));
                                        break;
                                    case INFO_RADAR:
                                        mRadarVersion = Integer.parseInt(n);
                                        Log.d("Grad Debug", "RADAR Version = "+String.valueOf(mRadarVersion));
                                        break;
                                    default:
                                        break;
                                }
                            }

                            int f = tmpLine.indexOf("Model=");
                            if(f >= 0){
                                // Model= is taken in any section, not only under [MODEL].
                                mModelName = tmpLine.substring(tmpLine.indexOf("Model=")+6, tmpLine.length());
                                Log.d("Grad Debug", "OTA Model = "+mModelName);
                            }
                        }//end while

                        input.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("Grad Debug", e.getMessage());
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                error.printStackTrace();
                Log.d("Grad Debug", String.valueOf(error.getMessage()));
            }
        });
        // Each call builds a new request queue for a single request.
        RequestQueue downloadQueue = Volley.newRequestQueue(mContext, new HurlStack());
        downloadQueue.add(downloadRequest);
    }

    //設定下載目錄
    public void setDownloadPath(String fwVersion){
        if(fwVersion.startsWith("2206")){
            Log.d("SamDebug", "Acme版FW" + fwVersion);
            mOtaServerUrl = BRYTON_OTA_SERVER_URL2;
            mOtaFileUrl = BRYTON_OTA_FILE_INFO_URL2;
        }else{
            Log.d("SamDebug", "Zenith版FW" + fwVersion);
            mOtaServerUrl = BRYTON_OTA_SERVER_URL;
            mOtaFileUrl = BRYTON_OTA_FILE_INFO_URL;
        }
    }

    //下載OS
    public void downloadOsFirmware(){
        String url = mOtaServerUrl +"/"+mOsFileName;
        Log.d("Grad Debug", "downloadOsFirmware() "+url);
        downloadFirmware(FIRMWARE_TYPE_OS, url);
        mUpdateRadar = false;
    }

    //下載RADAR
    public void downloadRadarFirmware(){
        String url = mOtaServerUrl +"/"+mRadarFileName;
        Log.d("Grad Debug", "downloadRadarFirmware() "+url);
        downloadFirmware(FIRMWARE_TYPE_RADAR, url);
        mUpdateRadar = true;
    }

    //執行下載
    private void downloadFirmware(final int downloadType, String url) {
        Log.d("Grad Debug", "downloadFirmware() url = "+ url);

        DownloadFile downloadRequest = new DownloadFile(Request.Method.GET, url, new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {
                HashMap<String, String> map = new HashMap<>();
                String file_name = "";

                if(downloadType == FIRMWARE_TYPE_OS){
                    file_name = "dfu.zip";
                } else {
                    file_name = "radar.bin";
                }

                if (response!=null) {
                    try {
                        int percent = 0;
                        long file_size = response.length;
                        InputStream inputStream = new ByteArrayInputStream(response);

                        File local_file = new File(mContext.getFilesDir().getAbsolutePath(), file_name);
                        map.put("resume_path", local_file.toString());

                        BufferedOutputStream bout = new BufferedOutputStream(new FileOutputStream(local_file));

                        byte[] buffer = new byte[1024];
                        int numOfReadBytes = 0;
                        long readTotal = 0;

                        //讀取數據
                        while((numOfReadBytes = inputStream.read(buffer)) != -1) {
                            readTotal += numOfReadBytes;
                            bout.write(buffer, 0, numOfReadBytes);
                            //百分比
                            percent = (int)((((int)readTotal)*100)/(file_size));
                            Log.d("Grad Debug", "Download: "+String.valueOf(percent));

                            if(percent == 100) {
                                // The file is complete on disk before the polling thread may start the DFU.
                                bout.flush();
                                mOsDownloadIsComplete = true;
                                // For a radar download the radar flag is set too; the polling
                                // thread skips flashing because mUpdateRadar is true.
                                if(mUpdateRadar){
                                    mDfuRetry = false;
                                    mDfuRetryTick = 0;
                                    mRadarDownloadIsComplete = true;
                                }
                                Log.d("Grad Debug", "Download "+file_name+" is completed.");
                            }
                        }

                        bout.flush();
                        bout.close();
                        inputStream.close();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                error.printStackTrace();
            }
        });
        RequestQueue downloadQueue = Volley.newRequestQueue(mContext, new HurlStack());
        downloadQueue.add(downloadRequest);
    }

    /**
     * Stores the target device for startDfu and starts the OS download; the DFU then begins from
     * the polling thread once the file is saved.
     */
    public void startOta(String mac, String name){
        mDfuMac = mac;
        mDfuName = name;
        downloadOsFirmware();
    }

    /**
     * Stores the target device and downloads the radar image to radar.bin. Nothing in this class
     * flashes that file, and callers learn it is ready through getDfuRadarDownloadIsComplete.
     */
    public void startRadarOta(String mac, String name){
        mDfuMac = mac;
        mDfuName = name;
        downloadRadarFirmware();
    }
    /**
     * Flashes dfu.zip from the files directory to the stored device through the app's DfuService.
     * It allows 5 retries, keeps the bond, enables buttonless secure DFU, and waits 300 ms before
     * preparing each data object.
     */
    private void startDfu() {
        final String deviceAddress = mDfuMac;
        final String deviceName = mDfuName;

        Log.d("Grad Debug", "startDfu() " + mDfuMac+","+mDfuName);

        Uri fileUrl = null;
        File local_file = new File(mContext.getFilesDir().getAbsolutePath(), "dfu.zip");
        fileUrl = Uri.fromFile(local_file);

        final DfuServiceInitiator starter = new DfuServiceInitiator(deviceAddress)
                .setDeviceName(deviceName)
                .setNumberOfRetries(5)
                .setKeepBond(true)
        ;

        starter.setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true);
        starter.setPrepareDataObjectDelay(300L);

        if (fileUrl!=null) {
            starter.setZip(fileUrl, null);
            Log.d("Grad Debug", "fileUrl is exist.");
        } else {
            Log.d("Grad Debug", "fileUrl is no exist.");
        }
        Log.d("Grad Debug", ">>> DfuService.class");
        starter.start(mContext, DfuService.class);
    }
//====================================================================
}
