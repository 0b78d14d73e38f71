/*
 * Exercises the riding screen: target frames from the radar drive car icons, alarm colours, sounds
 * and vibration, and the battery, light setting and disconnect banner are checked too. ride saves
 * the alarm switches, pairs through the device-home helpers, opens the riding page and waits until
 * target frames get through, then clears the sound log so only the test's own sounds count. Frames
 * are spaced 150 ms apart on the main looper so each is handled before the next. Sounds are read
 * from App.SOUNDS, filled by the media info provider that App.phone installs.
 */
package com.lanbeza.gardia;

import static com.lanbeza.gardia.DiscoverTest.image;
import static com.lanbeza.gardia.DiscoverTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.widget.RelativeLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import radar.RadarDevice.Target;
import radar.RadarDevice;

@RunWith(RobolectricTestRunner.class)
public class RidingTest {

    private RadarDevice radar;
    private MainActivity activity;

    @After
    public void end() {
        App.close();
    }

    /** Pairs the radar with the alarm settings saved as given, then starts riding. */
    private void ride(boolean sound, boolean tone, boolean vibration) throws InterruptedException {
        App.phone(true);
        // commit writes synchronously, so the switches are saved before the app starts and reads
        // them.
        RuntimeEnvironment.getApplication().getSharedPreferences("System", Context.MODE_PRIVATE).edit()
                .putBoolean("Sound", sound).putBoolean("Tone", tone).putBoolean("Vibration", vibration).commit();
        radar = DeviceHomeTest.radar();
        activity = DeviceHomeTest.pair();
        activity.findViewById(R.id.iv_start_riding).performClick();
        App.waitFor(activity, R.id.iv_riding_main);
        // The app turns the radar's notifications on about two seconds after connecting.
        App.waitFor(() -> radar.sendTargets(0, 5));
        App.SOUNDS.clear();
    }

    /** The radar reports the targets, one frame after another. */
    private void frames(Target... perFrame) throws InterruptedException {
        for (Target target : perFrame) {
            radar.sendTargets(0, 5, target);
            // An always-false condition turns the wait into a 150 ms pause that runs the main
            // looper.
            App.waitFor(() -> false, 150);
        }
    }

    private long vibration() {
        // Robolectric's vibrator shadow returns the duration of the latest vibration in
        // milliseconds.
        return shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
    }

    @Test
    public void normalApproachShowsASmallCarWithYellowAlarmThenClearsWhenItLeaves() throws Exception {
        ride(true, true, true);
        List<MediaPlayer> players = new ArrayList<>();
        // Records each media player the app creates, so their release can be checked at the end.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // One target of the first kind whose third value drops from 30 to 25 forms an approach;
        // expected are the small car, the yellow alarm and bar, the normal-car sound and 300 ms of
        // vibration.
        frames(new Target(1, 0, 30, 3), new Target(1, 0, 25, 3));

        assertTrue(activity.findViewById(R.id.iv_small_car1).isShown());
        assertTrue(activity.findViewById(R.id.iv_riding_yellow_alarm1).isShown());
        assertFalse(activity.findViewById(R.id.iv_big_car1).isShown());
        assertEquals(R.drawable.riding_middle_bar_yellow, image(activity.findViewById(R.id.iv_riding_middle_bar)));
        assertTrue(App.played(R.raw.normal_car_in));
        assertEquals(300, vibration());

        // All-zero targets in two frames clear the car and hide the middle bar, with the no-car
        // sound.
        frames(new Target(0, 0, 0, 0), new Target(0, 0, 0, 0));
        assertFalse(activity.findViewById(R.id.iv_small_car1).isShown());
        assertFalse(activity.findViewById(R.id.iv_riding_middle_bar).isShown());
        assertTrue(App.played(R.raw.no_car));
        // Each sound's player is released once it has played.
        App.waitFor(() -> players.size() == 2 && players.stream().allMatch(player -> shadowOf(player).getState() == ShadowMediaPlayer.State.END));
    }

    @Test
    public void fastApproachShowsABigCarWithRedAlarmSoundAndLongVibration() throws Exception {
        ride(true, true, true);
        // Targets of the second kind bring the big car and red alarm, the fast-car sound instead
        // of the normal one, and 600 ms of vibration, twice the normal alarm's.
        frames(new Target(2, 0, 20, 12), new Target(2, 0, 12, 12));

        assertTrue(activity.findViewById(R.id.iv_big_car1).isShown());
        assertTrue(activity.findViewById(R.id.iv_riding_red_alarm1).isShown());
        assertEquals(R.drawable.riding_middle_bar, image(activity.findViewById(R.id.iv_riding_middle_bar)));
        assertTrue(App.played(R.raw.fast_car_in));
        assertFalse(App.played(R.raw.normal_car_in));
        assertEquals(600, vibration());
    }

    @Test
    public void fastCarBehindANormalOneInTheSameFrameSoundsTheFastAlert() throws Exception {
        ride(true, true, false);
        // Both kinds arrive in each frame; only the fast-car sound may play, so the fast alert
        // takes precedence.
        radar.sendTargets(0, 5, new Target(1, 0, 30, 3), new Target(2, 0, 20, 12));
        App.waitFor(() -> false, 150);
        radar.sendTargets(0, 5, new Target(1, 0, 25, 3), new Target(2, 0, 12, 12));
        // Waits for the first sound instead of a fixed pause, then checks which one it was.
        App.waitFor(() -> !App.SOUNDS.isEmpty());
        assertTrue(App.played(R.raw.fast_car_in));
        assertFalse(App.played(R.raw.normal_car_in));
    }

