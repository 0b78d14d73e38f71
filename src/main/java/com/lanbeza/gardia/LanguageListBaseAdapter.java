/*
 * Lists LanguageObj entries in a ListView and colors the selected one. Each getView call scales
 * the name and the divider from a 360 by 680 design to the given screen size. The constructor
 * keeps the caller's list itself, not a copy.
 */
package com.lanbeza.gardia;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

class LanguageListBaseAdapter extends BaseAdapter {
    private int mDispW = 0;
    private int mDispH = 0;

    private static final int UI_DISP_W = 360;
    private static final int UI_DISP_H = 680;

    final ArrayList<LanguageObj> listProduct;
    int pre_position = 0;

    LanguageListBaseAdapter(ArrayList<LanguageObj> listProduct, int disp_w, int disp_h) {
        this.listProduct = listProduct;

        mDispW = disp_w;
        mDispH = disp_h;
    }

    @Override
    public int getCount() {
        return listProduct.size();
    }

    @Override
    public Object getItem(int position) {
        return listProduct.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the entry's own itemId, not its position.
        return listProduct.get(position).itemId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null) {
            vi = View.inflate(parent.getContext(), R.layout.language_item_list, null);
        }
        TextView tvName = vi.findViewById(R.id.tv_name);
        ImageView line = vi.findViewById(R.id.iv_line);
        // The divider is hidden, but its layout is still computed below.
        line.setVisibility(View.INVISIBLE);

        //Name
        RelativeLayout.LayoutParams pName = new RelativeLayout.LayoutParams(tvName.getLayoutParams());
        pName.width = mDispW*360/UI_DISP_W;
        pName.height = mDispH*30/UI_DISP_H;
        pName.leftMargin = mDispW*20/UI_DISP_W;
        pName.topMargin = mDispH*17/UI_DISP_H;
        tvName.setLayoutParams(pName);

        //Line
        RelativeLayout.LayoutParams pLine= new RelativeLayout.LayoutParams(line.getLayoutParams());
        pLine.width = mDispW*360/UI_DISP_W;
        pLine.height = mDispH*1/UI_DISP_H;
        pLine.leftMargin = 0;
        // The divider sits 8 design pixels below the name; on a 680-high screen that is 17 + 30 +
        // 8 = 55.
        pLine.topMargin = pName.topMargin + pName.height + mDispH*8/UI_DISP_H;
        line.setLayoutParams(pLine);

        //設定資料
        LanguageObj obj = (LanguageObj) getItem(position);

        TextView text = null;

        text = vi.findViewById(R.id.tv_name);
        text.setText( String.format("%s", obj.name));

        // Selected language is shown in yellow, others in white
        if(obj.select){
            ((TextView)vi.findViewById(R.id.tv_name)).setTextColor(Color.argb(255,255,218,0));
        } else {
            ((TextView)vi.findViewById(R.id.tv_name)).setTextColor(Color.argb(255,255,255,255));
        }

        return vi;
    }
}
