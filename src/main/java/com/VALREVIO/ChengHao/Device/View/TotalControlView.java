/*
 * Inflates the power, lamp and fan switches into a given layout. Power and lamp are tied to the
 * shared DeviceInfoModel, and fan to the current AromaModel. A tap reaches onClick, which copies
 * the switch state into its model and has that model write it. setAromaModel re-reads the models
 * through setChecked, which does not fire click listeners, so a refresh from a report sends
 * nothing back. hideLayout hides power and lamp when their models say they are not shown.
 */
package com.VALREVIO.ChengHao.Device.View;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.VALREVIO.ChengHao.Device.Data.AromaModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceInfoModel;
import com.VALREVIO.ChengHao.R;

/**
 * Power, lamp and fan switches. A tap sends the new state to the device; setting a switch from a
 * device report sends nothing back.
 */
public class TotalControlView implements View.OnClickListener {
    public Switch powerSwitch;
    public Switch lampSwitch;
    public Switch fanSwitch;
    private AromaModel aromaModel;
    private final DeviceInfoModel deviceInfoModel;

    public TotalControlView(Context context, LinearLayout layout) {
        LayoutInflater.from(context).inflate(R.layout.view_total_control, layout);
        deviceInfoModel = DeviceInfoModel.getInstance();
        powerSwitch = layout.findViewById(R.id.switch_power);
        lampSwitch = layout.findViewById(R.id.switch_lamp);
        fanSwitch = layout.findViewById(R.id.switch_fan);
        powerSwitch.setChecked(deviceInfoModel.controlModel.onOff);
        // Any positive lamp state counts as on.
        lampSwitch.setChecked(deviceInfoModel.lampModel.state > 0);
        powerSwitch.setOnClickListener(this);
        lampSwitch.setOnClickListener(this);
        fanSwitch.setOnClickListener(this);
    }

    public void setAromaModel(AromaModel aromaModel) {
        this.aromaModel = aromaModel;
        powerSwitch.setChecked(deviceInfoModel.controlModel.onOff);
        lampSwitch.setChecked(deviceInfoModel.lampModel.state > 0);
        // The fan switch is not set in the constructor, so it keeps its layout default until this
        // runs.
        fanSwitch.setChecked(aromaModel.totalFan);
    }

    /**
     * Hides the switches the connected device does not offer.
     */
    public void hideLayout() {
        // The fan switch is never hidden here.
        if (!deviceInfoModel.controlModel.show) {
            powerSwitch.setVisibility(View.GONE);
        }
        if (!deviceInfoModel.lampModel.show) {
            lampSwitch.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.switch_power) {
            deviceInfoModel.controlModel.onOff = powerSwitch.isChecked();
            deviceInfoModel.controlModel.writeTotalControl();
        } else if (v.getId() == R.id.switch_lamp) {
            // A tap writes only 0 or 1, so a state above 1 reported earlier becomes 1 once the
            // switch is tapped on.
            deviceInfoModel.lampModel.state = lampSwitch.isChecked() ? 1 : 0;
            deviceInfoModel.lampModel.writeLamp();
        } else if (v.getId() == R.id.switch_fan) {
            // setAromaModel must have run before the fan switch is tapped, because aromaModel is
            // used here without a check.
            aromaModel.totalFan = fanSwitch.isChecked();
            aromaModel.writeTotalOnOff();
        }
    }
}
