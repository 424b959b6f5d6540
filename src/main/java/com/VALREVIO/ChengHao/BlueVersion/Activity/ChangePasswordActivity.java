/*
 * Screen for setting a new four-character device password. The confirm button checks that both
 * entries match, appends DeviceInfoModel.pairCode for Bluetooth version 3.0, and writes a
 * 0x0f-prefixed packet through BluetoothManager. The device's reply arrives through the
 * ChangePassword callback, and when its payload contains the entered password the connection is
 * dropped.
 */
package com.VALREVIO.ChengHao.BlueVersion.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothInterface;
import com.VALREVIO.ChengHao.Device.Data.DeviceInfoModel;
import com.VALREVIO.ChengHao.R;

import java.nio.charset.StandardCharsets;

public class ChangePasswordActivity extends BaseActivity {
    private EditText passwordText, confirmPasswordText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        initializeAppearance();
        initializeDataSource();
    }

    private void initializeAppearance() {
        // The layout is the same one the login screen uses; the remember toggle has no role here.
        findViewById(R.id.remember_button).setVisibility(View.GONE);
        passwordText = findViewById(R.id.password_text);
        confirmPasswordText = findViewById(R.id.confirm_password);

        Button confirm = findViewById(R.id.confirm_button);
        confirm.setText(R.string.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Length is counted in chars, so exactly four characters are needed before the
                // match check.
                if (passwordText.getText().toString().length() == 4) {
                    if (passwordText.getText().toString().equals(confirmPasswordText.getText().toString())) {
                        String pwd = passwordText.getText().toString();
                        if (deviceInfo.blueVersion == 3.0)
                            pwd += DeviceInfoModel.pairCode;

                        byte[] data = pwd.getBytes(StandardCharsets.UTF_8);

                        // first byte is the command code, followed by the password bytes
                        byte[] sendData = new byte[data.length + 1];
                        sendData[0] = 0x0f;
                        // Example: "1234" on version 2.0 gives 4 data bytes and a 5-byte sendData
                        // of 0x0f followed by the four digit bytes.
                        for (int i = 0; i < data.length; i++) {
                            sendData[i + 1] = data[i];
                        }

                        bluetoothManager.writeData(sendData);

                    } else Toast.makeText(ChangePasswordActivity.this, R.string.notSame, Toast.LENGTH_LONG).show();
                } else Toast.makeText(ChangePasswordActivity.this, R.string.new_password, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void initializeDataSource() {
        titleView.setTitleText(R.string.change_password);
        passwordText.setHint(R.string.new_password);

        bluetoothManager.setChangePassword(new BluetoothInterface.ChangePassword() {
            @Override
            public void changePassword(final byte[] bytes) {
                // post runs the check on the thread that owns passwordText, where reading the
                // field is allowed.
                passwordText.post(new Runnable() {
                    @Override
                    public void run() {
                        // Drops the first reply byte; bytes must hold at least one byte, or the
                        // array size is negative.
                        byte[] data = new byte[bytes.length - 1];
                        for (int i = 1; i < bytes.length; i++) {
                            data[i - 1] = bytes[i];
                        }

                        String str = new String(data, StandardCharsets.UTF_8);
                        // The match is by containment, so a reply that carries extra bytes, such
                        // as the pair code, after the password still matches.
                        if (str.contains(passwordText.getText().toString())) {
                            bluetoothManager.disconnect();
                        }
                    }
                });
            }
        });
    }
}
