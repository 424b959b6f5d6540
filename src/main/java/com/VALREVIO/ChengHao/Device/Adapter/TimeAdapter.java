/*
 * Lists timer entries held in the public dataSourceList, which callers fill directly before
 * notifying the adapter. Each row shows the time text, the repeat days, the grade and an on/off
 * checkbox. A tap on the checkbox flips the model's timeOnOff flag and sends it through the
 * model's writeData. When the shared device's oilUI equals "010", it also reruns
 * CalculateModel.dayCalculate for that timer's aroma.
 */
package com.VALREVIO.ChengHao.Device.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.VALREVIO.ChengHao.Device.Data.CalculateModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceInfoModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceTimeModel;
import com.VALREVIO.ChengHao.R;

import java.util.ArrayList;
import java.util.List;

public class TimeAdapter extends RecyclerView.Adapter {

    private final Context context;

    public List<DeviceTimeModel> dataSourceList;

    public TimeAdapter(Context context) {
        this.context = context;
        dataSourceList = new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_time, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder h = (ViewHolder) holder;
        DeviceTimeModel model = dataSourceList.get(position);
        h.timeText.setText(model.getTimeString());
        h.onOffButton.setChecked(model.timeOnOff);
        // A custom grade shows only the custom label. Otherwise the grade label is joined with the
        // number, so grade 3 shows the label followed by "3".
        h.gradeText.setText(model.customGrade ? context.getText(R.string.custom) : context.getText(R.string.grade_number) + String.valueOf(model.grade));
        // repeat is a seven-character flag string. All ones replaces the day list with the single
        // every-day label.
        if (model.repeat.equals("1111111")) {
            h.repeatText.setText(R.string.every_day);
        } else {
            h.repeatText.setText(model.getRepeatString(context));
        }
        // The listener is reset on every bind so it captures this position's model rather than one
        // from a recycled row. The checkbox has already toggled itself, and the handler mirrors
        // that into the model.
        h.onOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                model.timeOnOff = !model.timeOnOff;
                model.writeData();
                if (DeviceInfoModel.getInstance().oilUI.equals("010")) {
                    // Passes aroma minus one, so aroma 1 gives 0.
                    CalculateModel.dayCalculate(model.aroma - 1);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataSourceList.size();
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView timeText;
        public TextView repeatText;
        public TextView gradeText;
        public CheckBox onOffButton;

        public ViewHolder(View view) {
            super(view);
            timeText = view.findViewById(R.id.time_text);
            repeatText = view.findViewById(R.id.repeat_text);
            gradeText = view.findViewById(R.id.grade_text);
            onOffButton = view.findViewById(R.id.time_on_off);
        }
    }

}
