/*
 * Callback interfaces, one per kind of device event or reply packet. BluetoothManager holds at
 * most one listener of each kind and calls it when a matching packet arrives or when the service
 * binding or connection state changes.
 */
package com.VALREVIO.ChengHao.BlueVersion.Bluetooth;

import com.VALREVIO.ChengHao.Device.Data.PasswordModel;

public class BluetoothInterface {
    public interface BindService{
        void bindService(boolean success);
    }

    public interface BluetoothConnect {
        void connectionState(boolean success);
    }

    public interface LoginData {
        void loginData(PasswordModel passwordModel);
    }

    /**
     * One listener takes two reply kinds: deviceNameData gets name packets and deviceLabelData
     * gets label packets, which arrive under different headers.
     */
    public interface DeviceNameData {
        void deviceNameData(byte[] bytes);
        void deviceLabelData(byte[] bytes);
    }

    public interface DeviceControl {
        void deviceControl(byte[] bytes);
    }

    public interface VersionCodeData {
        void versionData(byte[] bytes);
    }

    public interface ChangePassword {
        void changePassword(byte[] bytes);
    }

    /**
     * Called with no bytes, so the listener gets only the fact that such a packet came; its
     * content reaches BtDataModel alone.
     */
    public interface EssentialOilInfo {
        void essentialOilInfo();
    }

    public interface TotalControl {
        void totalControl(byte[] bytes);
    }

    public interface OilCalculate{
        void oilCalculate(byte[] bytes);
    }

    public interface DeviceType {
        void deviceType(byte[] bytes);
    }

    public interface LampData {
        void lampData(byte[] bytes);
    }

    public interface DeviceNetworkState {
        void deviceNetworkState(byte[] bytes);
    }

    public interface DeviceTokenInfo {
        void deviceTokenInfo(byte[] bytes);
    }

}
