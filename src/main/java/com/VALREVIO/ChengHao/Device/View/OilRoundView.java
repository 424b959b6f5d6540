/*
 * Round gauge that fills a coloured bar to the oil level of an aroma slot, or to the battery
 * percentage on round-battery devices. setOilAmount sizes the inner view as a fraction of this
 * view's layout height. It colours the bar blue above 10 percent and red at 10 percent or less.
 */
package com.VALREVIO.ChengHao.Device.View;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.VALREVIO.ChengHao.Device.Data.AromaModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceInfoModel;
import com.VALREVIO.ChengHao.R;

public class OilRoundView extends RelativeLayout {
    private final View view;
    private final TextView textView;
    private final ImageView imageView;

    public OilRoundView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LayoutInflater.from(context).inflate(R.layout.view_oil_round,this);
        textView = findViewById(R.id.text_percent);
        imageView = findViewById(R.id.image_waves);
        view = findViewById(R.id.view_amount);
    }

    public void setOilAmount(AromaModel aromaModel) {
        DeviceInfoModel infoModel = DeviceInfoModel.getInstance();
        // With total 0 the gauge is filled only for a round battery, from its percentage.
        if (aromaModel.total > 0 || infoModel.battery && infoModel.roundBattery) {
            // Float division: remainder 30 of total 100 gives 0.3. With total 0 the result is NaN
            // or infinite, but in that case the round-battery branch on the next line replaces it.
            float amount = (float) aromaModel.remainder / aromaModel.total;
            if (infoModel.battery && infoModel.roundBattery) {
                amount = infoModel.batteryAmount / 100f;
            }
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Uses the height in this view's layout params, so the gauge needs a fixed pixel
            // height. For example, 0.3 of 200 gives a 60 px fill.
            params.height = (int) (layoutParams.height * amount);
            view.setLayoutParams(params);

            // The cast truncates, so 0.109 shows 10% and is treated as low.
            int percent = (int) (amount * 100);
            textView.setText(percent + "%");
            // Above 84 percent the wave image stretches to fill the view; otherwise it sits at the
            // bottom.
            imageView.setScaleType(amount > 0.84 ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.FIT_END);
            imageView.setImageResource(percent > 10 ? R.drawable.oil_waves : R.drawable.oil_waves_red);
            view.setBackgroundColor(percent > 10 ? Color.argb(255,59,144, 165) : Color.argb(255,255,96,87));
            setBackgroundColor(percent > 10 ? Color.argb(127,59,144, 165) : Color.argb(255,228,219,214));
        }
    }
}
