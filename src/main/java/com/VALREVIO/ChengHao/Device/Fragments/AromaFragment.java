/*
 * Lists aroma items in a swipe-capable recycler view under a HeaderView and opens TimeActivity for
 * the tapped row. The header is the same kind used on the control screen, but here its add-time
 * button and its total-control layout are hidden. The list is redrawn each time the fragment
 * starts. It is also redrawn whenever the Bluetooth manager reports device-control data or
 * essential-oil info.
 */
package com.VALREVIO.ChengHao.Device.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.VALREVIO.ChengHao.Base.BaseFragment;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothInterface;
import com.VALREVIO.ChengHao.Device.Activity.TimeActivity;
import com.VALREVIO.ChengHao.Device.Adapter.AromaAdapter;
import com.VALREVIO.ChengHao.Device.View.HeaderView;
import com.VALREVIO.ChengHao.R;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

public class AromaFragment extends BaseFragment {

    private AromaAdapter aromaAdapter;
    public HeaderView headerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_aroma, null);
        initializeAppearance(view);
        initializeDataSource();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Redraws on each start so that rows reflect any changes made while the fragment was not
        // started.
        aromaAdapter.notifyDataSetChanged();
    }

    private void initializeAppearance(View view) {
        aromaAdapter = new AromaAdapter(context);
        headerView = new HeaderView(context);
        headerView.findViewById(R.id.button_add_time).setVisibility(View.GONE);
        headerView.totalControlView.hideLayout();

        SwipeRecyclerView recyclerView = view.findViewById(R.id.recyclerview_aroma);
        recyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                Intent intent = new Intent(context, TimeActivity.class);
                // The row's position is passed under the key "index" for TimeActivity to read.
                intent.putExtra("index", position);
                startActivity(intent);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addHeaderView(headerView);
        recyclerView.setAdapter(aromaAdapter);
    }

    private void initializeDataSource() {
        // Both callbacks ignore any received data and only refresh the list from what the adapter
        // already holds.
        bluetoothManager.setDeviceControl(new BluetoothInterface.DeviceControl() {
            @Override
            public void deviceControl(byte[] data) {
                aromaAdapter.notifyDataSetChanged();
            }
        });
        bluetoothManager.setEssentialOilInfo(new BluetoothInterface.EssentialOilInfo() {
            @Override
            public void essentialOilInfo() {
                aromaAdapter.notifyDataSetChanged();
            }
        });
    }
}
