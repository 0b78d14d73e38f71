package com.lanbeza.gardia;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows up to eight tracked vehicles as small or big car images with alarm markers, placed
 * vertically by range. Each track index 1 to 8 has its own small car, big car, small alarm and big
 * alarm image.
 */
public class MainActivity extends AppCompatActivity implements View.OnTouchListener {

    private ImageView mRidingLight = null;
    private ImageView mRidingBigCar1 = null;
    private ImageView mRidingBigCar2 = null;
    private ImageView mRidingBigCar3 = null;
    private ImageView mRidingBigCar4 = null;
    private ImageView mRidingBigCar5 = null;
    private ImageView mRidingBigCar6 = null;
    private ImageView mRidingBigCar7 = null;
    private ImageView mRidingBigCar8 = null;
    private ImageView mRidingSmallCar1 = null;
    private ImageView mRidingSmallCar2 = null;
    private ImageView mRidingSmallCar3 = null;
    private ImageView mRidingSmallCar4 = null;
    private ImageView mRidingSmallCar5 = null;
    private ImageView mRidingSmallCar6 = null;
    private ImageView mRidingSmallCar7 = null;
    private ImageView mRidingSmallCar8 = null;
    private ImageView mRidingBigCarAlarm1 = null;
    private ImageView mRidingBigCarAlarm2 = null;
    private ImageView mRidingBigCarAlarm3 = null;
    private ImageView mRidingBigCarAlarm4 = null;
    private ImageView mRidingBigCarAlarm5 = null;
    private ImageView mRidingBigCarAlarm6 = null;
    private ImageView mRidingBigCarAlarm7 = null;
    private ImageView mRidingBigCarAlarm8 = null;
    private ImageView mRidingSmallCarAlarm1 = null;
    private ImageView mRidingSmallCarAlarm2 = null;
    private ImageView mRidingSmallCarAlarm3 = null;
    private ImageView mRidingSmallCarAlarm4 = null;
    private ImageView mRidingSmallCarAlarm5 = null;
    private ImageView mRidingSmallCarAlarm6 = null;
    private ImageView mRidingSmallCarAlarm7 = null;
    private ImageView mRidingSmallCarAlarm8 = null;

    private CarDataPackage mCarDataPackage = new CarDataPackage();
    /**
     * A level above 0 here means the index is being tracked.
     */
    private CarDataPackage mPreCarDataPackage = new CarDataPackage();
    /**
     * rangeTarget holds the range before the latest update, cycleMax the frame count of the
     * previous interval, and cycleIndex the frames counted since the latest update.
     */
    private CarDataTempPackage mSimCarDataTempPackage = new CarDataTempPackage();

    private boolean mBleDevConnected = false;
    private boolean mFastCarInSoundTrigger = false;
    private boolean mNormalCarInSoundTrigger = false;

    /**
     * Raw ranges are multiplied by this before they are compared against 110 in rider_car_show.
     */
    private double mRangeUnit = 0.0;

    private int mSystemLightMode = 0;
    /**
     * These are the counts latched when a sound trigger was last raised.
     */
    private int mPreFastCarNum = 0;
    private int mPreNormalCarNum = 0;
    /**
     * Display size used to scale the 360 by 680 layout coordinates.
     */
    private int mDispW = 0;
    private int mDispH = 0;

