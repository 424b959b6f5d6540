/*
 * Backs a ListView of scanned devices with the caller's own list, which the adapter changes in
 * place rather than copying. addDevice skips a model whose address is already listed, so repeated
 * scan results for one device give a single row, and clearDevice empties the list before a new
 * scan. Both call notifyDataSetChanged after changing the list, so the ListView redraws from it.
 */
package com.VALREVIO.ChengHao.BlueVersion.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.VALREVIO.ChengHao.Device.Data.DeviceModel;
import com.VALREVIO.ChengHao.R;

import java.util.List;

/**
 * Rows of the device list, one per device address.
 */
public class DeviceAdapter extends BaseAdapter {

    private final Context context;

    private final List<DeviceModel> dataSourceList;

    public DeviceAdapter(Context context, List<DeviceModel> dataSourceList) {
        this.context = context;
        this.dataSourceList = dataSourceList;
    }

    public void addDevice(DeviceModel model) {
        for (DeviceModel device : dataSourceList) {
            // Duplicates are matched on address alone, so a later result for a known address is
            // dropped even if its name differs, and the first name stays shown.
            if (device.address.equals(model.address)) {
                return;
            }
        }
        dataSourceList.add(model);
        // Reached only after a real add, so a duplicate result causes no redraw.
        notifyDataSetChanged();
    }

    public void clearDevice() {
        dataSourceList.clear();
        notifyDataSetChanged();
    }

    public DeviceModel selectItem(int position) {
        return dataSourceList.get(position);
    }

    public int getDeviceNumber() {
        return dataSourceList.size();
    }

    @Override
    public int getCount() {
        return dataSourceList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataSourceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift after clearDevice or any reorder and say
        // nothing about which device a row holds.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // Inflates only when no recycled row is given; a reused row gets its name text
            // overwritten, which is all a row shows.
            view = LayoutInflater.from(context).inflate(R.layout.item_device, parent, false);
        }
        ((TextView) view.findViewById(R.id.text_device_name)).setText(dataSourceList.get(position).name);
        return view;
    }
}
