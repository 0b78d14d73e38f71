/*
 * Renders one slide of a paged device home screen: a main image, a title, a status line and a
 * strip of position dots. The constructor supplies the slide index, connection flag, display size,
 * slide count and name. onSaveInstanceState and onCreate carry those same six values across
 * recreation, so onCreateView can rebuild the slide either way. onCreateView maps each view's size
 * and position from a 360x680 design grid onto the given display size, then picks the connected or
 * disconnected art. device_connect and device_disconnect later swap that art in place on the live
 * views.
 */
package com.lanbeza.gardia;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class DevHomeFragment extends Fragment {

    private ImageView mImageViewMain;
    private TextView mTextView;
    private TextView mTextView2;
    private ImageView mImageViewDot;

    private int mType      = 0; /* index of this slide, selects the highlighted dot */
    /**
     * Display width that every design-grid x value is scaled to; mDispH does the same for y
     * values.
     */
    private int mDispW = 0;
    private int mDispH = 0;
    private int mItemMax   = 0; /* number of slides */
    /**
     * Only the value 1 counts as connected; any other value shows the disconnected art.
     */
    private int mConnected = 0;
    private String mName  = "";
    /**
     * Size of the design grid; each position or size below is written in these units and scaled by
     * mDispW/UI_DISP_W or mDispH/UI_DISP_H.
     */
    private static final int UI_DISP_W  = 360;
    private static final int UI_DISP_H  = 680;

    /**
     * The fragment manager re-creates a slide with this when the activity is recreated; onCreate
     * then restores the fields that onSaveInstanceState kept.
     */
    public DevHomeFragment() {
    }

    /**
     * Values set here last only for this instance; after recreation they come back through the
     * saved-state Bundle instead.
     */
    public DevHomeFragment(int device_type, int IsConnect, int dispW, int dispH, int Max, String name) {


        mDispW = dispW;
        mDispH = dispH;
        mName  = name;

        mType      = device_type;
        mItemMax   = Max;

        mConnected = IsConnect;

        Log.d("Grad Debug", "DevHomeFragment mItemMax = " + String.valueOf(mItemMax));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the Bundle is null and the constructor values stay. After recreation
        // the no-argument constructor has left every field at its default, so these keys must
        // match the ones written in onSaveInstanceState.
        if (savedInstanceState != null) {
            mType = savedInstanceState.getInt("type");
            mConnected = savedInstanceState.getInt("connected");
            mDispW = savedInstanceState.getInt("dispW");
            mDispH = savedInstanceState.getInt("dispH");
            mItemMax = savedInstanceState.getInt("max");
            mName = savedInstanceState.getString("name");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("type", mType);
        outState.putInt("connected", mConnected);
        outState.putInt("dispW", mDispW);
        outState.putInt("dispH", mDispH);
        outState.putInt("max", mItemMax);
        outState.putString("name", mName);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        int left_mr1 = 0;
        // Passing false for attachToRoot leaves attaching the returned view to the fragment
        // machinery.
        View v = inflater.inflate(R.layout.device_home_slide, container,false);

        mImageViewMain = v.findViewById(R.id.iv_device_home_slide_main);
        mTextView  = v.findViewById(R.id.tv_device_home_slide_title);
        mTextView2 = v.findViewById(R.id.tv_device_home_slide_title2);
        mImageViewDot = v.findViewById(R.id.iv_device_home_dot);

        mTextView.setText(mName);

        // Needs mItemMax from the constructor or saved state, because it picks the dot image for
        // that count.
        setImageViewDotStyle(mType, mItemMax);

        // The copied params take the current width and height, which the scaled values below then
        // overwrite.
        RelativeLayout.LayoutParams lp_1 = new RelativeLayout.LayoutParams(mImageViewMain.getLayoutParams());

        // Multiplying before dividing keeps integer precision. For a 1080x2040 display: width =
        // 1080*360/360 = 1080 and height = 2040*500/680 = 1500.
        lp_1.width = mDispW * 360 / UI_DISP_W;
        lp_1.height = mDispH * 500 / UI_DISP_H;
        lp_1.leftMargin = 0;
        lp_1.topMargin = 0;
        mImageViewMain.setLayoutParams(lp_1);

        RelativeLayout.LayoutParams lp_title = new RelativeLayout.LayoutParams(mTextView.getLayoutParams());

        lp_title.width = mDispW * 360 / UI_DISP_W;
        lp_title.height = mDispH * 50 / UI_DISP_H;
        // Indents the title by 30 grid units, which is 90 on a 1080-wide display.
        lp_title.leftMargin = mDispW * 30 / UI_DISP_W;
        lp_title.topMargin = mDispH * 0 / UI_DISP_H;
        mTextView.setLayoutParams(lp_title);

        RelativeLayout.LayoutParams lp_title2 = new RelativeLayout.LayoutParams(mTextView2.getLayoutParams());

        lp_title2.width = mDispW * 300 / UI_DISP_W;
        lp_title2.height = mDispH * 60 / UI_DISP_H;
        lp_title2.topMargin = mDispH * 290 / UI_DISP_H;
        lp_title2.leftMargin = mDispW * 30 / UI_DISP_W;
        mTextView2.setLayoutParams(lp_title2);

        RelativeLayout.LayoutParams lp_2 = new RelativeLayout.LayoutParams(mImageViewDot.getLayoutParams());

        // The dot strip is 30 units wide for one or two slides and gains 20 units per extra slide,
        // up to 150 for eight. Any other count leaves left_mr1 at 0, so the strip gets zero width.
        switch (mItemMax) {

            case 1: case 2:
                left_mr1 = 30;
                break;

            case 3:
                left_mr1 = 50;
                break;

            case 4:
                left_mr1 = 70;
                break;

            case 5:
                left_mr1 = 90;
                break;

            case 6:
                left_mr1 = 110;
                break;

            case 7:
                left_mr1 = 130;
                break;

            case 8:
                left_mr1 = 150;
                break;

            default: break;
        }
        lp_2.width = mDispW * left_mr1 / UI_DISP_W;
        lp_2.height = mDispH * 10 / UI_DISP_H;
        // Centres the strip horizontally. With a width of 1080 and four slides, the width is
        // 1080*70/360 = 210 and the left margin is (1080-210)/2 = 435.
        lp_2.leftMargin = (mDispW-lp_2.width)/2;
        lp_2.topMargin = mDispH * 330 / UI_DISP_H;

        mImageViewDot.setLayoutParams(lp_2);

        // The connected art has no status text. The disconnected art shows the discovering-devices
        // message.
        if(mConnected == 1){
            mImageViewMain.setImageResource(R.drawable.device_home_slide) ;

            mTextView2.setText("");
        }
        else{
            mImageViewMain.setImageResource(R.drawable.device_home_no_connect_slide) ;

            mTextView2.setText(R.string.M_DiscoveringDevNearby);
        }
        return v;
    }

    /**
     * Uses both views without null checks, so it expects onCreateView to have run. Setting
     * mConnected also makes a later onCreateView and the saved state agree with the new art.
     */
    public void device_connect(){
        mConnected = 1;
        mImageViewMain.setImageResource(R.drawable.device_home_slide) ;
        mTextView2.setText("");
    }
    /**
     * Checks each view for null, so it can run before the view exists. mConnected then decides the
     * art when onCreateView builds it.
     */
    public void device_disconnect(){
        mConnected = 0;
        if(mImageViewMain != null)
            mImageViewMain.setImageResource(R.drawable.device_home_no_connect_slide);
        if(mTextView2 != null)
            mTextView2.setText(R.string.M_DiscoveringDevNearby);
    }

    /**
     * Chooses the dot image from the slide count (max) and this slide's position (type). A
     * position outside 0..max-1, or a count outside 1..8, sets no image and leaves whatever the
     * layout gave. Only counts 1 and 2 set visibility; the others keep the layout's visibility.
     */
    private void setImageViewDotStyle(int type, int max) {

        int index = type;

        switch ( max ) {

            // A single slide needs no position indicator. INVISIBLE still keeps the view's space
            // in the layout.
            case 1:
                mImageViewDot.setVisibility(View.INVISIBLE);
                break;

            case 2:
                mImageViewDot.setVisibility(View.VISIBLE);
                switch (index) {
                    case 0: mImageViewDot.setImageResource(R.drawable.start_riding_21); break;
                    case 1: mImageViewDot.setImageResource(R.drawable.start_riding_22); break;
                }
                break;

            case 3:
                switch (index) {
                    case 0: mImageViewDot.setImageResource(R.drawable.start_riding_31); break;
                    case 1: mImageViewDot.setImageResource(R.drawable.start_riding_32); break;
                    case 2: mImageViewDot.setImageResource(R.drawable.start_riding_33); break;
                }
                break;

            case 4:
                switch (index) {
                    case 0: mImageViewDot.setImageResource(R.drawable.start_riding_41); break;
                    case 1: mImageViewDot.setImageResource(R.drawable.start_riding_42); break;
                    case 2: mImageViewDot.setImageResource(R.drawable.start_riding_43); break;
                    case 3: mImageViewDot.setImageResource(R.drawable.start_riding_44); break;
                }
                break;

            case 5:
                switch (index) {
                    case 0: mImageViewDot.setImageResource(R.drawable.start_riding_51); break;
                    case 1: mImageViewDot.setImageResource(R.drawable.start_riding_52); break;
                    case 2: mImageViewDot.setImageResource(R.drawable.start_riding_53); break;
                    case 3: mImageViewDot.setImageResource(R.drawable.start_riding_54); break;
                    case 4: mImageViewDot.setImageResource(R.drawable.start_riding_55); break;
                }
                break;

            case 6:
                switch (index) {
                    case 0: mImageViewDot.setImageResource(R.drawable.start_riding_61); break;
                    case 1: mImageViewDot.setImageResource(R.drawable.start_riding_62); break;
                    case 2: mImageViewDot.setImageResource(R.drawable.start_riding_63); break;
                    case 3: mImageViewDot.setImageResource(R.drawable.start_riding_64); break;
                    case 4: mImageViewDot.setImageResource(R.drawable.start_riding_65); break;
                    case 5: mImageViewDot.setImageResource(R.drawable.start_riding_66); break;
                }
                break;

            case 7:
                switch (index) {
                    case 0: mImageViewDot.setImageResource(R.drawable.start_riding_71); break;
                    case 1: mImageViewDot.setImageResource(R.drawable.start_riding_72); break;
                    case 2: mImageViewDot.setImageResource(R.drawable.start_riding_73); break;
                    case 3: mImageViewDot.setImageResource(R.drawable.start_riding_74); break;
                    case 4: mImageViewDot.setImageResource(R.drawable.start_riding_75); break;
                    case 5: mImageViewDot.setImageResource(R.drawable.start_riding_76); break;
                    case 6: mImageViewDot.setImageResource(R.drawable.start_riding_77); break;
                }
                break;

            // For eight slides, position 0 takes start_riding_81 and position 7 takes
            // start_riding_88. Smaller counts follow the same count-then-position naming.
            case 8:
                switch (index) {
                    case 0: mImageViewDot.setImageResource(R.drawable.start_riding_81); break;
                    case 1: mImageViewDot.setImageResource(R.drawable.start_riding_82); break;
                    case 2: mImageViewDot.setImageResource(R.drawable.start_riding_83); break;
                    case 3: mImageViewDot.setImageResource(R.drawable.start_riding_84); break;
                    case 4: mImageViewDot.setImageResource(R.drawable.start_riding_85); break;
                    case 5: mImageViewDot.setImageResource(R.drawable.start_riding_86); break;
                    case 6: mImageViewDot.setImageResource(R.drawable.start_riding_87); break;
                    case 7: mImageViewDot.setImageResource(R.drawable.start_riding_88); break;
                }
                break;
        }
    }
}