    @Test
    public void fartherCarIsDrawnLower() throws Exception {
        ride(false, false, false);
        // Two targets of one kind, the first with third value 30 then 28, the second 12 then 10;
        // the test expects them in car slots 1 and 2.
        radar.sendTargets(0, 5, new Target(1, 0, 30, 3), new Target(1, 0, 12, 3));
        App.waitFor(() -> false, 150);
        radar.sendTargets(0, 5, new Target(1, 0, 28, 3), new Target(1, 0, 10, 3));
        App.waitFor(() -> false, 150);

        int far = ((RelativeLayout.LayoutParams) activity.findViewById(R.id.iv_small_car1).getLayoutParams()).topMargin;
        int near = ((RelativeLayout.LayoutParams) activity.findViewById(R.id.iv_small_car2).getLayoutParams()).topMargin;
        // A larger top margin places the icon lower, so the target with the larger third value
        // must sit lower on the screen.
        assertTrue(far > near);
    }

    @Test
    public void voiceButtonSilencesTheAlertsButNotTheDisplay() throws Exception {
        ride(true, true, false);
        // The voice button turns sound alerts off, shown by the voice-off icon; frames still draw
        // the car and the yellow bar, yet no sound source is prepared at all.
        activity.findViewById(R.id.iv_riding_voice).performClick();
        assertEquals(R.drawable.riding_voice_off, image(activity.findViewById(R.id.iv_riding_voice)));
        frames(new Target(1, 0, 30, 3), new Target(1, 0, 25, 3));

        assertTrue(activity.findViewById(R.id.iv_small_car1).isShown());
        assertEquals(R.drawable.riding_middle_bar_yellow, image(activity.findViewById(R.id.iv_riding_middle_bar)));
        assertTrue(App.SOUNDS.isEmpty());
    }

    @Test
    public void batteryShowsLevelAndHoursLeftOrLessThanAnHour() throws Exception {
        ride(false, false, false);
        // With battery level 77 the riding page shows "77%", the battery_02 icon and five hours
        // left.
        App.waitFor(() -> text(activity, R.id.tv_riding_battery_remaining).equals("Remaining 5Hours"));
        assertEquals("77%", text(activity, R.id.tv_riding_battery));
        assertEquals(R.drawable.battery_02, image(activity.findViewById(R.id.iv_riding_battery_status)));

        // The same frame with 0 in place of 5 switches the remaining text to the less-than-an-hour
        // string.
        radar.sendTargets(0, 0);
        App.waitFor(() -> text(activity, R.id.tv_riding_battery_remaining).equals(activity.getString(R.string.LessOneHour)));
    }

    @Test
    public void lightSettingSendsTheChosenModeToTheRadarAndKeepsIt() throws Exception {
        ride(false, false, false);
        activity.findViewById(R.id.iv_riding_light).performClick();
        App.waitFor(activity, R.id.iv_riding_light_setting);

        // Goes to the help page and back first, so the setting page must still work after the help
        // round trip.
        activity.findViewById(R.id.iv_riding_light_setting_help_btn).performClick();
        App.waitFor(activity, R.id.iv_riding_light_setting_help_main);
        activity.findViewById(R.id.iv_riding_light_setting_help_pre_page).performClick();
        App.waitFor(activity, R.id.iv_riding_light_setting);

        activity.findViewById(R.id.iv_riding_light_setting_type1_select).performClick();
        App.waitFor(activity, R.id.iv_riding_main);
        // Picking the first type must make this the radar's last write, show the riding_light_4
        // icon and save 1 as LightMode.
        byte[] highSolid = {(byte) 0xA0, 0x02, 0x01, (byte) 0xA3, 0x46};
        assertArrayEquals(highSolid, radar.written().get(radar.written().size() - 1));
        assertEquals(R.drawable.riding_light_4, image(activity.findViewById(R.id.iv_riding_light)));
        assertEquals(1, activity.getSharedPreferences("System", Context.MODE_PRIVATE).getInt("LightMode", 0));
    }

    @Test
    public void radarLostWhileRidingShowsTheBannerUntilDataComesBack() throws Exception {
        ride(false, false, false);
        frames(new Target(1, 0, 30, 3), new Target(1, 0, 25, 3));
        // Switching the radar off mid-ride shows the disconnect banner, hides the car, greys the
        // middle bar and clears the battery text.
        radar.switchOff();

        App.waitFor(activity, R.id.tv_riding_ble_disconnect);
        assertEquals(activity.getString(R.string.GardiaDisconnected), text(activity, R.id.tv_riding_ble_disconnect));
        assertFalse(activity.findViewById(R.id.iv_small_car1).isShown());
        assertEquals(R.drawable.riding_middle_bar_gray, image(activity.findViewById(R.id.iv_riding_middle_bar)));
        assertEquals("-- %", text(activity, R.id.tv_riding_battery));

        // Advertising again lets the app reconnect; once frames get through again the banner must
        // hide.
        radar.advertise();
        App.waitFor(() -> radar.sendTargets(0, 5));
        App.waitFor(() -> !activity.findViewById(R.id.tv_riding_ble_disconnect).isShown());
    }
}
