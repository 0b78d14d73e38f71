package radar;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lanbeza.gardia.BLEmodel.Profile;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

/**
 * Stand-in for one GARDIA rear-view radar (a device is not rebuilt here): it plays the radar over
 * Robolectric's Bluetooth shadows. It advertises as "GARDIAR300L-<id>" with the cycling service
 * UUID the app scans for, answers a connection with the services and characteristics of
 * BLEmodel.Profile, serves the device-information and battery reads from its own fields, records
 * every write the app makes, sends car frames and other notifications on Profile.UUID_DATA_WRITE,
 * drops the link, and runs the firmware updates the app starts (see firmware()).
 * ShadowRadarBluetoothDevice routes any BluetoothDevice with its address here.
 */
public class RadarDevice {

    static final Map<String, RadarDevice> ON_AIR = new ConcurrentHashMap<>();
    private static final long ADVERTISING_INTERVAL_MS = 100;

    public final String address;
    public final String name;
    public int rssi;
    public int batteryLevel = 80;
    public String manufacturer = "Lanbeza";
    public String modelNumber = "R300L";
    public String serialNumber;
    public String softwareVersion = "R0.7.6";
    /** A radar whose flash fails: every radar image it takes fails its check. */
    public boolean flashFault;
    /**
     * How the radar answers the app's connections: 0 as usual, 133 refusing them with a GATT error,
     * -1 connecting but never answering the service discovery, 129 failing the discovery with a
     * GATT error.
     */
    public int answer;
    /** The GATT clients the app opened to this radar, oldest first. */
    public final List<BluetoothGatt> clients = new ArrayList<>();

    private final List<byte[]> written = new ArrayList<>();
    private byte[] radarImage;
    private int radarImageSum;
    private final Handler air = new Handler(Looper.getMainLooper());
    private boolean advertising;
    private boolean notifying;
    private BluetoothGatt gatt;
    private BluetoothGatt pending;
    private BluetoothGattCallback app;

    public RadarDevice(String address, String id, int rssi) {
        this.address = address;
        this.name = "GARDIAR300L-" + id;
        this.rssi = rssi;
        this.serialNumber = "GR300L" + id + "0000000000".substring(Math.min(10, id.length()));
        ON_AIR.put(address, this);
    }

    /** Starts advertising: every scan the app runs that matches its filters hears this device. */
    public void advertise() {
        if (!advertising) {
            advertising = true;
            air.post(this::broadcast);
            if (pending != null) {
                accept(pending);
                pending = null;
            }
        }
    }

    private void broadcast() {
        if (!advertising) {
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (scanner != null) {
            ScanResult result = new ScanResult(adapter.getRemoteDevice(address), ScanRecord.parseFromBytes(advertisement()),
                    rssi, SystemClock.elapsedRealtimeNanos());
            for (ShadowBluetoothLeScanner.ScanParams scan : shadowOf(scanner).getActiveScans()) {
                if (scan.scanCallback() != null && matches(scan.scanFilters(), result)) {
                    scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
            }
        }
        air.postDelayed(this::broadcast, ADVERTISING_INTERVAL_MS);
    }

    private static boolean matches(List<ScanFilter> filters, ScanResult result) {
        if (filters == null || filters.isEmpty()) {
            return true;
        }
        for (ScanFilter filter : filters) {
            if (filter.matches(result)) {
                return true;
            }
        }
        return false;
    }

    /** Flags, the 16-bit cycling service UUID and the complete local name. */
    private byte[] advertisement() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {2, 0x01, 0x06, 3, 0x03, 0x16, 0x18});
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        out.write(nameBytes.length + 1);
        out.write(0x09);
        out.writeBytes(nameBytes);
        return out.toByteArray();
    }

    /** Stops advertising and drops the link: the radar is switched off or out of range. */
    public void switchOff() {
        advertising = false;
        drop();
    }

    /** The radar drops the link; it answers the app's next connection while it advertises. */
    public void drop() {
        if (gatt != null) {
            ShadowBluetoothGatt shadow = shadowOf(gatt);
            gatt = null;
            notifying = false;
            shadow.notifyDisconnection(address);
        }
    }

