/*
 * Process-wide singleton that starts and binds MyService, keeps the binder it hands back, and
 * forwards scan, connect, disconnect and write calls to it. Until onServiceConnected has stored
 * the binder, those calls do nothing, so binding must finish before they take effect. Every packet
 * passed to deviceBackData first goes to BtDataModel.readBluetoothData and then to at most one
 * listener, chosen by its first byte. Listeners are plain fields set by setters, one per kind, and
 * writing a login-header packet clears three of them.
 */
package com.VALREVIO.ChengHao.BlueVersion.Bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.VALREVIO.ChengHao.Device.Data.BtDataModel;
import com.VALREVIO.ChengHao.Device.Data.PasswordModel;
import com.VALREVIO.ChengHao.Other.HexConver;
import com.VALREVIO.ChengHao.Service.MyService;

public class BluetoothManager {
    private BluetoothInterface.BindService bindService;
    private BluetoothInterface.BluetoothConnect bluetoothConnect;
    private BluetoothInterface.LoginData loginData;
    private BluetoothInterface.DeviceNameData deviceNameData;
    private BluetoothInterface.DeviceControl deviceControl;
    private BluetoothInterface.VersionCodeData versionCodeData;
    private BluetoothInterface.ChangePassword changePassword;
    private BluetoothInterface.EssentialOilInfo essentialOilInfo;
    private BluetoothInterface.TotalControl totalControl;
    public BluetoothInterface.OilCalculate oilCalculate;
    private BluetoothInterface.DeviceType deviceType;
    private BluetoothInterface.LampData lampData;
    private BluetoothInterface.DeviceNetworkState deviceNetworkState;
    private BluetoothInterface.DeviceTokenInfo deviceTokenInfo;
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected; each forwarding method
     * checks it first and does nothing while it is null.
     */
    private MyService.BluetoothBinder bluetoothBinder;
    /**
     * volatile lets a thread that skips the lock see a fully built instance once another thread
     * has assigned it.
     */
    private static volatile BluetoothManager instance = null;

    private static final String TAG = "Scent";

    /**
     * The null check is repeated inside the lock, so two threads racing here get the same
     * instance.
     */
    public static BluetoothManager getInstance(){
        if (instance == null) {
            synchronized (BluetoothManager.class){
                if (instance == null)
                    instance = new BluetoothManager();
            }
        }
        return instance;
    }