    /**
     * Advances the display of up to eight tracks by one step. mCarDataPackage is the incoming
     * frame, mPreCarDataPackage the last accepted state per index, and mSimCarDataTempPackage the
     * interpolation state. Level 1 is drawn as a small car and counted as normal. Any other level
     * above 0 is drawn as a big car and counted as fast.
     */
    private void update_car_position()
    {
        int fast_car_num = 0,normal_car_num = 0;
        for(int mi=0;mi<8;mi++) {

            if(mPreCarDataPackage.threadLevelTarget[mi] > 0) {//mi path is tracking.

                if(mPreCarDataPackage.rangeTarget[mi] != mCarDataPackage.rangeTarget[mi]) {//range data of this car updated
                    // The range grew: the new values are accepted without drawing anything.
                    if(mCarDataPackage.rangeTarget[mi] > mPreCarDataPackage.rangeTarget[mi]) {//range increased
                        mPreCarDataPackage.threadLevelTarget[mi] = mCarDataPackage.threadLevelTarget[mi];
                        mPreCarDataPackage.threadSideTarget[mi] = mCarDataPackage.threadSideTarget[mi];
                        // This is computed before rangeTarget is overwritten below, so it is old
                        // minus new and always negative here. A negative speed stops all movement
                        // in the unchanged-range branch until a decreasing update replaces it.
                        mPreCarDataPackage.speedTarget[mi] = mPreCarDataPackage.rangeTarget[mi] - mCarDataPackage.rangeTarget[mi];
                        mPreCarDataPackage.rangeTarget[mi] = mCarDataPackage.rangeTarget[mi];

                        // The incoming slot is cleared. If the next call sees these zeros
                        // unchanged, range 0 is below the stored range and the level is 0, so the
                        // track is dropped.
                        mCarDataPackage.threadLevelTarget[mi] = 0;
                        mCarDataPackage.threadSideTarget[mi] = 0;
                        mCarDataPackage.rangeTarget[mi] = 0;
                        mCarDataPackage.speedTarget[mi] = 0;
                    }
                    else {
                        // The range dropped and the level is 0, so the track has ended. All three
                        // packages are cleared for this index.
                        if (mCarDataPackage.threadLevelTarget[mi] == 0) {
                            mCarDataPackage.threadSideTarget[mi] = 0;
                            mCarDataPackage.rangeTarget[mi] = 0;
                            mCarDataPackage.speedTarget[mi] = 0;

                            mPreCarDataPackage.threadLevelTarget[mi] = 0;
                            mPreCarDataPackage.threadSideTarget[mi] = 0;
                            mPreCarDataPackage.rangeTarget[mi] = 0;
                            mPreCarDataPackage.speedTarget[mi] = 0;
                            mSimCarDataTempPackage.rangeTarget[mi] = 0;
                            mSimCarDataTempPackage.cycleIndex[mi] = 0;
                            mSimCarDataTempPackage.cycleMax[mi] = 0;

                            mSimCarDataTempPackage.rangeTarget[mi] = 0;
                            mSimCarDataTempPackage.cycleMax[mi] = 0;
                            mSimCarDataTempPackage.cycleIndex[mi] = 0;
                        } else {
                            double range_real;
                            int smallcar_disp = 1;

                            // The car is drawn at the previously accepted range, not the new one.
                            // The new range is copied in below and is reached by interpolation on
                            // later calls.
                            range_real = mPreCarDataPackage.rangeTarget[mi] * mRangeUnit;
                            if (mi < 8) {
                                if (mPreCarDataPackage.threadLevelTarget[mi] == 1) {
                                    smallcar_disp = 1;
                                    ++normal_car_num;
                                } else {
                                    smallcar_disp = 0;
                                    ++fast_car_num;
                                }
                            }

                            // The range being replaced is kept as the start point for
                            // interpolating toward the new one.
                            mSimCarDataTempPackage.rangeTarget[mi] = mPreCarDataPackage.rangeTarget[mi];
                            // cycleMax becomes the number of moving frames counted since the
                            // previous update, so the next interpolation spreads its step over the
                            // same number of frames. cycleIndex then restarts for the new
                            // interval.
                            mSimCarDataTempPackage.cycleMax[mi] = mSimCarDataTempPackage.cycleIndex[mi];
                            mSimCarDataTempPackage.cycleIndex[mi] = 0;

                            if(mi < 8)
                                rider_car_show(smallcar_disp,mi+1,range_real);
                        }

                        mPreCarDataPackage.threadLevelTarget[mi] = mCarDataPackage.threadLevelTarget[mi];
                        mPreCarDataPackage.threadSideTarget[mi] = mCarDataPackage.threadSideTarget[mi];
                        mPreCarDataPackage.rangeTarget[mi] = mCarDataPackage.rangeTarget[mi];
                        mPreCarDataPackage.speedTarget[mi] = mCarDataPackage.speedTarget[mi];
                    }
                }
                else {
                    // The range is unchanged since the last call, so the position is extrapolated.
                    // A level 1 target moves only when its speed is 5 or less; any other level
                    // moves when it is 10 or less. A negative speed, set when the range grew,
                    // never moves. When move is false, nothing is drawn and this track is left out
                    // of the counts.
                    boolean move = false;
                    int smallcar_disp = 1;
                    if (mPreCarDataPackage.threadLevelTarget[mi] == 1)
                    {
                        smallcar_disp = 1;

                        if(mPreCarDataPackage.speedTarget[mi] > 5)
                            move = false;
                        else
                            move = true;
                    }
                    else
                    {
                        smallcar_disp = 0;

                        if(mPreCarDataPackage.speedTarget[mi] > 10)
                            move = false;
                        else
                            move = true;
                    }

                    if(mPreCarDataPackage.speedTarget[mi] < 0)
                        move = false;

                    if(move) {
                        // With cycleMax 0, no interval length is known and nothing is drawn, but
                        // cycleIndex still counts up. The next update can therefore set a non-zero
                        // cycleMax.
                        if(mSimCarDataTempPackage.cycleMax[mi] > 0)
                        {
                            double range_compensation;
                            int target_range = mSimCarDataTempPackage.rangeTarget[mi];
                            int pre_range_target = mPreCarDataPackage.rangeTarget[mi];
                            int range_cycle_cnt = mSimCarDataTempPackage.cycleIndex[mi];

                            // The drawn range is interpolated from the range before the last
                            // update (the sim value) toward the latest accepted one, over cycleMax
                            // frames. Example: with unit 1.0, sim range 20, pre range 16 and
                            // cycleMax 4, the step is 1.0, so cycleIndex 0 to 3 draws 20, 19, 18,
                            // 17. At 4 the value equals 16, so the branch below holds 16. The
                            // drawn car therefore lags one update behind the data.
                            double range_minus_temp = (double)(target_range - pre_range_target) * mRangeUnit / mSimCarDataTempPackage.cycleMax[mi];
                            range_compensation = (double)target_range * mRangeUnit - range_minus_temp * range_cycle_cnt;

                            if(range_compensation > pre_range_target * mRangeUnit)
                            {
                                //Compensation range
                                if (mi < 8) {
                                    if(smallcar_disp == 1)
                                        ++normal_car_num;
                                    if(smallcar_disp == 0)
                                        ++fast_car_num;

                                    rider_car_show(smallcar_disp,mi+1,range_compensation);
                                }
                            }
                            else
                            {
                                //Hold Last Range
                                if (mi < 8) {
                                    if(smallcar_disp == 1)
                                        ++normal_car_num;
                                    if(smallcar_disp == 0)
                                        ++fast_car_num;

                                    rider_car_show(smallcar_disp,mi+1,(double)(pre_range_target * mRangeUnit));
                                }
                            }

                        }
                        else
                        {
                            //Maybe ERROR
                            mSimCarDataTempPackage.cycleMax[mi] = 0;
                        }
                        mSimCarDataTempPackage.cycleIndex[mi]++;
                    }
                }
            }
            else {
                // The index is not tracked yet. The incoming frame is accepted as is and the
                // interpolation state is reset, so tracking starts on the next call if the level
                // is above 0. Nothing is drawn for this index now.
                mPreCarDataPackage.threadLevelTarget[mi] = mCarDataPackage.threadLevelTarget[mi];
                mPreCarDataPackage.threadSideTarget[mi] = mCarDataPackage.threadSideTarget[mi];
                mPreCarDataPackage.rangeTarget[mi] = mCarDataPackage.rangeTarget[mi];
                mPreCarDataPackage.speedTarget[mi] = mCarDataPackage.speedTarget[mi];

                mSimCarDataTempPackage.rangeTarget[mi] = 0;
                mSimCarDataTempPackage.cycleIndex[mi] = 0;
                mSimCarDataTempPackage.cycleMax[mi] = 0;

                // These checks cover all eight incoming slots, not only mi, and they repeat for
                // every idle index. Any slot whose level is 0 has all four of its images hidden.
                if(mCarDataPackage.threadLevelTarget[0] == 0)
                {
                    mRidingSmallCar1.setVisibility(View.INVISIBLE);
                    mRidingBigCar1.setVisibility(View.INVISIBLE);
                    mRidingSmallCarAlarm1.setVisibility(View.INVISIBLE);
                    mRidingBigCarAlarm1.setVisibility(View.INVISIBLE);
                }
                if(mCarDataPackage.threadLevelTarget[1] == 0)
                {
                    mRidingSmallCar2.setVisibility(View.INVISIBLE);
                    mRidingBigCar2.setVisibility(View.INVISIBLE);
                    mRidingSmallCarAlarm2.setVisibility(View.INVISIBLE);
                    mRidingBigCarAlarm2.setVisibility(View.INVISIBLE);
                }
                if(mCarDataPackage.threadLevelTarget[2] == 0)
                {
                    mRidingSmallCar3.setVisibility(View.INVISIBLE);
                    mRidingBigCar3.setVisibility(View.INVISIBLE);
                    mRidingSmallCarAlarm3.setVisibility(View.INVISIBLE);
                    mRidingBigCarAlarm3.setVisibility(View.INVISIBLE);
                }
                if(mCarDataPackage.threadLevelTarget[3] == 0)
                {
                    mRidingSmallCar4.setVisibility(View.INVISIBLE);
                    mRidingBigCar4.setVisibility(View.INVISIBLE);
                    mRidingSmallCarAlarm4.setVisibility(View.INVISIBLE);
                    mRidingBigCarAlarm4.setVisibility(View.INVISIBLE);
                }
                if(mCarDataPackage.threadLevelTarget[4] == 0)
                {
                    mRidingSmallCar5.setVisibility(View.INVISIBLE);
                    mRidingBigCar5.setVisibility(View.INVISIBLE);
                    mRidingSmallCarAlarm5.setVisibility(View.INVISIBLE);
                    mRidingBigCarAlarm5.setVisibility(View.INVISIBLE);
                }
                if(mCarDataPackage.threadLevelTarget[5] == 0)
                {
                    mRidingSmallCar6.setVisibility(View.INVISIBLE);
                    mRidingBigCar6.setVisibility(View.INVISIBLE);
                    mRidingSmallCarAlarm6.setVisibility(View.INVISIBLE);
                    mRidingBigCarAlarm6.setVisibility(View.INVISIBLE);
                }
                if(mCarDataPackage.threadLevelTarget[6] == 0)
                {
                    mRidingSmallCar7.setVisibility(View.INVISIBLE);
                    mRidingBigCar7.setVisibility(View.INVISIBLE);
                    mRidingSmallCarAlarm7.setVisibility(View.INVISIBLE);
                    mRidingBigCarAlarm7.setVisibility(View.INVISIBLE);
                }
                if(mCarDataPackage.threadLevelTarget[7] == 0)
                {
                    mRidingSmallCar8.setVisibility(View.INVISIBLE);
                    mRidingBigCar8.setVisibility(View.INVISIBLE);
                    mRidingSmallCarAlarm8.setVisibility(View.INVISIBLE);
                    mRidingBigCarAlarm8.setVisibility(View.INVISIBLE);
                }

            }

            // This runs inside the loop after each index, so the counts are partial sums at that
            // point. The fast-car trigger is raised only on the change from no fast car to some.
            // The normal-car trigger is raised only when both latched counts were zero. Neither is
            // raised while the other is still pending. The counts are latched so the same state
            // does not trigger again.
            if(mPreFastCarNum == 0 && fast_car_num > 0) {
                mPreFastCarNum = fast_car_num;
                mPreNormalCarNum = normal_car_num;
                if(mNormalCarInSoundTrigger == false)
                    mFastCarInSoundTrigger = true;
            }
            else if(mPreFastCarNum == 0 && mPreNormalCarNum == 0 && normal_car_num > 0){
                mPreFastCarNum = fast_car_num;
                mPreNormalCarNum = normal_car_num;
                if(mFastCarInSoundTrigger == false)
                    mNormalCarInSoundTrigger = true;
            }

        }

    }

