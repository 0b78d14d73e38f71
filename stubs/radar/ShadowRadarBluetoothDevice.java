package radar;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * Part of the radar stand-in: Robolectric's BluetoothDevice shadow, with the name and the GATT
 * connection of any device object whose address a RadarDevice has (the app also makes them with
 * BluetoothAdapter.getRemoteDevice) going to that RadarDevice.
 */
@Implements(BluetoothDevice.class)
public class ShadowRadarBluetoothDevice extends ShadowBluetoothDevice {

    @RealObject
    private BluetoothDevice device;

    @Implementation
    @Override
    protected String getName() {
        RadarDevice radar = RadarDevice.ON_AIR.get(device.getAddress());
        return radar != null ? radar.name : super.getName();
    }

    @Implementation
    @Override
    protected BluetoothGatt connectGatt(Context context, boolean autoConnect, BluetoothGattCallback callback) {
        BluetoothGatt gatt = super.connectGatt(context, autoConnect, callback);
        RadarDevice radar = RadarDevice.ON_AIR.get(device.getAddress());
        if (radar != null) {
            radar.accept(gatt);
        }
        return gatt;
    }

    @Resetter
    public static void reset() {
        ShadowBluetoothDevice.reset();
        RadarDevice.ON_AIR.clear();
    }
}