    /**
     * The same connection object is passed to every bind, so each callback updates the one shared
     * binder field and reports to whichever BindService listener was stored last.
     */
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "绑定服务");
            bluetoothBinder = (MyService.BluetoothBinder) service;
            if (bindService != null) {
                bindService.bindService(true);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "解绑服务");
            bluetoothBinder = null;
            if (bindService != null) {
                bindService.bindService(false);
            }
        }
    };

    /**
     * Runs only while no binder is held. startService comes before binding, so the service keeps
     * running after it is unbound. The stored bindService listener is reused here; if none was
     * set, it is null and the bind result goes to nobody.
     */
    public void initBluetoothService(Context context) {
        if (bluetoothBinder == null) {
            Intent serviceIntent = new Intent(context, MyService.class);
            context.startService(serviceIntent);
            bindBluetoothService(context, bindService);
        }
    }

    /**
     * The listener is stored before binding because onServiceConnected reads it. BIND_AUTO_CREATE
     * creates the service if it is not already running.
     */
    public void bindBluetoothService(Context context, BluetoothInterface.BindService bindService) {
        this.bindService = bindService;
        Intent bindIntent = new Intent(context, MyService.class);
        context.bindService(bindIntent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * If the service is not bound yet, no scan starts and scanCallback never receives results.
     */
    public void searchDevice(AppCompatActivity activity, ScanCallback scanCallback) {
        if (bluetoothBinder != null) {
            bluetoothBinder.searchDevice(scanCallback);
        }
    }

    public void stopSearch(ScanCallback scanCallback) {
        if (bluetoothBinder != null) {
            bluetoothBinder.stopSearch(scanCallback);
        }
    }

    public void connectDevice(BluetoothDevice device) {
        if (bluetoothBinder != null) {
            bluetoothBinder.connectDevice(device);
        }
    }

    public void disconnect() {
        if (bluetoothBinder != null) {
            bluetoothBinder.disconnect();
        }
    }

    /**
     * Relays a connection result to the registered BluetoothConnect listener; with none set, the
     * result is dropped.
     */
    public void connectionState(boolean success) {
        if (bluetoothConnect != null) {
            bluetoothConnect.connectionState(success);
        }
    }

    /**
     * The packet is logged even when it is not sent. When bound, bytes must hold at least one
     * byte, because bytes[0] is read.
     */
    public void writeData(byte[] bytes) {
        Log.d(TAG, "发送：" + HexConver.bytesToString(bytes));
        if (bluetoothBinder != null) {
            // Sending a 0x8f packet, which is the login header that deviceBackData also matches,
            // clears the name, control and version listeners. Their replies are then ignored until
            // those listeners are set again; the login listener is kept.
            if (bytes[0] == -113) {//0x8f
                deviceNameData = null;
                deviceControl = null;
                versionCodeData = null;
            }
            bluetoothBinder.writeData(bytes);
        }
    }

    /**
     * Headers are compared as signed Java bytes, so 0x81 (129) appears as 129 - 256 = -127. A
     * packet whose header matches no branch, or whose listener is null, reaches only BtDataModel.
     * bytes must not be empty.
     */
    public void deviceBackData(byte[] bytes) {
        Log.d(TAG, "返回：" + HexConver.bytesToString(bytes));
        byte header = bytes[0];
        BtDataModel.readBluetoothData(bytes);
        // A 0x40 packet is still recorded by BtDataModel above but goes to no listener.
        if (header == 64) {//0x40

        } else if (header == -127 || header == 66) {//0x81 || 0x42 获取设备名称
            if (deviceNameData != null) {
                deviceNameData.deviceNameData(bytes);
            }
        } else if (header == -125 || header == 74) {//0x83 || 0x4a
            if (deviceControl != null) {
                deviceControl.deviceControl(bytes);
            }
        } else if (header == -123 || header == 67) {//0x85 || 0x43
            // Label packets go to the same DeviceNameData listener as name packets, through its
            // other method.
            if (deviceNameData != null) {
                deviceNameData.deviceLabelData(bytes);
            }
        } else if (header == -122 || header == -120 || header == 68) {//0x86 || 0x88 || 0x44
            if (versionCodeData != null) {
                versionCodeData.versionData(bytes);
            }
        } else if (header == -119 || header == 69) {//0x89 || 0x45
            if (deviceType != null) {
                deviceType.deviceType(bytes);
            }
        } else if (header == -115 || header == 75 || header == 72) {//0x8d || 4b || 48
            if (essentialOilInfo != null) {
                essentialOilInfo.essentialOilInfo();
            }
        } else if (header == 77) {
            if (totalControl != null) {
                totalControl.totalControl(bytes);
            }
        } else if (header == 80) {
            if (oilCalculate != null) {
                oilCalculate.oilCalculate(bytes);
            }
        } else if (header == 0x51) {
            if (lampData != null) {
                lampData.lampData(bytes);
            }
        } else if (header == 0x52) {
            if (deviceTokenInfo != null) {
                deviceTokenInfo.deviceTokenInfo(bytes);
            }
        } else if (header == 0x53) {
            if (deviceNetworkState != null) {
                deviceNetworkState.deviceNetworkState(bytes);
            }
        } else if (header == 0x0f) {
            //修改密码
            if (changePassword != null) {
                changePassword.changePassword(bytes);
            }
        } else if (header == -113) {//0x8f
            //登陆返回
            if (loginData != null) {
                // PasswordModel is built from the raw packet only when a login listener is
                // registered.
                PasswordModel passwordModel = new PasswordModel(bytes);
                loginData.loginData(passwordModel);
            }
        }
    }

    /**
     * Each setter replaces the earlier listener of its kind, so only one receiver per kind exists
     * at a time; passing null stops that kind of delivery.
     */
    public void setBluetoothConnect(BluetoothInterface.BluetoothConnect bluetoothConnect) {
        this.bluetoothConnect = bluetoothConnect;
    }

    public void setLoginData(BluetoothInterface.LoginData loginData) {
        this.loginData = loginData;
    }

    public void setDeviceNameData(BluetoothInterface.DeviceNameData deviceNameData) {
        this.deviceNameData = deviceNameData;
    }

    public void setDeviceControl(BluetoothInterface.DeviceControl deviceControl) {
        this.deviceControl = deviceControl;
    }

    public void setVersionCodeData(BluetoothInterface.VersionCodeData versionCodeData) {
        this.versionCodeData = versionCodeData;
    }

    public void setChangePassword(BluetoothInterface.ChangePassword changePassword) {
        this.changePassword = changePassword;
    }

    public void setEssentialOilInfo(BluetoothInterface.EssentialOilInfo essentialOilInfo) {
        this.essentialOilInfo = essentialOilInfo;
    }

    public BluetoothInterface.EssentialOilInfo getEssentialOilInfo() {
        return essentialOilInfo;
    }

    public void setTotalControl(BluetoothInterface.TotalControl totalControl) {
        this.totalControl = totalControl;
    }

    public void setOilCalculate(BluetoothInterface.OilCalculate oilCalculate) {
        this.oilCalculate = oilCalculate;
    }

    public void setDeviceType(BluetoothInterface.DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public void setLampData(BluetoothInterface.LampData lampData) {
        this.lampData = lampData;
    }

    public void setDeviceNetworkState(BluetoothInterface.DeviceNetworkState deviceNetworkState) {
        this.deviceNetworkState = deviceNetworkState;
    }

    public void setDeviceTokenInfo(BluetoothInterface.DeviceTokenInfo deviceTokenInfo) {
        this.deviceTokenInfo = deviceTokenInfo;
    }
}
