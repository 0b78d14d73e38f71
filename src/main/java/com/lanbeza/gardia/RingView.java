/*
 * Custom view that draws two concentric progress rings from start and end values where 100 is a
 * full turn, scaling a 360x680 design layout to the display size passed to setInit. Nothing is
 * drawn until setInit runs. Each ring is painted as a full disc in a track colour, a pie slice
 * over its progress range, then a smaller disc in the background colour on top, so only an outer
 * band stays visible. The setters only store values and do not invalidate the view, so a redraw
 * must be triggered separately.
 */
package com.lanbeza.gardia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class RingView extends View {

    private final static int UI_DISP_W = 360;
    private final static int UI_DISP_H = 680;
    int orgDispW = UI_DISP_W;
    int orgDispH = UI_DISP_H;
    int mDispW = 0;
    int mDispH = 0;

    int mFwUpdateBigRingStart = 0;
    int mFwUpdateBigRingEnd = 0;

    int mFwUpdateSmallRingStart = 0;
    int mFwUpdateSmallRingEnd = 0;

    boolean init = false;

    public RingView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public void setInit(int dispW, int dispH){
        mDispW = dispW;
        mDispH = dispH;
        init = true;
    }

    public void setSmallRing(int Start, int Angle){
        mFwUpdateSmallRingStart = Start;
        mFwUpdateSmallRingEnd = Angle;
    }

    public void setBigRing(int Start, int Angle){
        mFwUpdateBigRingStart = Start;
        mFwUpdateBigRingEnd = Angle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!init) return;

        // border of 1.5 design units, scaled to the display width
        int bigRingBorder = 15;
        // For a 1080 px wide display: big border 15 * 1080 / 10 / 360 = 4 px (integer division
        // drops the .5), small outer inset 24 px, small inner inset 9 px; so the big ring is a 4
        // px band and the small ring the band between 9 and 24 px in.
        int bigRingBorderPlus = bigRingBorder * mDispW / 10 / orgDispW;
        int smallRingBorder = 8;
        int smallRingBorderPlus = smallRingBorder * mDispW / orgDispW;
        int smallRingBorderIn = 3;
        int smallRingBorderPlusIn = smallRingBorderIn * mDispW / orgDispW;

        int bigRingStart = mFwUpdateBigRingStart;
        int bigRingAngle = mFwUpdateBigRingEnd;
        int smallRingStart = mFwUpdateSmallRingStart;
        int smallRingAngle = mFwUpdateSmallRingEnd;

        int top = 0;
        int left = 0;
        int bottom = 165;
        int right = 180;

        // Design box 0..180 by 0..165, width scaled by mDispW / 360 and height by mDispH / 680; at
        // 1080x2040 it is 540 by 495 px, so the rings are drawn as ellipses when the scaled sides
        // differ.
        RectF oval = new RectF(left * mDispW / orgDispW, top * mDispH / orgDispH, right * mDispW / orgDispW, bottom * mDispH / orgDispH);
        // The borders are already scaled to pixels, so they inset the scaled box as they are.
        RectF bigColor = new RectF(oval);
        bigColor.inset(bigRingBorderPlus, bigRingBorderPlus);
        RectF smallTrack = new RectF(oval);
        smallTrack.inset(smallRingBorderPlusIn, smallRingBorderPlusIn);
        RectF smallColor = new RectF(oval);
        smallColor.inset(smallRingBorderPlus, smallRingBorderPlus);

        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint p2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint p3 = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint p4 = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint p5 = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setARGB(255, 22, 31, 48);
        p2.setARGB(255, 117, 128, 150);
        p3.setARGB(255, 59, 71, 93);
        p4.setARGB(255, 255, 218, 0);
        p5.setARGB(255, 38, 46, 64);

        canvas.drawRect(oval, p);

        canvas.drawArc(oval, 0, 360, true, p3);
        // Android measures 0 degrees at three o'clock going clockwise, so 270 starts at twelve
        // o'clock; each unit is 3.6 degrees, truncated per term, e.g. start 0, end 25 sweeps 90
        // degrees, and start 1 begins at 273.
        canvas.drawArc(oval, 270 + (bigRingStart * 36/10), (bigRingAngle - bigRingStart) * 36 / 10, true, p2);

        canvas.drawArc(bigColor, 0, 360, true, p);

        canvas.drawArc(smallTrack, 0, 360, true, p5);
        canvas.drawArc(smallTrack, 270 + (smallRingStart * 36/10), (smallRingAngle - smallRingStart) * 36 / 10, true, p4);

        canvas.drawArc(smallColor, 0, 360, true, p);

    }

}
