/*
 * Dialog for correcting the recorded oil remainder of one aroma slot. It shows the old amount in
 * ml and pre-fills the editor with the current remainder, capped at the slot's total. On confirm,
 * if the entered value differs, it recalculates and sends the oil calculation to the device. The
 * dialog then closes and notifies the optional listener, whether or not anything was sent.
 */
package com.VALREVIO.ChengHao.Device.View;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.CustomView.EditAmountView;
import com.VALREVIO.ChengHao.Device.Data.AromaModel;
import com.VALREVIO.ChengHao.Device.Data.BtDataModel;
import com.VALREVIO.ChengHao.Device.Data.CalculateModel;
import com.VALREVIO.ChengHao.R;

import java.util.List;

public class CalibrateDialog extends AlertDialog {
    private final AromaModel aromaModel;
    /**
     * Optional callback run after confirm; when null, no one is notified.
     */
    public OnClickListener listener;

    public CalibrateDialog(Context context, AromaModel aromaModel) {
        super(context);
        this.aromaModel = aromaModel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_calibrate);
        TextView oldAmount = findViewById(R.id.text_old_amount);
        EditAmountView editAmountView = findViewById(R.id.oil_amount);

        oldAmount.setText(aromaModel.oldOilAmount + "ml");
        editAmountView.setAmount(String.valueOf(aromaModel.remainder));
        editAmountView.maxValueLimit(aromaModel.total);

        findViewById(R.id.button_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field or an unchanged value skips the recalculation: with remainder 40,
                // input "40" sends nothing. The model index is one-based, so index 1 is passed as
                // slot 0.
                if (!editAmountView.getAmount().isEmpty() && Integer.parseInt(editAmountView.getAmount()) != aromaModel.remainder) {
                    CalculateModel.fogCalculate(aromaModel.index - 1,Integer.parseInt(editAmountView.getAmount()));
                    CalculateModel.dayCalculate(aromaModel.index - 1);
                    List<byte[]> dataList = BtDataModel.writeOilCalculate();
                    // Packets are written on a new thread with a 200 ms pause after each one,
                    // keeping the UI thread free. Because the catch is outside the loop, an
                    // interrupt ends it and drops the remaining packets.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                for (byte[] bytes:dataList) {
                                    BluetoothManager.getInstance().writeData(bytes);
                                    Thread.sleep(200);
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
                // Dismiss and the listener run at once, before the background writes finish.
                dismiss();
                if (listener != null) {
                    listener.clickListener();
                }
            }
        });
    }

    /**
     * This nested type hides the inherited DialogInterface.OnClickListener name inside this class,
     * so the listener field uses this one-method interface.
     */
    public interface OnClickListener{
        void clickListener();
    }
}