    public boolean isConnected() {
        return gatt != null;
    }

    /** What the app wrote to the radar's data characteristic, oldest first. */
    public List<byte[]> written() {
        synchronized (written) {
            return new ArrayList<>(written);
        }
    }

    /** Sends a notification on Profile.UUID_DATA_WRITE once the app has turned notifications on. */
    public boolean notifyData(byte[] value) {
        if (gatt == null || !notifying) {
            return false;
        }
        BluetoothGattCharacteristic data = gatt.getService(Profile.UUID_SERVICE).getCharacteristic(Profile.UUID_DATA_WRITE);
        data.setValue(value);
        app.onCharacteristicChanged(gatt, data, value);
        return true;
    }

    /** One car the radar tracks: threat level 0..3, side 0..3, range 0..63 and speed 0..15. */
    public static final class Target {
        final int level;
        final int side;
        final int range;
        final int speed;

        public Target(int level, int side, int range, int speed) {
            this.level = level;
            this.side = side;
            this.range = range;
            this.speed = speed;
        }
    }

    /**
     * Sends one radar frame: two packets of four target slots (marker, levels and sides two bits
     * a slot, four 6-bit ranges in three bytes, four 4-bit speeds in two bytes), then the light
     * mode and the hours of battery left. Slots past the given targets are empty.
     */
    public boolean sendTargets(int lightMode, int batteryHours, Target... targets) {
        byte[] frame = new byte[18];
        for (int packet = 0; packet < 2; packet++) {
            Target[] slot = new Target[4];
            for (int i = 0; i < 4; i++) {
                int index = packet * 4 + i;
                slot[i] = index < targets.length ? targets[index] : new Target(0, 0, 0, 0);
            }
            int at = packet * 8;
            frame[at] = (byte) (0x30 + packet);
            frame[at + 1] = (byte) (slot[0].level | slot[1].level << 2 | slot[2].level << 4 | slot[3].level << 6);
            frame[at + 2] = (byte) (slot[0].side | slot[1].side << 2 | slot[2].side << 4 | slot[3].side << 6);
            int ranges = slot[0].range | slot[1].range << 6 | slot[2].range << 12 | slot[3].range << 18;
            frame[at + 3] = (byte) ranges;
            frame[at + 4] = (byte) (ranges >> 8);
            frame[at + 5] = (byte) (ranges >> 16);
            frame[at + 6] = (byte) (slot[0].speed | slot[1].speed << 4);
            frame[at + 7] = (byte) (slot[2].speed | slot[3].speed << 4);
        }
        frame[16] = (byte) lightMode;
        frame[17] = (byte) batteryHours;
        return notifyData(frame);
    }

    /**
     * The radar's own firmware: takes a radar image (the 0x12 header with its length and byte sum,
     * then 20-byte frames of a 2-byte index and 18 bytes), reports the check as a0001201 or
     * a0001202, installs it on the 0x13 command and restarts (the link drops; it is back at once);
     * on 0x11 or 0x14 it restarts into its DFU bootloader, which advertises on the next address.
     */
    private void firmware(byte[] w) {
        if (radarImage != null && w.length == 20) {
            int offset = ((w[0] & 0xFF) << 8 | (w[1] & 0xFF)) * 18;
            int length = Math.min(18, radarImage.length - offset);
            System.arraycopy(w, 2, radarImage, offset, length);
            if (offset + length == radarImage.length) {
                int sum = 0;
                for (byte b : radarImage) {
                    sum += b & 0xFF;
                }
                byte status = (byte) (sum == radarImageSum && !flashFault ? 0x01 : 0x02);
                air.post(() -> notifyData(new byte[] {(byte) 0xA0, 0x00, 0x12, status}));
            }
        } else if (w.length == 10 && command(w) == 0x12 && (w[3] & 0xFF) == ((0xA0 + 0x12) & 0xFF)) {
            radarImage = new byte[(w[4] & 0xFF) << 8 | (w[5] & 0xFF)];
            radarImageSum = (w[6] & 0xFF) << 24 | (w[7] & 0xFF) << 16 | (w[8] & 0xFF) << 8 | (w[9] & 0xFF);
        } else if (w.length == 6 && command(w) != 0 && (byte) (w[0] + w[1] + w[2] + w[3] + w[4]) == w[5]) {
            if (command(w) == 0x13) {
                softwareVersion = "R0." + w[3] + "." + w[4];
                radarImage = null;
                air.post(this::drop);
            } else if (command(w) == 0x11 || command(w) == 0x14) {
                air.post(() -> {
                    switchOff();
                    new RadarDevice(nextAddress(), "DFU", rssi).advertise();
                });
            }
        }
    }