    /**
     * Returns true only when an accepted track has level exactly 2. Other levels that are drawn as
     * big cars do not count here.
     */
    private boolean checkHasFastCarIn()
    {
        boolean loop;
        loop = false;
        for(int mi=0;mi<8;mi++)
        {
            if(mPreCarDataPackage.threadLevelTarget[mi] == 2) {
                loop = true;
                break;
            }
        }
        return loop;
    }

    // smallcar: 0 shows the big car image, any other value the small car image
    private void rider_car_show(int smallcar,int car,double range)
    {
        // car is the 1-based track number, 1 to 8. Nothing is drawn unless mBleDevConnected is
        // true. Showing one size hides the other size's car and alarm for the same track, so at
        // most one pair is visible per track.
        int top_margin,left_margin,alalm_margin = 0;
        ImageView pshow = new ImageView(getApplicationContext());
        ImageView palarm = new ImageView(getApplicationContext());

        if(mBleDevConnected != true)
            return;

        if(smallcar != 0) {
            //Small car
            left_margin = mDispW*166/360;
            top_margin = mDispH*40/680;
            int bottom_margin = mDispH*495/680;
            // Range maps linearly onto the vertical span. A range of 0 or below stays at the top
            // margin, and 110 or more sits at bottom_margin. Example for the small car with mDispH
            // 680: top is 40 and bottom is 495. A range of 55 gives 495 - (int)(55 * 455 / 110.0)
            // = 495 - 227 = 268.
            if(!(range <= 0))
            {
                if(range >= 110)
                    top_margin = bottom_margin;
                else
                    top_margin = bottom_margin - (int)((110.0 - range) * ((bottom_margin - top_margin) / 110.0));
            }
            // The small car's alarm is placed 30 below the car's top margin, while the big car's
            // alarm is placed 30 above it.
            alalm_margin = top_margin + 30;
            switch (car) {
                case 1:
                    pshow = mRidingSmallCar1;
                    palarm = mRidingSmallCarAlarm1;
                    mRidingBigCar1.setVisibility(View.INVISIBLE);
                    mRidingBigCarAlarm1.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    pshow = mRidingSmallCar2;
                    palarm = mRidingSmallCarAlarm2;
                    mRidingBigCar2.setVisibility(View.INVISIBLE);
                    mRidingBigCarAlarm2.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    pshow = mRidingSmallCar3;
                    palarm = mRidingSmallCarAlarm3;
                    mRidingBigCar3.setVisibility(View.INVISIBLE);
                    mRidingBigCarAlarm3.setVisibility(View.INVISIBLE);
                    break;
                case 4:
                    pshow = mRidingSmallCar4;
                    palarm = mRidingSmallCarAlarm4;
                    mRidingBigCar4.setVisibility(View.INVISIBLE);
                    mRidingBigCarAlarm4.setVisibility(View.INVISIBLE);
                    break;
                case 5:
                    pshow = mRidingSmallCar5;
                    palarm = mRidingSmallCarAlarm5;
                    mRidingBigCar5.setVisibility(View.INVISIBLE);
                    mRidingBigCarAlarm5.setVisibility(View.INVISIBLE);
                    break;
                case 6:
                    pshow = mRidingSmallCar6;
                    palarm = mRidingSmallCarAlarm6;
                    mRidingBigCar6.setVisibility(View.INVISIBLE);
                    mRidingBigCarAlarm6.setVisibility(View.INVISIBLE);
                    break;
                case 7:
                    pshow = mRidingSmallCar7;
                    palarm = mRidingSmallCarAlarm7;
                    mRidingBigCar7.setVisibility(View.INVISIBLE);
                    mRidingBigCarAlarm7.setVisibility(View.INVISIBLE);
                    break;
                case 8:
                    pshow = mRidingSmallCar8;
                    palarm = mRidingSmallCarAlarm8;
                    mRidingBigCar8.setVisibility(View.INVISIBLE);
                    mRidingBigCarAlarm8.setVisibility(View.INVISIBLE);
                    break;
            }
        }
        else {
            //Big car
            left_margin = mDispW*162/360;
            top_margin = mDispH*40/680;
            int bottom_margin = mDispH*482/680;
            if(!(range <= 0))
            {
                if(range >= 110)
                    top_margin = bottom_margin;
                else
                    top_margin = bottom_margin - (int)((110.0 - range) * ((bottom_margin - top_margin) / 110.0));
            }
            alalm_margin = top_margin - 30;
            switch (car) {
                case 1:
                    pshow = mRidingBigCar1;
                    palarm = mRidingBigCarAlarm1;
                    mRidingSmallCar1.setVisibility(View.INVISIBLE);
                    mRidingSmallCarAlarm1.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    pshow = mRidingBigCar2;
                    palarm = mRidingBigCarAlarm2;
                    mRidingSmallCar2.setVisibility(View.INVISIBLE);
                    mRidingSmallCarAlarm2.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    pshow = mRidingBigCar3;
                    palarm = mRidingBigCarAlarm3;
                    mRidingSmallCar3.setVisibility(View.INVISIBLE);
                    mRidingSmallCarAlarm3.setVisibility(View.INVISIBLE);
                    break;
                case 4:
                    pshow = mRidingBigCar4;
                    palarm = mRidingBigCarAlarm4;
                    mRidingSmallCar4.setVisibility(View.INVISIBLE);
                    mRidingSmallCarAlarm4.setVisibility(View.INVISIBLE);
                    break;
                case 5:
                    pshow = mRidingBigCar5;
                    palarm = mRidingBigCarAlarm5;
                    mRidingSmallCar5.setVisibility(View.INVISIBLE);
                    mRidingSmallCarAlarm5.setVisibility(View.INVISIBLE);
                    break;
                case 6:
                    pshow = mRidingBigCar6;
                    palarm = mRidingBigCarAlarm6;
                    mRidingSmallCar6.setVisibility(View.INVISIBLE);
                    mRidingSmallCarAlarm6.setVisibility(View.INVISIBLE);
                    break;
                case 7:
                    pshow = mRidingBigCar7;
                    palarm = mRidingBigCarAlarm7;
                    mRidingSmallCar7.setVisibility(View.INVISIBLE);
                    mRidingSmallCarAlarm7.setVisibility(View.INVISIBLE);
                    break;
                case 8:
                    pshow = mRidingBigCar8;
                    palarm = mRidingBigCarAlarm8;
                    mRidingSmallCar8.setVisibility(View.INVISIBLE);
                    mRidingSmallCarAlarm8.setVisibility(View.INVISIBLE);
                    break;
            }

        }
        // The params are built from the view's current ones so its size carries over; only the
        // margins are replaced. The alarm keeps a left margin of 0.
        RelativeLayout.LayoutParams show_layoutParams = new RelativeLayout.LayoutParams(pshow.getLayoutParams());
        show_layoutParams.setMargins(left_margin,top_margin,0,0);
        pshow.setLayoutParams(show_layoutParams);

        RelativeLayout.LayoutParams alarm_layoutParams = new RelativeLayout.LayoutParams(palarm.getLayoutParams());
        alarm_layoutParams.setMargins(0,alalm_margin,0,0);
        palarm.setLayoutParams(alarm_layoutParams);

        pshow.setVisibility(View.VISIBLE);
        palarm.setVisibility(View.VISIBLE);
    }

    /**
     * Modes 0 and 6 both show the off image, and 1 to 5 pick the other images. A mode outside 0 to
     * 6 leaves the image unchanged, but it is still stored and saveCfg still runs.
     */
    private void ridingLightModeSet(int mode)
    {
        switch (mode)
        {
            case 0:
                mRidingLight.setImageResource(R.drawable.riding_light_off);
                break;
            case 1:
                mRidingLight.setImageResource(R.drawable.riding_light_4);
                break;
            case 2:
                mRidingLight.setImageResource(R.drawable.riding_light_5);
                break;
            case 3:
                mRidingLight.setImageResource(R.drawable.riding_light_3);
                break;
            case 4:
                mRidingLight.setImageResource(R.drawable.riding_light_2);
                break;
            case 5:
                mRidingLight.setImageResource(R.drawable.riding_light_1);
                break;
            case 6:
                mRidingLight.setImageResource(R.drawable.riding_light_off);
                break;
        }
        mSystemLightMode = mode;
        saveCfg();
    }
}
