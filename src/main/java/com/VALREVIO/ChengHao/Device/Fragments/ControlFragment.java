/*
 * Shows and edits the work-time schedule of the first aroma slot, index 0 in the device info
 * model. The adapter's list is the same List object as that slot's showTimeList, so deleting a row
 * also removes it from the model, and the five-entry limit in onClick sees the change. An
 * empty-state footer with its own add button is shown while the list is empty and removed once
 * entries exist. Tapping a row or adding a time opens SetWorkActivity with request code 1 and the
 * chosen DeviceTimeModel. Bluetooth device-control data reloads the list from the model.
 */
package com.VALREVIO.ChengHao.Device.Fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.VALREVIO.ChengHao.Base.BaseFragment;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothInterface;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.Device.Activity.SetWorkActivity;
import com.VALREVIO.ChengHao.Device.Adapter.TimeAdapter;
import com.VALREVIO.ChengHao.Device.Data.AromaModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceTimeModel;
import com.VALREVIO.ChengHao.Device.View.HeaderView;
import com.VALREVIO.ChengHao.R;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

public class ControlFragment extends BaseFragment implements View.OnClickListener {

    private SwipeRecyclerView recyclerView;
    private TimeAdapter timeAdapter;
    /**
     * Empty-state view. It is added in initializeAppearance, then removed or re-added as the list
     * fills or empties.
     */
    private View footerView;
    public HeaderView headerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_control,null);
        initializeAppearance(view);
        initializeDataSource();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        timeAdapter.notifyDataSetChanged();
        // On return with entries present, the empty-state footer is dropped.
        if (timeAdapter.dataSourceList.size() > 0) {
            recyclerView.removeFooterView(footerView);
        }
    }

    private void initializeAppearance(View view) {
        timeAdapter = new TimeAdapter(context);
        headerView = new HeaderView(context);
        footerView = View.inflate(context, R.layout.view_empty_time, null);

        recyclerView = view.findViewById(R.id.recycler_view_time);
        // Both add buttons, in the footer and in the header, go to this fragment's onClick, which
        // checks only the view id, so they behave the same.
        footerView.findViewById(R.id.button_add_time).setOnClickListener(this);
        headerView.findViewById(R.id.button_add_time).setOnClickListener(this);

        SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {

            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
                // Every row gets the same single red delete item on its right swipe menu; the
                // position argument is not used.
                rightMenu.setOrientation(SwipeMenu.HORIZONTAL);
                SwipeMenuItem deleteItem = new SwipeMenuItem(context);
                deleteItem.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                deleteItem.setText(R.string.delete);
                deleteItem.setBackgroundColor(Color.RED);
                deleteItem.setTextColor(Color.WHITE);
                rightMenu.addMenuItem(deleteItem);
            }
        };
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setOnItemMenuClickListener(new OnItemMenuClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
                menuBridge.closeMenu();
                // deleteTime runs on the entry before it leaves the list, because removing first
                // would shift another entry into this index. Since the list is the model's
                // showTimeList, the removal also updates the model.
                timeAdapter.dataSourceList.get(adapterPosition).deleteTime();
                timeAdapter.dataSourceList.remove(adapterPosition);
                timeAdapter.notifyDataSetChanged();
                // When the last entry is deleted, the empty-state footer comes back so a new time
                // can be added.
                if (timeAdapter.dataSourceList.size() == 0) {
                    recyclerView.addFooterView(footerView);
                }
            }
        });
        recyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                Intent intent = new Intent(context, SetWorkActivity.class);
                // The DeviceTimeModel is passed as the "time" extra, which requires it to be
                // Serializable or Parcelable.
                intent.putExtra("time", timeAdapter.dataSourceList.get(position));
                startActivityForResult(intent, 1);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addHeaderView(headerView);
        recyclerView.addFooterView(footerView);
        recyclerView.setAdapter(timeAdapter);
    }

    private void initializeDataSource() {
        AromaModel aromaModel = infoModel.getAromaModel(0);
        headerView.oilView.setAromaModel(aromaModel);
        headerView.totalControlView.setAromaModel(aromaModel);
        // Assigns the model's list itself, not a copy, so the adapter and the model share one
        // List.
        timeAdapter.dataSourceList = aromaModel.showTimeList;
        timeAdapter.notifyDataSetChanged();
        bluetoothManager.setDeviceControl(new BluetoothInterface.DeviceControl() {
            @Override
            public void deviceControl(byte[] data) {
                // Re-reads slot 0 so the adapter follows the model's current showTimeList.
                AromaModel latestModel = infoModel.getAromaModel(0);
                timeAdapter.dataSourceList = latestModel.showTimeList;
                timeAdapter.notifyDataSetChanged();
                // Only the non-empty case changes the footer here. An empty list keeps whatever
                // footer state it already has.
                if (latestModel.showTimeList.size() > 0) {
                    recyclerView.removeFooterView(footerView);
                }
                // On version 3.0, when the first entry of allTimeList has index 1, the header's
                // oil and total-control views are given the slot model again to refresh them. This
                // assumes allTimeList has at least one entry.
                if (infoModel.blueVersion == 3.0 && latestModel.allTimeList.get(0).index == 1) {
                    headerView.oilView.setAromaModel(aromaModel);
                    headerView.totalControlView.setAromaModel(aromaModel);
                }
            }
        });
        // On version 2.0 a one-byte command is written right after the listener is registered, so
        // any reply is handled by that listener.
        if (infoModel.blueVersion == 2.0) {
            byte[] data = new byte[] {(byte) 0x81};
            BluetoothManager.getInstance().writeData(data);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_add_time) {
            // At most five times can be shown. With four shown, for example, the first entry in
            // allTimeList whose show flag is false opens for editing and the loop stops. If every
            // entry is shown, nothing opens.
            if (infoModel.aromaModelList.get(0).showTimeList.size() < 5) {
                for (DeviceTimeModel timeModel: infoModel.aromaModelList.get(0).allTimeList) {
                    if (!timeModel.show) {
                        Intent intent = new Intent(context, SetWorkActivity.class);
                        intent.putExtra("time", timeModel);
                        startActivityForResult(intent, 1);
                        break;
                    }
                }
            } else {
                // With five or more shown, a long toast explains the limit instead.
                Toast.makeText(context, R.string.moreWorking, Toast.LENGTH_LONG).show();
            }
        }
    }
}
