/*
 * Login screen for a chosen device. A tap on confirm connects if needed and then sends the entered
 * password; the device's replies lead to a time sync and then to DeviceControlActivity.
 * sendLoginData writes a 0x8F-prefixed packet and starts a 500 ms timer that resends once with the
 * pair code if no reply has set backData. The LoginData callback acts on loginState: 0 sends the
 * time, 3 resends with the pair code, and any other value shows an error. The DeviceType callback
 * then saves or clears the remembered password and opens the control screen.
 */
package com.VALREVIO.ChengHao.BlueVersion.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothInterface;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.Device.Activity.DeviceControlActivity;
import com.VALREVIO.ChengHao.Device.Data.DeviceInfoModel;
import com.VALREVIO.ChengHao.Device.Data.PasswordModel;
import com.VALREVIO.ChengHao.R;

import java.nio.charset.StandardCharsets;

public class CheckPasswordActivity extends BaseActivity implements View.OnClickListener {
    private EditText passwordText;
    private ProgressBar checkBar;
    private Button loginButton;
    private ImageView rememberImageView;

    private boolean isConnect;
    /**
     * The timer thread and the reply callback both write this flag, so volatile lets each see the
     * other's write.
     */
    private volatile boolean backData;
    private BluetoothInterface.DeviceType deviceType;
    /**
     * Last state reported by the device: 0 leads to the time write and lets DeviceType open the
     * control screen, and 1 blocks further confirm taps.
     */
    private int loginState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        initializeAppearance();
        initializeDataSource();
    }

    private void initializeAppearance() {
        findViewById(R.id.confirm_password).setVisibility(View.GONE);
        passwordText = findViewById(R.id.password_text);
        loginButton = findViewById(R.id.confirm_button);
        rememberImageView = findViewById(R.id.remember_image_view);
        checkBar = findViewById(R.id.check_load);

        loginButton.setOnClickListener(this);
        findViewById(R.id.remember_button).setOnClickListener(this);
    }

    private void initializeDataSource() {
        SharedPreferences dataSource = getSharedPreferences("appData", MODE_PRIVATE);

        titleView.setTitleText(getIntent().getStringExtra("name"));
        passwordText.setText(dataSource.getString("password", ""));
        // The toggle starts on only when a saved password was found; the default "" leaves it off.
        rememberImageView.setSelected(passwordText.getText().toString().length() > 0);

        bluetoothManager.setLoginData(new BluetoothInterface.LoginData() {
            @Override
            public void loginData(PasswordModel passwordModel) {
                checkBar.setVisibility(View.GONE);
                loginButton.setEnabled(true);
                // Setting backData here stops the pending 500 ms timer from resending.
                backData = true;

                loginState = passwordModel.loginState;

                if (loginState == 0) {
                    // On version 2.0, a second packet 0x83 0x01 follows about 100 ms later on a
                    // worker thread.
                    bluetoothManager.writeData(deviceInfo.getTime());

                    if (deviceInfo.blueVersion == 2.0)
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(100);
                                    byte[] data = new byte[2];
                                    data[0] = (byte) 0x83;
                                    data[1] = (byte) 0x01;

                                    BluetoothManager.getInstance().writeData(data);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();

                }

                else if (loginState == 3) sendLoginData(DeviceInfoModel.pairCode);
                else Toast.makeText(CheckPasswordActivity.this, R.string.password_error, Toast.LENGTH_LONG).show();
            }
        });

        bluetoothManager.setDeviceType(deviceType = new BluetoothInterface.DeviceType() {
            @Override
            public void deviceType(byte[] bytes) {
                if (loginState == 0) {
                    SharedPreferences.Editor editor = getSharedPreferences("appData", MODE_PRIVATE).edit();
                    // When remember is off an empty string is stored, which clears any earlier
                    // saved password.
                    editor.putString("password", rememberImageView.isSelected() ? passwordText.getText().toString() : "");
                    editor.apply();

                    Intent intent = new Intent(CheckPasswordActivity.this, DeviceControlActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void bluetoothConnectSuccess() {
        isConnect = true;
        // A connect started from onClick ends here, so the login packet goes out once the link is
        // up.
        sendLoginData("");
    }

    @Override
    public void onClick(View v) {
        // A previous state of 1 rejects every further attempt on this screen.
        if (v.getId() == R.id.confirm_button)
            if (passwordText.getText().toString().length() != 4 || loginState == 1)
                Toast.makeText(this, R.string.password_error, Toast.LENGTH_LONG).show();
            else {
                loginButton.setEnabled(false);
                backData = false;
                checkBar.setVisibility(View.VISIBLE);

                // The first tap connects and relies on bluetoothConnectSuccess to send; later taps
                // send directly.
                if (!isConnect) bluetoothManager.connectDevice(getIntent().getParcelableExtra("device"));
                else sendLoginData("");
            }
        else if (v.getId() == R.id.remember_button) rememberImageView.setSelected(!rememberImageView.isSelected());
    }

    private void sendLoginData(String str) {
        // Example: password "1234" with str "" gives 0x8F followed by the four bytes; the retry
        // puts the pairCode bytes after them.
        byte[] data = (passwordText.getText().toString() + str).getBytes(StandardCharsets.UTF_8);
        byte[] sendBytes = new byte[data.length + 1];
        sendBytes[0] = (byte) 0x8F;

        System.arraycopy(data, 0, sendBytes, 1, data.length);
        bluetoothManager.writeData(sendBytes);

        // resend with the pair code if no reply has arrived in time
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                    // The retry sets backData first, so its own timer finds it true and stops.
                    // Trace: send at 0 ms, no reply, resend at 500 ms, and the second timer at
                    // 1000 ms sees true and ends.
                    if (!backData) {
                        backData = true;
                        sendLoginData(DeviceInfoModel.pairCode);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers the device-type listener again after onPause cleared it.
        bluetoothManager.setDeviceType(deviceType);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While the screen is paused no DeviceType listener is set here.
        bluetoothManager.setDeviceType(null);
    }
}
