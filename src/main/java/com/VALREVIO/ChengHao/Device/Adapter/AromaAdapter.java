/*
 * Shows one row per aroma in DeviceInfoModel's aromaModelList. Each count and bind reads the
 * shared singleton list directly, so edits made elsewhere appear once the adapter is notified.
 * Each row shows the aroma name, highlighted in the main color when that aroma's totalFog switch
 * is on. It also shows an OilRoundView filled from the model when the device's oil flag is set.
 */
package com.VALREVIO.ChengHao.Device.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.VALREVIO.ChengHao.Device.Data.AromaModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceInfoModel;
import com.VALREVIO.ChengHao.Device.View.OilRoundView;
import com.VALREVIO.ChengHao.R;

public class AromaAdapter extends RecyclerView.Adapter {

    private final Context context;

    private final DeviceInfoModel deviceInfo;

    public AromaAdapter(Context context) {
        this.context = context;
        deviceInfo = DeviceInfoModel.getInstance();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_aroma, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder h = (ViewHolder) holder;
        // The position indexes the live singleton list, so the list must not shrink between
        // getItemCount and binding.
        AromaModel model = deviceInfo.aromaModelList.get(position);
        h.nameText.setText(model.name);
        // The totalFog flag chooses between the main color and the normal text color.
        h.nameText.setTextColor(ContextCompat.getColor(context, model.totalFog ? R.color.main_color : R.color.text_color));
        if (deviceInfo.oil) {
            h.oilRoundView.setOilAmount(model);
        } else {
            // GONE removes the oil view from the layout, so it takes no space when the device has
            // no oil readings.
            h.oilRoundView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return deviceInfo.aromaModelList.size();
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        private final OilRoundView oilRoundView;
        private final TextView nameText;

        public ViewHolder(View view) {
            super(view);
            oilRoundView = view.findViewById(R.id.oil_amount_view);
            nameText = view.findViewById(R.id.text_aroma_name);
        }
    }

}
