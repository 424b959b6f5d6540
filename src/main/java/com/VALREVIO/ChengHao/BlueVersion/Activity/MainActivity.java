/*
 * Device list screen. It binds the Bluetooth service, scans once permissions allow, and adds each
 * scan hit that passes a name and manufacturer-data filter to a DeviceAdapter. A loading dialog
 * covers the list until the first match or a 10-second timer; after the timer an empty notice
 * shows if nothing was found. Tapping a row opens CheckPasswordActivity with the device and its
 * name. Coming back to this screen disconnects and rescans, and stopping it halts the scan.
 */
package com.VALREVIO.ChengHao.BlueVersion.Activity;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.BlueVersion.Adapter.DeviceAdapter;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothInterface;
import com.VALREVIO.ChengHao.Device.Data.DeviceModel;
import com.VALREVIO.ChengHao.Other.Permissions;
import com.VALREVIO.ChengHao.R;

import java.util.ArrayList;

public class MainActivity extends BaseActivity {

    private DeviceAdapter deviceAdapter;
    private TextView emptyText;
    private final Handler emptyHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initializeAppearance();
        initializeDataSource();
        emptyList();

        // The dialog stays up until onScanResult finds a match or the emptyList timer fires.
        showLoading();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning from a later screen drops the current link before scanning again.
        bluetoothManager.disconnect();

        if (Permissions.SearchDeviceRelatedPermissions(this, 200)) bluetoothManager.searchDevice(this, callback);
    }

    @Override
    protected void onStop() {
        super.onStop();
        bluetoothManager.stopSearch(callback);
    }

    private void initializeAppearance() {
        // With no left title button, leaving this screen goes only through the back key, which
        // onBackPressed routes to leftButtonClick.
        titleView.hideLeftButton();
        emptyText = findViewById(R.id.device_empty_text);

        ListView listView = findViewById(R.id.list_device);
        listView.setAdapter(deviceAdapter = new DeviceAdapter(this, new ArrayList<DeviceModel>()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DeviceModel selectedDevice = deviceAdapter.selectItem(position);
                Intent intent = new Intent(MainActivity.this, CheckPasswordActivity.class);
                // The extras "device" and "name" are the keys CheckPasswordActivity reads to
                // connect and to set its title.
                intent.putExtra("device", selectedDevice.device);
                intent.putExtra("name", selectedDevice.name);
                startActivity(intent);
            }
        });
    }

    private void initializeDataSource() {
        titleView.setRightImage(R.drawable.refresh_device);
        titleView.setTitleText(R.string.device);

        bluetoothManager.bindBluetoothService(this, new BluetoothInterface.BindService() {
            @Override
            public void bindService(boolean isSupport) {
                // Scanning starts only when the service reports support and the check with request
                // code 200 passes; a later grant is handled in onRequestPermissionsResult.
                if (isSupport && Permissions.SearchDeviceRelatedPermissions(MainActivity.this, 200))
                    bluetoothManager.searchDevice(MainActivity.this, callback);
            }
        });

        bluetoothManager.initBluetoothService(this);
    }

    @Override
    public void rightButtonClick() {
        // The list is cleared and the timer restarted, so a refresh behaves like a fresh start.
        deviceAdapter.clearDevice();
        showLoading();
        emptyText.setVisibility(View.GONE);
        emptyList();

        if (Permissions.SearchDeviceRelatedPermissions(this, 200)) bluetoothManager.searchDevice(this, callback);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Scans only if the first result was granted and the full check now passes.
        if (requestCode == 200 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && Permissions.SearchDeviceRelatedPermissions(this, 200))
            bluetoothManager.searchDevice(this, callback);
    }

    private final ScanCallback callback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);

            BluetoothDevice device = result.getDevice();
            // A hit is kept when it has a name and an address, plus either manufacturer data under
            // id 0x5943 or a name starting with "SA_" or "SE_"; for example, a device named
            // "SE_01" passes without that data.
            if (device.getName() != null && device.getAddress() != null &&
                    (result.getScanRecord().getManufacturerSpecificData(0x5943) != null || device.getName().startsWith("SA_") || device.getName().startsWith("SE_"))) {
                dismissLoading();
                emptyText.setVisibility(View.GONE);

                DeviceModel model = new DeviceModel(device);
                deviceAdapter.addDevice(model);
            }
        }
    };

    /**
     * After 10 seconds the loading dialog is closed and the empty notice is shown if no device was
     * found; every refresh cancels the earlier check and schedules another.
     */
    private void emptyList() {
        emptyHandler.removeCallbacksAndMessages(null);
        emptyHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
                // Example: with no match after 10 s the count is 0 and the notice shows; with one
                // match it stays hidden.
                emptyText.setVisibility(deviceAdapter.getDeviceNumber() == 0 ? View.VISIBLE : View.GONE);
            }
        }, 10 * 1000);
    }
}
