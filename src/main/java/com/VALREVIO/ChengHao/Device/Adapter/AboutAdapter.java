/*
 * Supplies the rows of a version list, each pairing a string resource title with a version text.
 * The constructor builds both arrays once from the shared DeviceInfoModel singleton. With
 * hidVersion set there is only the app version row. Otherwise there are three rows, and the first
 * two are filled later by a Bluetooth version callback that then refreshes the list. getView
 * reuses inflated rows through a ViewHolder stored as the view tag.
 */
package com.VALREVIO.ChengHao.Device.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothInterface;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.Device.Data.DeviceInfoModel;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;

public class AboutAdapter extends BaseAdapter {

    private final Context context;

    /**
     * Title string resource ids, one per row. Its length is the row count, and version must be at
     * least as long because getView indexes both arrays by the same position.
     */
    private int[] titleId;

    /**
     * Version text per row, parallel to titleId.
     */
    private String[] version;

    public AboutAdapter(Context context) {
        super();
        this.context = context;
        this.initializeDataSource();
    }

    private void initializeDataSource() {
        // 初始化配置
        DeviceInfoModel deviceInfo = DeviceInfoModel.getInstance();
        // When hidVersion is set, only the app version row is shown, so the Bluetooth callback
        // below writes indices 0 and 1 only when the array has the device rows.
        if (deviceInfo.hidVersion) {
            titleId = new int[]{R.string.version3};
            version = new String[]{Global.getAppVersion(context)};
        } else {
            titleId = new int[]{R.string.version1, R.string.version2, R.string.version3};
            // Slots 0 and 1 stay null until the version callback copies the device strings into
            // them.
            version = new String[3];
            version[2] = Global.getAppVersion(context);
        }
        // 读取版本信息
        BluetoothManager.getInstance().setVersionCodeData(new BluetoothInterface.VersionCodeData() {
            @Override
            public void versionData(byte[] bytes) {
                if (version.length > 1) {
                    version[0] = deviceInfo.PCBVersion;
                    version[1] = deviceInfo.equipmentVersion;
                }
                // Runs even in the single-row case, so the list redraws on every version reply.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        return titleId.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A null view means no recycled row is available, so one is inflated and its holder is
        // attached. Otherwise the cached holder avoids repeated findViewById calls.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_about, parent, false);
            holder = new ViewHolder();
            holder.titleText = view.findViewById(R.id.about_item_title);
            holder.versionText = view.findViewById(R.id.about_item_text);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.titleText.setText(titleId[position]);
        holder.versionText.setText(version[position]);
        return view;
    }

    static class ViewHolder {
        public TextView titleText;
        public TextView versionText;
    }

}
