/*
 * Builds the oil panel inside a given layout and keeps it in step with one AromaModel and the
 * shared DeviceInfoModel. setAromaModel stores the aroma and draws it. Oil reports from
 * BluetoothManager are posted onto the layout's thread to redraw, and the calibrate dialog redraws
 * when it is confirmed. saveOilData writes the edited fields back into the aroma and returns
 * frames for the caller to send. When oilUI is "010", the days are recalculated and the days line
 * is shown.
 */
package com.VALREVIO.ChengHao.Device.View;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothInterface;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.CustomView.EditAmountView;
import com.VALREVIO.ChengHao.Device.Data.AromaModel;
import com.VALREVIO.ChengHao.Device.Data.BtDataModel;
import com.VALREVIO.ChengHao.Device.Data.CalculateModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceInfoModel;
import com.VALREVIO.ChengHao.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Oil panel of one aroma: gauge, remainder and total, fog amount, bottle total, the days the oil
 * lasts, the calibrate button and the switches.
 */
public class OilView {
    public TotalControlView totalControlView;
    private final Context context;
    private final LinearLayout layout;
    private final OilRoundView oilRoundView;
    private final TextView oilAmountText;
    private final TextView oilDayText;
    private final EditAmountView fogAmountView;
    private final EditAmountView totalAmountView;
    private final DeviceInfoModel deviceInfoModel;
    private AromaModel aromaModel;

    public OilView(Context context, LinearLayout layout) {
        this.context = context;
        this.layout = layout;
        LayoutInflater.from(context).inflate(R.layout.view_oil, layout);
        deviceInfoModel = DeviceInfoModel.getInstance();
        oilRoundView = layout.findViewById(R.id.oil_round_view);
        oilAmountText = layout.findViewById(R.id.text_oil_amount);
        oilDayText = layout.findViewById(R.id.text_oil_day);
        fogAmountView = layout.findViewById(R.id.fog_amount);
        totalAmountView = layout.findViewById(R.id.total_amount);
        fogAmountView.pointLimit();
        totalControlView = new TotalControlView(context, layout.findViewById(R.id.total_control_layout));

        layout.findViewById(R.id.button_calibrate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets whatever aromaModel holds at tap time, which is still null if
                // setAromaModel has not yet run.
                CalibrateDialog dialog = new CalibrateDialog(OilView.this.context, aromaModel);
                dialog.listener = new CalibrateDialog.OnClickListener() {
                    @Override
                    public void clickListener() {
                        showOil();
                    }
                };
                dialog.show();
            }
        });

        final BluetoothManager manager = BluetoothManager.getInstance();
        manager.setOilCalculate(new BluetoothInterface.OilCalculate() {
            @Override
            public void oilCalculate(byte[] bytes) {
                // The frame bytes are not read here; the redraw takes every value from the aroma
                // model.
                postShowOil();
            }
        });
        // Keeps the listener a screen below registered, so both follow the oil reports.
        final BluetoothInterface.EssentialOilInfo previous = manager.getEssentialOilInfo();
        manager.setEssentialOilInfo(new BluetoothInterface.EssentialOilInfo() {
            @Override
            public void essentialOilInfo() {
                // Each OilView wraps the listener that is current when it is built, so panels
                // built one after another form a chain, each calling the one before it first.
                if (previous != null) {
                    previous.essentialOilInfo();
                }
                postShowOil();
            }
        });
    }

    public void setAromaModel(AromaModel aromaModel) {
        this.aromaModel = aromaModel;
        showOil();
    }

    /**
     * Puts the edited total and fog amount into the aroma and returns the frames that send them.
     */
    public List<byte[]> saveOilData() {
        List<byte[]> dataList = new ArrayList<>();
        // An empty field keeps the old value. Text that is not a number makes parseInt or
        // parseFloat throw here, before any frame is built.
        if (!totalAmountView.getAmount().isEmpty()) {
            aromaModel.total = Integer.parseInt(totalAmountView.getAmount());
        }
        if (!fogAmountView.getAmount().isEmpty()) {
            aromaModel.fogAmount = Float.parseFloat(fogAmountView.getAmount());
        }
        // Only oilUI "010" recalculates the days and uses the oil-calculate frames. Any other
        // value sends a single oil-amount frame.
        if (deviceInfoModel.oilUI.equals("010")) {
            CalculateModel.dayCalculate(aromaModel.index - 1);
            dataList.addAll(BtDataModel.writeOilCalculate());
        } else {
            dataList.add(BtDataModel.writeOilAmount());
        }
        // writeOilAmount gives null for a protocol version it has no frame for.
        dataList.remove(null);
        // List.remove(Object) drops only the first null it finds.
        return dataList;
    }

    private void postShowOil() {
        // Posting through the view runs the redraw on the UI thread after the current callback
        // returns, whatever thread delivered the report.
        layout.post(new Runnable() {
            @Override
            public void run() {
                showOil();
            }
        });
    }

    private void showOil() {
        if (aromaModel == null) {
            // Reports can arrive before any aroma is set, so the redraw waits for setAromaModel.
            return;
        }
        oilRoundView.setOilAmount(aromaModel);
        oilAmountText.setText(context.getString(R.string.oil_amount, aromaModel.remainder, aromaModel.total));
        // Locale.US keeps a dot as the decimal separator, so a fogAmount of 3.0 shows as "3.00"
        // whatever the device language.
        fogAmountView.setAmount(String.format(Locale.US, "%.2f", aromaModel.fogAmount));
        totalAmountView.setAmount(String.valueOf(aromaModel.total));
        oilDayText.setText(context.getString(R.string.oil_day, aromaModel.day));
        oilDayText.setVisibility(deviceInfoModel.oilUI.equals("010") ? View.VISIBLE : View.GONE);
    }
}
