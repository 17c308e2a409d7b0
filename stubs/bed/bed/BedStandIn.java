package bed;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for a bed, the Bluetooth LE device the app drives, played over Robolectric's Bluetooth
 * shadows for the tests and the start. It answers a scan with its name and address, accepts a
 * connection (on the next main-looper turn, as a real device answers later), offers the CB or the
 * JLDP service with its send and read characteristics, keeps every frame it is sent, keeps the
 * alarm it is set and answers an alarm query with it, and can send the app a frame. It moves no
 * motor.
 */
public class BedStandIn {
    private static final UUID CB_SERVICE = UUID.fromString("0000ff20-0000-1000-8000-00805f9b34fb");
    private static final UUID JLDP_SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID SEND = UUID.fromString("0000ffe9-0000-1000-8000-00805f9b34fb");
    private static final UUID READ = UUID.fromString("0000ffe4-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final byte ALARM = (byte) 0xA2;
    private static final byte QUERY_ALARM = (byte) 0xA3;

    public final BluetoothDevice device;
    /** Every frame the app wrote, in order. */
    public final List<byte[]> frames = new ArrayList<>();
    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic read;
    private BluetoothGatt gatt;
    private byte[] alarm = {ALARM, 0, 0, 0, 0};

    public BedStandIn(String name, String address, boolean jldp) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        service = new BluetoothGattService(jldp ? JLDP_SERVICE : CB_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        read = new BluetoothGattCharacteristic(READ, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        read.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(read);
        service.addCharacteristic(new BluetoothGattCharacteristic(SEND,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(device).setGattConnectionInterceptor(g -> {
            gatt = g;
            shadowOf(g).addDiscoverableService(service);
            shadowOf(g).allowCharacteristicNotification(read);
            shadowOf(g).setGattCallback(new Listening(shadowOf(g).getGattCallback()));
            new Handler(Looper.getMainLooper()).post(() -> shadowOf(g).notifyConnection(address));
        });
    }

    /** Answers the scans that are running. */
    public void advertise() {
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            callback.onLeScan(device, -60, new byte[0]);
        }
    }

    /** Sends the app a frame on the read characteristic. */
    public void send(byte... frame) {
        read.setValue(frame);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, read, frame);
    }

    private void received(byte[] frame) {
        frames.add(frame);
        if (frame.length == 5 && frame[0] == ALARM) {
            alarm = frame;
        } else if (frame.length == 1 && frame[0] == QUERY_ALARM) {
            send(alarm);
        }
    }

    /** Sees each write before the app's own callback does. */
    private class Listening extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Listening(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            received(c.getValue().clone());
            app.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            app.onCharacteristicChanged(g, c, value);
        }
    }
}
