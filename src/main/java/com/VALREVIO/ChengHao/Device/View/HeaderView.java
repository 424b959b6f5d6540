/*
 * Header row shared by the aroma and control lists. It holds an editable device name and label,
 * plus an oil view and a total-control view chosen by the device's features. All data comes from
 * the DeviceInfoModel singleton. Bluetooth callbacks registered in the constructor copy its name,
 * label, power state and lamp state back into the widgets. saveName turns edits into outgoing
 * packets, which the caller must send.
 */
package com.VALREVIO.ChengHao.Device.View;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothInterface;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.Device.Data.BtDataModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceInfoModel;
import com.VALREVIO.ChengHao.R;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class HeaderView extends LinearLayout {
    private EditText nameText;
    private EditText labelText;
    public OilView oilView;
    public TotalControlView totalControlView;
    private final Context context;
    private final DeviceInfoModel deviceInfoModel;

    public HeaderView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_header, this);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        deviceInfoModel = DeviceInfoModel.getInstance();
        // Views must be looked up before initializeDataSource writes text into them and registers
        // callbacks that use them.
        initializeAppearance();
        initializeDataSource();
    }

    /**
     * Only fields whose text differs from the model produce packets; with no edits the list comes
     * back empty.
     */
    public List<byte[]> saveName() {
        List<byte[]> dataList = new ArrayList<>();
        if (!nameText.getText().toString().equals(deviceInfoModel.deviceName)) {
            deviceInfoModel.deviceName = nameText.getText().toString();
            // The 16-byte limit counts UTF-8 bytes, not characters. Six three-byte characters make
            // 18 bytes and only show the longer16 toast.
            if (deviceInfoModel.deviceName.getBytes(StandardCharsets.UTF_8).length <= 16) {
                byte[] data = BtDataModel.writeDeviceName();
                // writeDeviceName may return null, in which case no entry is added.
                if (data != null) {
                    dataList.add(data);
                }
            } else {
                Toast.makeText(context, R.string.longer16, Toast.LENGTH_LONG).show();
            }
        }
        if (!labelText.getText().toString().equals(deviceInfoModel.deviceLabel)) {
            deviceInfoModel.deviceLabel = labelText.getText().toString();
            // The label may use up to 126 UTF-8 bytes. It can yield several packets, all appended
            // in order.
            if (deviceInfoModel.deviceLabel.getBytes(StandardCharsets.UTF_8).length <= 126) {
                dataList.addAll(BtDataModel.writeDeviceLabel());
            } else {
                Toast.makeText(context, R.string.tooLong, Toast.LENGTH_LONG).show();
            }
        }
        return dataList;
    }

    private void initializeAppearance() {
        LinearLayout totalSwitch = findViewById(R.id.total_switch);
        LinearLayout oilLayout = findViewById(R.id.oil_layout);
        nameText = findViewById(R.id.edit_device_name);
        labelText = findViewById(R.id.edit_device_label);

        oilView = new OilView(context,oilLayout);
        totalControlView = new TotalControlView(context,totalSwitch);
        // Three layouts. With several aroma slots, the oil gauge is hidden. With neither oil nor a
        // round battery, both the oil gauge and the total-control layout are hidden. Otherwise the
        // separate total switch is hidden and the total control inside the oil view takes its
        // place.
        if (deviceInfoModel.manyAroma) {
            oilLayout.setVisibility(GONE);
        } else if (!deviceInfoModel.oil && !(deviceInfoModel.battery && deviceInfoModel.roundBattery)){
            oilLayout.setVisibility(GONE);
            totalControlView.hideLayout();
        } else {
            totalSwitch.setVisibility(GONE);
            // Reassigning the field makes the Bluetooth callbacks below, and outside callers such
            // as hideLayout, act on the oil view's copy.
            totalControlView = oilView.totalControlView;
            totalControlView.hideLayout();
        }
    }

    private void initializeDataSource() {
        nameText.setText(deviceInfoModel.deviceName);
        labelText.setText(deviceInfoModel.deviceLabel);

        // These callbacks ignore the received bytes and read the model, so they show whatever the
        // model holds when they run.
        BluetoothManager.getInstance().setDeviceNameData(new BluetoothInterface.DeviceNameData() {
            @Override
            public void deviceNameData(byte[] data) {
                nameText.setText(deviceInfoModel.deviceName);
            }

            @Override
            public void deviceLabelData(byte[] data) {
                labelText.setText(deviceInfoModel.deviceLabel);
            }
        });

        BluetoothManager.getInstance().setTotalControl(new BluetoothInterface.TotalControl() {
            @Override
            public void totalControl(byte[] data) {
                totalControlView.powerSwitch.setChecked(deviceInfoModel.controlModel.onOff);
            }
        });

        BluetoothManager.getInstance().setLampData(new BluetoothInterface.LampData() {
            @Override
            public void lampData(byte[] data) {
                // Any lamp state above zero counts as on.
                totalControlView.lampSwitch.setChecked(deviceInfoModel.lampModel.state > 0);
            }
        });
    }
}
