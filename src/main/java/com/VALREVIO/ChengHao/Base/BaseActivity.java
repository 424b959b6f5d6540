/*
 * Base class for the app's screens. Each instance registers itself in Global's activity list,
 * takes the BluetoothManager and DeviceInfoModel singletons, and routes Bluetooth connection
 * changes to the overridable bluetoothConnectSuccess and bluetoothDisconnect hooks. setContentView
 * places every layout under a TitleBarView whose buttons call leftButtonClick and
 * rightButtonClick, and the back key follows the left-button path. One non-cancelable loading
 * dialog is built on first use and reused by showLoading and dismissLoading.
 */
package com.VALREVIO.ChengHao.Base;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothInterface;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.CustomView.TitleBarView;
import com.VALREVIO.ChengHao.Device.Data.DeviceInfoModel;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;

import java.util.Random;

public class BaseActivity extends AppCompatActivity {

    protected DeviceInfoModel deviceInfo;
    protected BluetoothManager bluetoothManager;
    protected AlertDialog loadingDialog;

    public TitleBarView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        // Registering here and removing in onDestroy keeps Global's list in step with live
        // screens, which leftButtonClick and bluetoothDisconnect index into.
        Global.getInstance().addActivities(this);
        bluetoothManager = BluetoothManager.getInstance();
        deviceInfo = DeviceInfoModel.getInstance();

        // Each subclass decides through its hooks what a connect or a drop means for that screen.
        bluetoothManager.setBluetoothConnect(new BluetoothInterface.BluetoothConnect() {
            @Override
            public void connectionState(boolean isConnect) {
                if (isConnect)
                    BaseActivity.this.bluetoothConnectSuccess();
                else BaseActivity.this.bluetoothDisconnect();
            }
        });
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        Random random = new Random();
        // nextInt(3) yields 0, 1 or 2, one index per entry in backgrounds.
        int i = random.nextInt(3);
        int[] backgrounds = {R.drawable.app_1, R.drawable.app_2, R.drawable.app_3};
        mainLayout.setBackgroundResource(backgrounds[i]);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleView = new TitleBarView(this);
        titleView.setClickListener(new TitleBarView.TitleBarButtonClickListener() {
            @Override
            public void leftButtonClick() {
                BaseActivity.this.leftButtonClick();
            }

            @Override
            public void rightButtonClick() {
                BaseActivity.this.rightButtonClick();
            }
        });
        mainLayout.addView(titleView, params);
        mainLayout.addView(inflater.inflate(layoutResID, null),
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Passing a View selects the other setContentView overload, so this does not recurse; it
        // replaces the content set by the super call above.
        setContentView(mainLayout);
    }

    public void leftButtonClick() {
        // With more than one tracked screen, the entry at the last index is removed; otherwise
        // index 0 is removed and the process exits.
        if (Global.getInstance().activities.size() > 1)
            Global.getInstance().removeForActivity(Global.getInstance().activities.size() - 1);
        else {
            Global.getInstance().removeForActivity(0);
            System.exit(0);
        }
    }

    public void rightButtonClick() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen that finishes by itself leaves the list too.
        Global.getInstance().activities.remove(this);
    }

    @Override
    public void onBackPressed() {
        leftButtonClick();
    }

    public void bluetoothConnectSuccess() {
    }

    public void bluetoothDisconnect() {
        // Asks Global to remove the entry at index 1 of its list; subclasses may override this.
        Global.getInstance().removeForActivity(1);
    }

    public void showLoading() {
        // setCancelable(false) means the back key does not close the dialog, so only
        // dismissLoading does.
        if (loadingDialog == null) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.TransparentBackgroundDialogStyle).setCancelable(false);
            loadingDialog = alertDialog.create();
        }
        loadingDialog.show();
        Window window = loadingDialog.getWindow();
        // The window content is set after show() on every call, so it always shows the loading
        // layout.
        window.setContentView(R.layout.dialog_loading);
    }

    public void dismissLoading() {
        // Does nothing if showLoading was never called.
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }
}
