/*
 * Robolectric tests of the settings screens reached from a paired radar's device home. Each test
 * starts with settings(). It moves between pages with open(), which clicks a view and then waits
 * for a view on the next page. Results are checked through the views, through the "System" shared
 * preferences read by prefs(), or through frames that a RadarDevice recorded. The activity field
 * is shared by these helpers and is replaced when a test restarts the app; App.close() after every
 * test ends whatever that test launched.
 */
package com.lanbeza.gardia;

import static com.lanbeza.gardia.DiscoverTest.image;
import static com.lanbeza.gardia.DiscoverTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Locale;

import radar.RadarDevice;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private MainActivity activity;

    @After
    public void end() {
        App.close();
    }

    /** A paired radar, then the device home's settings button. */
    private RadarDevice settings() throws InterruptedException {
        App.phone(true);
        RadarDevice radar = DeviceHomeTest.radar();
        activity = DeviceHomeTest.pair();
        open(R.id.iv_system_setting, R.id.iv_system_setting_item1);
        // The radar is returned so that a test can inspect what the app wrote to it; the settings
        // list counts as open once item1 is found.
        return radar;
    }

    private void open(int button, int shownOnNextPage) throws InterruptedException {
        // Page changes are asynchronous, so every click is followed by a wait for a view of the
        // target page; asserting right after performClick could still see the old page.
        activity.findViewById(button).performClick();
        App.waitFor(activity, shownOnNextPage);
    }

    private String prefs(String key) {
        // Stored switches come back as Boolean, so toString() yields "true" or "false". A key that
        // was never stored makes get() return null, and toString() then throws
        // NullPointerException.
        return activity.getSharedPreferences("System", Context.MODE_PRIVATE).getAll().get(key).toString();
    }

    @Test
    public void eachItemOpensItsPageAndItsBackButtonReturns() throws Exception {
        settings();
        // Each pair is a settings item and the back button of the page it opens. Finding the back
        // button proves the page opened, and finding item1 after pressing it proves the list came
        // back.
        int[][] pages = {
                {R.id.iv_system_setting_item1, R.id.iv_system_setting_device_manage_pre_page},
                {R.id.iv_system_setting_item2, R.id.iv_system_setting_alarm_pre_page},
                {R.id.iv_system_setting_item4, R.id.iv_system_setting_userwarnings_pre_page},
                {R.id.iv_system_setting_item5, R.id.iv_languagesMain_pre_page},
                {R.id.iv_system_setting_item6, R.id.iv_aboutMain_pre_page}};
        for (int[] page : pages) {
            open(page[0], page[1]);
            open(page[1], R.id.iv_system_setting_item1);
        }
        // The settings page's own back button leads to the device home's pager.
        open(R.id.iv_system_setting_pre_page, R.id.device_home_pager);
    }

    @Test
    public void alarmSwitchesAreSavedAndKeptAcrossARestart() throws Exception {
        settings();
        open(R.id.iv_system_setting_item2, R.id.iv_system_setting_alarm_item1);
        // The tone switch starts hidden and is clicked only after the sound switch; all three
        // preferences then read "true".
        assertFalse(activity.findViewById(R.id.iv_system_setting_alarm_item2).isShown());
        activity.findViewById(R.id.iv_system_setting_alarm_item1).performClick();
        activity.findViewById(R.id.iv_system_setting_alarm_item2).performClick();
        activity.findViewById(R.id.iv_system_setting_alarm_item3).performClick();
        assertEquals("true", prefs("Sound"));
        assertEquals("true", prefs("Tone"));
        assertEquals("true", prefs("Vibration"));

        // This is a full restart with no switch touched afterwards, so the "on" drawables checked
        // below can only come from the saved preferences.
        App.close();
        App.phone(true);
        activity = App.launch();
        DeviceHomeTest.home(activity);
        // The settings list is reached again from the device home without pairing again.
        open(R.id.iv_system_setting, R.id.iv_system_setting_item2);
        open(R.id.iv_system_setting_item2, R.id.iv_system_setting_alarm_item1);
        assertEquals(R.drawable.system_setting_alarm_sound_on, image(activity.findViewById(R.id.iv_system_setting_alarm_item1)));
        assertEquals(R.drawable.system_setting_detect_tone_on, image(activity.findViewById(R.id.iv_system_setting_alarm_item2)));
        assertEquals(R.drawable.system_setting_vibration_on, image(activity.findViewById(R.id.iv_system_setting_alarm_item3)));
    }

    @Test
    public void voiceOffTurnsTheDetectedToneOffOnThePageToo() throws Exception {
        settings();
        open(R.id.iv_system_setting_item2, R.id.iv_system_setting_alarm_item1);
        // Trace: sound on, tone on, sound off, sound on. Tone ends "false" with its off image, so
        // turning sound off clears tone, and turning sound back on does not restore it.
        activity.findViewById(R.id.iv_system_setting_alarm_item1).performClick();
        activity.findViewById(R.id.iv_system_setting_alarm_item2).performClick();
        activity.findViewById(R.id.iv_system_setting_alarm_item1).performClick();
        activity.findViewById(R.id.iv_system_setting_alarm_item1).performClick();
        assertEquals("false", prefs("Tone"));
        assertEquals(R.drawable.system_setting_detect_tone_off, image(activity.findViewById(R.id.iv_system_setting_alarm_item2)));
    }

    @Test
    public void resetItemSendsTheResetCommandWithItsChecksum() throws Exception {
        RadarDevice radar = settings();
        activity.findViewById(R.id.iv_system_setting_item7).performClick();
        // The last byte is the low byte of the sum of the first four: 0xA0 + 0x00 + 0x11 + 0xB1 =
        // 0x162, giving 0x62.
        byte[] reset = {(byte) 0xA0, 0x00, 0x11, (byte) 0xB1, 0x62};
        // The write arrives asynchronously, so a copy of the recorded frames is polled until one
        // equals the reset frame byte for byte.
        App.waitFor(() -> radar.written().stream().anyMatch(frame -> Arrays.equals(reset, frame)));
    }

    @Test
    public void userWarningsShowTheWarningTextWithHighlightedHeadings() throws Exception {
        settings();
        open(R.id.iv_system_setting_item4, R.id.tv_system_setting_userwarnings_subcontent);
        CharSequence warnings = ((TextView) activity.findViewById(R.id.tv_system_setting_userwarnings_subcontent)).getText();
        String distraction = activity.getString(R.string.DistractionWarming);
        // The text must open with the user warning, a blank line and the distraction heading, and
        // must also contain the health warning.
        assertTrue(warnings.toString().startsWith(activity.getString(R.string.M_UserWarming_01) + "\n\n" + distraction));
        assertTrue(warnings.toString().contains(activity.getString(R.string.M_HealthWarming_03)));
        Spanned spanned = (Spanned) warnings;
        ForegroundColorSpan[] headings = spanned.getSpans(0, warnings.length(), ForegroundColorSpan.class);
        // Exactly two headings are coloured. The first span must cover the distraction heading
        // together with its two trailing newlines.
        assertEquals(2, headings.length);
        assertEquals(distraction + "\n\n", warnings.subSequence(spanned.getSpanStart(headings[0]), spanned.getSpanEnd(headings[0])).toString());
    }

    @Test
    public void deviceManagementShowsForgetsAndAddsRadars() throws Exception {
        settings();
        open(R.id.iv_system_setting_item1, R.id.tv_system_setting_now_device);
        // The device page shows the paired radar's model and serial number.
        assertEquals("GARDIA R300L", text(activity, R.id.tv_system_setting_now_device));
        assertEquals("GR300L0001ABCDEF", text(activity, R.id.tv_system_setting_now_device_uuid));

        open(R.id.iv_system_setting_device_connect_btn, R.id.tv_system_setting_device_connect_uuid);
        assertEquals("GARDIA R300L", text(activity, R.id.ed_system_setting_device_connect_model));
        assertEquals(activity.getString(R.string.RearviewRadarTailLight), text(activity, R.id.tv_system_setting_device_connect_type));
        assertEquals("GR300L0001ABCDEF", text(activity, R.id.tv_system_setting_device_connect_uuid));

        // Forgetting leads to a page with the add button; the current-device row is hidden and
        // MyDevMac1 holds "none".
        open(R.id.iv_system_setting_device_manage_connect_forget_btn, R.id.iv_system_setting_device_add_btn);
        assertFalse(activity.findViewById(R.id.tv_system_setting_now_device).isShown());
        assertEquals("none", prefs("MyDevMac1"));

        RadarDevice second = DiscoverTest.radar("F0:5E:CD:00:00:02", "0002", -60);
        // The constructor would derive "GR300L" + "0002" + "0000000000".substring(4), giving
        // "GR300L0002000000". It is overridden here so that the serial checked below is distinct.
        second.serialNumber = "GR300L0002ABCDEF";
        open(R.id.iv_system_setting_device_add_btn, R.id.iv_discovering_main);
        ListView list = DiscoverTest.deviceList(activity, 2);
        // Discovery order is not fixed, so the row is chosen by the id shown in tv_mac.
        int row = DiscoverTest.text(list.getChildAt(0), R.id.tv_mac).equals("0002") ? 0 : 1;
        list.performItemClick(list.getChildAt(row), row, 0);
        App.waitFor(activity, R.id.tv_system_setting_now_device);
        // The serial appears after the page does, so the test polls for it.
        App.waitFor(() -> text(activity, R.id.tv_system_setting_now_device_uuid).equals("GR300L0002ABCDEF"));
        assertEquals("F0:5E:CD:00:00:02", prefs("MyDevMac1"));
    }

    @Test
    public void forgettingTheLastRadarLeadsBackToTheWelcomePage() throws Exception {
        settings();
        // Forgetting the only paired radar and backing out of device management and settings ends
        // on the welcome page, not on the device home.
        open(R.id.iv_system_setting_item1, R.id.iv_system_setting_device_connect_btn);
        open(R.id.iv_system_setting_device_connect_btn, R.id.iv_system_setting_device_manage_connect_forget_btn);
        open(R.id.iv_system_setting_device_manage_connect_forget_btn, R.id.iv_system_setting_device_manage_pre_page);
        open(R.id.iv_system_setting_device_manage_pre_page, R.id.iv_system_setting_pre_page);
        open(R.id.iv_system_setting_pre_page, R.id.iv_welcome_main);
    }

    @Test
    public void chosenLanguageIsMarkedSavedAndApplied() throws Exception {
        settings();
        open(R.id.iv_system_setting_item5, R.id.listLangItem);
        ListView languages = activity.findViewById(R.id.listLangItem);
        // The rows are laid out after the adapter is set, so the test waits for at least two
        // before reading them.
        assertEquals(16, languages.getAdapter().getCount());
        App.waitFor(() -> languages.getChildCount() > 1);
        assertEquals("English", text(languages.getChildAt(0), R.id.tv_name));
        int marked = ((TextView) languages.getChildAt(0).findViewById(R.id.tv_name)).getCurrentTextColor();
        // The current language, English in row 0, is marked by a text colour that differs from row
        // 1's.
        assertFalse(marked == ((TextView) languages.getChildAt(1).findViewById(R.id.tv_name)).getCurrentTextColor());

        // Choosing row 1 saves "Deutsch" and switches the resources' locale to Germany; the marked
        // colour then moves to that row, which the test waits for.
        languages.performItemClick(languages.getChildAt(1), 1, 0);
        assertEquals("Deutsch", prefs("Language"));
        assertEquals(Locale.GERMANY, activity.getResources().getConfiguration().locale);
        App.waitFor(() -> ((TextView) languages.getChildAt(1).findViewById(R.id.tv_name)).getCurrentTextColor() == marked);
    }

    @Test
    public void aboutShowsAppVersionReleaseDateAndAndroidVersion() throws Exception {
        settings();
        open(R.id.iv_system_setting_item6, R.id.tv_about_item1);
        assertEquals("1.8.91", text(activity, R.id.tv_about_item1));
        assertEquals("2023.01.30", text(activity, R.id.tv_about_item2));
        // The expected text parses the release as a double, so a whole-number release gains ".0",
        // and a release with two dots would throw NumberFormatException.
        assertEquals("OS Android " + Double.parseDouble(Build.VERSION.RELEASE), text(activity, R.id.tv_about_item3));
    }
}
