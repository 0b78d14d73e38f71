/*
 * List adapter holding BLE devices found by scanning, in discovery order, with the RSSI first seen
 * for each kept in a parallel list at the same index. getView inflates a row when no view is
 * recycled, sizes its five children by scaling design coordinates from a 360x680 layout to the
 * display, splits the device name on '-' into the name and mac fields, and picks one of four
 * signal icons from the RSSI.
 */
package com.lanbeza.gardia;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

// Adapter for holding devices found through scanning.
public class ScanListBaseAdapter extends BaseAdapter {
    /**
     * mRssis.get(i) belongs to mLeDevices.get(i); addDevice and clear change both lists together
     * to keep that alignment.
     */
    private ArrayList<BluetoothDevice> mLeDevices;
    private ArrayList<Integer> mRssis;

    private LayoutInflater mInflator;

    private final static int UI_DISP_W = 360;
    private final static int UI_DISP_H = 680;
    private int mDispW = 0;
    private int mDispH = 0;

    public ScanListBaseAdapter(Context context, ArrayList<BluetoothDevice> deviceList, int displayWidth, int displayHeight) {
        super();
        mLeDevices = new ArrayList<BluetoothDevice>();
        mRssis = new ArrayList<Integer>();
        mInflator = LayoutInflater.from(context);
        mDispW = displayWidth;
        mDispH = displayHeight;
    }

    /**
     * A device already listed, as judged by BluetoothDevice.equals, keeps its first RSSI and later
     * readings are ignored. Nothing notifies the list here, so callers must call
     * notifyDataSetChanged.
     */
    public void addDevice(BluetoothDevice device, int rssi) {
        if (!mLeDevices.contains(device)) {
            mLeDevices.add(device);
            mRssis.add(rssi);
        }
    }

    public BluetoothDevice getDevice(int position) {
        return mLeDevices.get(position);
    }

    public void clear() {
        mLeDevices.clear();
        mRssis.clear();
    }

    @Override
    public int getCount() {
        return mLeDevices.size();
    }

    /**
     * Returns the boxed position i, not the device: since duplicates are never added, indexOf of
     * the device at i finds i again. getDevice returns the device itself.
     */
    @Override
    public Object getItem(int i) {
        return mLeDevices.indexOf(mLeDevices.get(i));
    }

    /**
     * Same value as getItem, as a long.
     */
    @Override
    public long getItemId(int i) {
        return mLeDevices.indexOf(mLeDevices.get(i));
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // General ListView optimization code.
        if (view == null) {
            view = mInflator.inflate(R.layout.ble_scan_list_item, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.car = view.findViewById(R.id.iv_car);
            viewHolder.name = view.findViewById(R.id.tv_name);
            viewHolder.mac = view.findViewById(R.id.tv_mac);
            viewHolder.rssi = view.findViewById(R.id.iv_rssi);
            viewHolder.backBtn = view.findViewById(R.id.iv_back_btn);

            //car image
            RelativeLayout.LayoutParams carICN = new RelativeLayout.LayoutParams(viewHolder.car.getLayoutParams());
            // Each size is design units times display size over design size, e.g. a 1080x2040
            // display gives the car icon 1080 * 24 / 360 = 72 by 2040 * 32 / 680 = 96 px.
            carICN.width = mDispW * 24 / UI_DISP_W;
            carICN.height = mDispH * 32 / UI_DISP_H;
            carICN.leftMargin = mDispW * 20 / UI_DISP_W;
            carICN.topMargin = mDispH * 25 / UI_DISP_H;
            viewHolder.car.setLayoutParams(carICN);

            //name text
            RelativeLayout.LayoutParams nameTv = new RelativeLayout.LayoutParams(viewHolder.name.getLayoutParams());
            nameTv.width = mDispW * 360 / UI_DISP_W;
            nameTv.height = mDispH * 35 / UI_DISP_H;
            nameTv.leftMargin = mDispW * 40 / UI_DISP_W;
            nameTv.topMargin = mDispH * 0 / UI_DISP_H;
            viewHolder.name.setLayoutParams(nameTv);

            //mac text
            RelativeLayout.LayoutParams macTv = new RelativeLayout.LayoutParams(viewHolder.mac.getLayoutParams());
            macTv.width = mDispW * 100 / UI_DISP_W;
            macTv.height = mDispH * 35 / UI_DISP_H;
            macTv.leftMargin = mDispW * 40 / UI_DISP_W;
            macTv.topMargin = mDispH * 43 / UI_DISP_H;
            viewHolder.mac.setLayoutParams(macTv);

            //rssi
            RelativeLayout.LayoutParams rssiICN = new RelativeLayout.LayoutParams(viewHolder.rssi.getLayoutParams());
            rssiICN.width = mDispW * 20 / UI_DISP_W;
            rssiICN.height = mDispH * 16 / UI_DISP_H;
            rssiICN.leftMargin = mDispW * 295 / UI_DISP_W;
            rssiICN.topMargin = mDispH * 33 / UI_DISP_H;
            viewHolder.rssi.setLayoutParams(rssiICN);

            //back button
            RelativeLayout.LayoutParams backBtnICN = new RelativeLayout.LayoutParams(viewHolder.backBtn.getLayoutParams());
            backBtnICN.width = mDispW * 20 / UI_DISP_W;
            backBtnICN.height = mDispH * 20 / UI_DISP_H;
            backBtnICN.leftMargin = mDispW * 325 / UI_DISP_W;
            backBtnICN.topMargin = mDispH * 28 / UI_DISP_H;
            viewHolder.backBtn.setLayoutParams(backBtnICN);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        BluetoothDevice device = mLeDevices.get(i);
        // The name must be non-null, as startsWith is called on it directly.
        String deviceName = device.getName();
        final String deviceAdd = device.getAddress();
        int rssi = mRssis.get(i);

        // Inserts a space after the fixed prefix; replace swaps every occurrence in the name.
        if (deviceName.startsWith("GARDIAR300L")) {
            deviceName = deviceName.replace("GARDIAR300L", "GARDIA R300L");
        }

        // A non-empty name must contain '-', or dev[1] throws; e.g. "NAME-1A2B" shows "NAME" and
        // "1A2B", and text after a second '-' is dropped. An empty name leaves a recycled row's
        // earlier text in place.
        if (deviceName.length() > 0) {
            String[] dev = deviceName.split("-");
            String name = dev[0];
            viewHolder.name.setText(name);
            String mac = dev[1];
            viewHolder.mac.setText(mac);
        }

        // Thresholds are strict, so -50 dBm gets the third icon; e.g. -45 gives rss4, -70 gives
        // rss2 and -80 gives rss1.
        if  (rssi > -50) {
            viewHolder.rssi.setImageResource(R.drawable.discovering_device_rss4);
        }
        else if (rssi > -65) {
            viewHolder.rssi.setImageResource(R.drawable.discovering_device_rss3);
        }
        else if (rssi > -80) {
            viewHolder.rssi.setImageResource(R.drawable.discovering_device_rss2);
        }
        else {
            viewHolder.rssi.setImageResource(R.drawable.discovering_device_rss1);
        }


        return view;
    }

    /**
     * Caches a row's child views in its tag so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        ImageView car;
        TextView name;
        TextView mac;
        ImageView rssi;
        ImageView backBtn;
    }
}
