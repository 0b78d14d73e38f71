/*
 * Backs a ListView of saved devices from two parallel lists, names and identifiers. addDevice and
 * clear keep the lists the same length, so a row index selects the same entry in both. getView
 * inflates each row once, scales its child views from a 360 by 680 design to the screen size
 * passed in, then fills in the name and identifier from the lists on every call.
 */
package com.lanbeza.gardia;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ExistDeviceListBaseAdapter extends BaseAdapter {
    private LayoutInflater mInflator;
    /**
     * Both lists are indexed by row position, and getCount uses the name list.
     */
    private ArrayList<String> mName = new ArrayList<String>();
    private ArrayList<String> mUuid = new ArrayList<String>();

    private int mDispW = 0;
    private int mDispH = 0;

    private static final int UI_DISP_W = 360;
    private static final int UI_DISP_H = 680;

    public ExistDeviceListBaseAdapter(Context context, ArrayList list, int disp_w, int disp_h) {
        super();
        mInflator = LayoutInflater.from(context);

        mDispW = disp_w;
        mDispH = disp_h;
    }

    public void addDevice(String name, String addr, String uuid) {

        mName.add(name);
        mUuid.add(uuid);
        Log.d("Grad Debug", "ExistDeviceListBaseAdapter addDevice() = "+mUuid.get(mUuid.size()-1));
    }

    public void clear(){
        mName.clear();
        mUuid.clear();
    }

    /**
     * Returns the identifier at a row position; an index outside the list throws.
     */
    public String getUuid(int position) {
        Log.d("Grad Debug", "getUuid() size = "+mUuid.size());
        return  mUuid.get(position);
    }

    @Override
    public int getCount() {
        return mName.size();
    }

    /**
     * Returns the index of the first name equal to row i rather than the name itself, so duplicate
     * names map to the earliest row: with names A, B, A, getItem(2) is 0. getItemId works the same
     * way.
     */
    @Override
    public Object getItem(int i) {

        Object obj = mName.get(i);
        return mName.indexOf(obj);
    }

    @Override
    public long getItemId(int i) {
        Object obj = mName.get(i);
        return mName.indexOf(obj);
    }

    private static class ViewHolder {
        TextView name;
        TextView mac;
        ImageView car;
        ImageView backBtn;
        ImageView line;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder viewHolder;

        // General ListView optimization code.
        if (view == null) {
            // Sizes are set only when a row is inflated; recycled rows keep them and get their
            // views back from the ViewHolder tag.
            view = mInflator.inflate(R.layout.exist_device_list, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.name = view.findViewById(R.id.tv_name);
            viewHolder.mac = view.findViewById(R.id.tv_mac);
            viewHolder.car = view.findViewById(R.id.iv_car);
            viewHolder.backBtn = view.findViewById(R.id.iv_back_btn);
            viewHolder.line = view.findViewById(R.id.iv_line);

            //車輛圖型
            RelativeLayout.LayoutParams pCar = new RelativeLayout.LayoutParams(viewHolder.car.getLayoutParams());
            // Design pixels scale linearly with integer division: on a 1080 by 2040 screen the car
            // icon is 1080*24/360 = 72 wide and 2040*32/680 = 96 high.
            pCar.width = mDispW*24/UI_DISP_W;
            pCar.height = mDispH*32/UI_DISP_H;
            pCar.leftMargin = mDispW*20/UI_DISP_W;
            pCar.topMargin = mDispH*25/UI_DISP_H;
            viewHolder.car.setLayoutParams(pCar);

            //Name
            RelativeLayout.LayoutParams pName = new RelativeLayout.LayoutParams(viewHolder.name.getLayoutParams());
            pName.width = mDispW*200/UI_DISP_W;
            pName.height = mDispH*40/UI_DISP_H;
            pName.leftMargin = mDispW*40/UI_DISP_W;
            pName.topMargin = mDispH*0/UI_DISP_H;
            viewHolder.name.setLayoutParams(pName);

            //Mac
            RelativeLayout.LayoutParams pMac = new RelativeLayout.LayoutParams(viewHolder.mac.getLayoutParams());
            pMac.width = mDispW*200/UI_DISP_W;
            pMac.height = mDispH*35/UI_DISP_H;
            pMac.leftMargin = mDispW*40/UI_DISP_W;
            pMac.topMargin = mDispH*43/UI_DISP_H;
            viewHolder.mac.setLayoutParams(pMac);

            //BackBtn
            RelativeLayout.LayoutParams pBackBtn = new RelativeLayout.LayoutParams(viewHolder.backBtn.getLayoutParams());
            pBackBtn.width = mDispW*20/UI_DISP_W;
            pBackBtn.height = mDispH*20/UI_DISP_H;
            pBackBtn.leftMargin = mDispW*325/UI_DISP_W;
            pBackBtn.topMargin = mDispH*31/UI_DISP_H;
            viewHolder.backBtn.setLayoutParams(pBackBtn);

            //Line
            RelativeLayout.LayoutParams pLine= new RelativeLayout.LayoutParams(viewHolder.line.getLayoutParams());
            pLine.width = mDispW*360/UI_DISP_W;
            pLine.height = mDispH*1/UI_DISP_H;
            pLine.leftMargin = 0;
            pLine.topMargin = mDispH*75/UI_DISP_H;
            viewHolder.line.setLayoutParams(pLine);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        String device_name = "";
        device_name = mName.get(i);
        String mac = "";
        mac = mUuid.get(i);

        // Only the text before the first '-' is shown, so "Gardia-01" appears as "Gardia".
        if(device_name.length()>0) {
            String[] outPut = device_name.split("-");
            viewHolder.name.setText(outPut[0]);
        } else {
            viewHolder.name.setText("");
        }
        // Identifiers of four characters or fewer are shown as "---".
        if(mac.length()>4) {
            viewHolder.mac.setText(mac);
        } else {
            viewHolder.mac.setText("---");
        }
        return view;
    }
}