    private static int command(byte[] w) {
        return (w[0] & 0xFF) == 0xA0 && w[1] == 0 ? w[2] : 0;
    }


    /** The bootloader's address: this one plus one. */
    private String nextAddress() {
        long value = Long.parseLong(address.replace(":", ""), 16) + 1;
        String hex = String.format("%012X", value);
        return hex.replaceAll("(..)(?!$)", "$1:");
    }

    /**
     * Answers the app's connectGatt: the link comes up on the main looper, as Android reports it.
     * While the radar is off the attempt waits, as a direct connection does, until it advertises.
     */
    void accept(BluetoothGatt newGatt) {
        if (!advertising) {
            pending = newGatt;
            return;
        }
        clients.add(newGatt);
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        app = shadow.getGattCallback();
        if (answer == 133) {
            air.post(() -> app.onConnectionStateChange(newGatt, 133, BluetoothProfile.STATE_DISCONNECTED));
            return;
        }
        shadow.setGattCallback(new Link());
        shadow.addDiscoverableService(dataService(shadow));
        shadow.addDiscoverableService(readOnly(Profile.UUID_DEVICE_INFO,
                characteristic(Profile.UUID_MANUFACTURE_NAME_READ, manufacturer),
                characteristic(Profile.UUID_MODEL_NUMBER_READ, modelNumber),
                characteristic(Profile.UUID_SERIAL_NUMBER_READ, serialNumber),
                characteristic(Profile.UUID_SOFTWARE_VERSION_READ, softwareVersion)));
        BluetoothGattCharacteristic battery = characteristic(Profile.UUID_BATTERY_LEVEL_READ, "");
        battery.setValue(new byte[] {(byte) batteryLevel});
        shadow.addDiscoverableService(readOnly(Profile.UUID_BATTERY_SERVICE, battery));
        air.post(() -> {
            gatt = newGatt;
            shadow.notifyConnection(address);
        });
    }

    private static BluetoothGattService dataService(ShadowBluetoothGatt shadow) {
        BluetoothGattService service = new BluetoothGattService(Profile.UUID_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic data = new BluetoothGattCharacteristic(Profile.UUID_DATA_READ,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        data.addDescriptor(new BluetoothGattDescriptor(Profile.UUID_DESCRIPTOR_UPDATE_NOTIFICATION,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(data);
        shadow.allowCharacteristicNotification(data);
        return service;
    }

    private static BluetoothGattService readOnly(UUID uuid, BluetoothGattCharacteristic... characteristics) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (BluetoothGattCharacteristic c : characteristics) {
            service.addCharacteristic(c);
        }
        return service;
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid, String value) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        c.setValue(value.getBytes(StandardCharsets.UTF_8));
        return c;
    }

    /** Between the app's GATT client and the radar: passes every event on and sees the writes. */
    private final class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED && g == gatt) {
                gatt = null;
                notifying = false;
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            // The radar answers the discovery after the request has returned, as over the air.
            if (answer != -1) {
                air.post(() -> app.onServicesDiscovered(g, answer == 129 ? 129 : status));
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            app.onCharacteristicRead(g, c, value, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue().clone();
            synchronized (written) {
                written.add(value);
            }
            app.onCharacteristicWrite(g, c, status);
            firmware(value);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int value, int status) {
            app.onReadRemoteRssi(g, value, status);
        }
    }
}
