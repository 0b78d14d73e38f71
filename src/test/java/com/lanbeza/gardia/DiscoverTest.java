package com.lanbeza.gardia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import radar.RadarDevice;

@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

    @Test
    public void foundRadarIsListedAndPickingItOpensTheDeviceHome() throws Exception {
        App.phone(true);
        RadarDevice radar = new RadarDevice("F0:5E:CD:00:00:01", "0001", -60);
        radar.serialNumber = "GR300L0001ABCDEF";
        radar.softwareVersion = "0.41.009";
        radar.batteryLevel = 77;
        radar.advertise();
        MainActivity activity = App.launch();
        App.waitFor(activity, R.id.iv_welcome_main);
        App.drag(activity.findViewById(R.id.iv_welcome_main));

        App.waitFor(activity, R.id.lv_bledev_list);
        ListView list = activity.findViewById(R.id.lv_bledev_list);
        App.waitFor(() -> list.getChildCount() == 1);
        assertEquals("GARDIA R300L", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());

        list.performItemClick(list.getChildAt(0), 0, 0);
        App.waitFor(activity, R.id.device_home_pager);
        App.waitFor(() -> ((TextView) activity.findViewById(R.id.tv_device_battery)).getText().toString().equals("77%"));
        App.waitFor(() -> ((TextView) activity.findViewById(R.id.tv_device_fw_ver)).getText().toString().equals("0.41.009"));
        assertEquals("GR300L0001ABCDEF", ((TextView) activity.findViewById(R.id.tv_device_uuid)).getText().toString());
        assertTrue(radar.isConnected());
    }
}
