/*
 * Binds as a local service whose BluetoothBinder lets callers scan, connect, disconnect and write.
 * Connecting closes any previous GATT. The callback then discovers services, keeps the write
 * characteristic, and enables notifications by writing the client config descriptor. Only a
 * successful descriptor write reports the link as connected to BluetoothManager. Disconnects and
 * notified values are posted to a main-thread handler. The GATT and write characteristic are
 * shared between binder calls and the callback, and are cleared when the current GATT disconnects.
 */
package com.VALREVIO.ChengHao.Service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;

import java.util.UUID;

/**
 * Holds the Bluetooth LE link: scans, connects, writes frames to the device and hands every
 * notified frame and link change to BluetoothManager on the main thread.
 */
public class MyService extends Service {
    /**
     * The service groups the write characteristic (fff2) and the notify characteristic (fff1).
     * 2902 is the standard Client Characteristic Configuration descriptor used to switch
     * notifications on.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final BluetoothBinder binder = new BluetoothBinder();
    /**
     * The main looper means every BluetoothManager call below runs on the UI thread, not on the
     * binder thread that delivers GATT callbacks.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothGatt bluetoothGatt;
    private BluetoothGattCharacteristic writeCharacteristic;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class BluetoothBinder extends Binder {

        public void searchDevice(ScanCallback scanCallback) {
            BluetoothLeScanner scanner = scanner();
            // The scanner is null when there is no adapter or Bluetooth is off, and the scan
            // request is then skipped without any report.
            if (scanner != null) {
                scanner.startScan(scanCallback);
            }
        }

        public void stopSearch(ScanCallback scanCallback) {
            BluetoothLeScanner scanner = scanner();
            if (scanner != null) {
                scanner.stopScan(scanCallback);
            }
        }

        public void connectDevice(BluetoothDevice device) {
            if (bluetoothGatt != null) {
                // The old link is closed before the field is replaced. Because the shared callback
                // can still see that old GATT, it checks which GATT is current.
                bluetoothGatt.close();
            }
            // autoConnect false asks for a direct connection attempt now, rather than waiting for
            // the device to appear.
            bluetoothGatt = device.connectGatt(MyService.this, false, gattCallback);
        }

        public void disconnect() {
            if (bluetoothGatt != null) {
                // This only disconnects. The close and clearing of fields happen in the callback
                // when STATE_DISCONNECTED arrives.
                bluetoothGatt.disconnect();
            }
        }

        /**
         * synchronized keeps each setValue and its write together, so a second caller cannot
         * replace the value in between. Writes before discovery, or after a disconnect, are
         * dropped because a field is null.
         */
        public synchronized void writeData(byte[] data) {
            if (bluetoothGatt != null && writeCharacteristic != null) {
                writeCharacteristic.setValue(data);
                bluetoothGatt.writeCharacteristic(writeCharacteristic);
            }
        }
    }

    private BluetoothLeScanner scanner() {
        BluetoothAdapter adapter = ((android.bluetooth.BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
        return adapter == null ? null : adapter.getBluetoothLeScanner();
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                gatt.close();
                // Only the current link clears the fields, so an older GATT that finishes
                // disconnecting after connectDevice cannot wipe the new one.
                if (gatt == bluetoothGatt) {
                    bluetoothGatt = null;
                    writeCharacteristic = null;
                }
                // This is posted for any link that drops, including an older GATT.
                handler.post(() -> BluetoothManager.getInstance().connectionState(false));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(SERVICE_UUID);
            if (service == null) {
                // A device without the expected service is dropped. The disconnect then comes back
                // through STATE_DISCONNECTED, which closes the GATT and reports it.
                gatt.disconnect();
                return;
            }
            writeCharacteristic = service.getCharacteristic(WRITE_UUID);
            BluetoothGattCharacteristic notifyCharacteristic = service.getCharacteristic(NOTIFY_UUID);
            gatt.setCharacteristicNotification(notifyCharacteristic, true);
            BluetoothGattDescriptor descriptor = notifyCharacteristic.getDescriptor(CLIENT_CONFIG_UUID);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // setCharacteristicNotification only acts on the phone's side; this descriptor write
            // is what makes the device start notifying.
            gatt.writeDescriptor(descriptor);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // A failed descriptor write leaves the link up, but it is never reported as connected.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                handler.post(() -> BluetoothManager.getInstance().connectionState(true));
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            // From Android 13 the value arrives as its own array, so it can be posted directly.
            handler.post(() -> BluetoothManager.getInstance().deviceBackData(value));
        }

        // Android 12 and lower call only this form.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // The value is read before posting, so the queued task holds this notification's bytes
            // and not whatever the shared characteristic holds when the task runs.
            byte[] value = characteristic.getValue();
            handler.post(() -> BluetoothManager.getInstance().deviceBackData(value));
        }
    };
}
