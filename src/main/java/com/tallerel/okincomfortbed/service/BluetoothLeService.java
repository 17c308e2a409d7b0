/*
 * Keeps one GATT connection for MainActivity. connect closes any earlier link;
 * onConnectionStateChange then starts discovery; onServicesDiscovered takes the CB service, or
 * else the JLDP one, keeps its send characteristic, turns on notifications and reports the bed
 * type. Frames are accepted only after init and pass through a FIFO queue; the writing flag stays
 * set while a GATT write is outstanding, and each write callback pulls the next frame. close
 * resets every flag and empties the queue, and runs on unbind, on any lost connection and before
 * each new connection.
 */
package com.tallerel.okincomfortbed.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.tallerel.okincomfortbed.util.Constants;

import java.util.LinkedList;
import java.util.UUID;

/**
 * The Bluetooth LE link to one bed: connects, finds the bed's service and its send and read
 * characteristics, turns notifications on, writes frames one at a time and hands what the bed
 * sends to the listener.
 */
public class BluetoothLeService extends Service {
    /**
     * The standard Client Characteristic Configuration descriptor; writing the enable value to it
     * makes the bed send notifications.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** True from a connection request until the services are found or the attempt fails. */
    public boolean isDiscovering = false;

    public interface Listener {
        /** The bed's service was found and notifications are on; deviceType is the bed's type. */
        void onServiceFound(String deviceType);

        /** A frame the bed sent. */
        void onDataReceived(byte[] data);
    }

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private Listener listener;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattCharacteristic sendCharacteristic;
    /**
     * Set as soon as GATT connects; init follows only once the characteristics are found.
     */
    private boolean connected = false;
    private boolean init = false;
    /** Android takes one GATT write at a time, so frames wait here for the previous write. */
    private final LinkedList<byte[]> queue = new LinkedList<byte[]>();
    /**
     * True from the start of a write until its callback arrives.
     */
    private boolean writing = false;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The bed link is dropped once MainActivity unbinds.
        close();
        return super.onUnbind(intent);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isInit() {
        return init;
    }

    public void connect(String address) {
        BluetoothAdapter adapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
        // Without an enabled adapter nothing starts and isDiscovering stays false, so a later
        // autoConnectedBluetooth can try again.
        if (adapter == null || !adapter.isEnabled()) {
            return;
        }
        // Closing first releases any earlier GATT client, so only one connection exists at a time.
        close();
        isDiscovering = true;
        // autoConnect false makes a direct attempt; its result arrives through gattCallback.
        mBluetoothGatt = adapter.getRemoteDevice(address).connectGatt(this, false, gattCallback);
        if (mBluetoothGatt == null) {
            // No client means nothing is pending, so the flag is cleared to allow another attempt.
            isDiscovering = false;
        }
    }

    /** Drops the link and everything known about it. */
    public synchronized void close() {
        // Fields are cleared before disconnecting, so callbacks arriving during teardown find no
        // client and no queued frames.
        BluetoothGatt gatt = mBluetoothGatt;
        mBluetoothGatt = null;
        sendCharacteristic = null;
        connected = false;
        init = false;
        isDiscovering = false;
        queue.clear();
        writing = false;
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
    }

    public synchronized void write(byte[] frame) {
        // Frames before init are dropped, not kept; a key pressed while reconnecting sends
        // nothing.
        if (!init) {
            return;
        }
        queue.add(frame);
        // With a write outstanding, the frame waits and that write's callback sends it.
        if (!writing) {
            writeNext();
        }
    }

    private synchronized void writeNext() {
        byte[] frame = queue.poll();
        // An empty queue clears writing; a frame whose write fails to start is discarded and the
        // next is tried, so one failed write does not stall the queue.
        writing = frame != null;
        if (writing && !writeFrame(frame)) {
            writeNext();
        }
    }

    @SuppressWarnings("deprecation")
    private boolean writeFrame(byte[] frame) {
        // From Android 13 the value is passed in and a status code returned; older versions set
        // the value on the characteristic and get a boolean.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return mBluetoothGatt.writeCharacteristic(sendCharacteristic, frame,
                    BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT) == BluetoothStatusCodes.SUCCESS;
        }
        sendCharacteristic.setValue(frame);
        return mBluetoothGatt.writeCharacteristic(sendCharacteristic);
    }

    @SuppressWarnings("deprecation")
    private void enableNotification(BluetoothGatt gatt, BluetoothGattCharacteristic read) {
        BluetoothGattDescriptor descriptor = read.getDescriptor(CLIENT_CONFIG);
        // Without the descriptor no confirmation will come, so writing stays false and frames go
        // out at once.
        if (descriptor == null) {
            return;
        }
        // Frames wait until the bed confirms this write in onDescriptorWrite.
        writing = true;
        boolean started;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            started = gatt.writeDescriptor(descriptor, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                    == BluetoothStatusCodes.SUCCESS;
        } else {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            started = gatt.writeDescriptor(descriptor);
        }
        if (!started) {
            // A descriptor write that never started will get no callback, so the flag is cleared;
            // otherwise the queue would wait forever.
            writing = false;
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                connected = true;
                if (!gatt.discoverServices()) {
                    // If discovery cannot start there is nothing to wait for, so the link is
                    // closed.
                    close();
                }
            } else {
                // Any other state, including disconnected, resets everything; isDiscovering going
                // false lets the activity reconnect later.
                close();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Cleared even when no known service turns up; such a bed stays connected but never
            // reaches init.
            isDiscovering = false;
            String deviceType = Constants.DEVICE_CB;
            BluetoothGattService service = gatt.getService(UUID.fromString(Constants.UUID_CB_SERVICE));
            if (service == null) {
                deviceType = Constants.DEVICE_JLDP;
                service = gatt.getService(UUID.fromString(Constants.UUID_JLDP_SERVICE));
            }
            if (service == null) {
                return;
            }
            BluetoothGattCharacteristic read = service.getCharacteristic(UUID.fromString(Constants.UUID_READ_CHARACTERISTIC));
            sendCharacteristic = service.getCharacteristic(UUID.fromString(Constants.UUID_SEND_CHARACTERISTIC));
            // setCharacteristicNotification only enables delivery on the phone; enableNotification
            // writes the descriptor on the bed.
            if (read != null && sendCharacteristic != null && gatt.setCharacteristicNotification(read, true)) {
                enableNotification(gatt, read);
                // Set while the descriptor write may still be pending; frames written now wait
                // behind it in the queue.
                init = true;
                listener.onServiceFound(deviceType);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Status is not checked; a finished descriptor write, successful or not, frees the
            // link for queued frames.
            writeNext();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Same as the descriptor case: each finished write sends the next queued frame.
            writeNext();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            // Android 13 and later call this form, with the value passed in.
            listener.onDataReceived(value);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Android 12 and older call only this form
            listener.onDataReceived(characteristic.getValue());
        }
    };
}
