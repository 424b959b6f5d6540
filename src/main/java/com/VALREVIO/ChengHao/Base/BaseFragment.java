/*
 * Base for fragments: onCreate caches the host activity as context plus the BluetoothManager and
 * DeviceInfoModel singletons, so subclasses must call super.onCreate before using those fields.
 */
package com.VALREVIO.ChengHao.Base;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.Device.Data.DeviceInfoModel;

public class BaseFragment extends Fragment {
    protected Context context;
    protected DeviceInfoModel infoModel;
    protected BluetoothManager bluetoothManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        bluetoothManager = BluetoothManager.getInstance();
        infoModel = DeviceInfoModel.getInstance();
    }
}
