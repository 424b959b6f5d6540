/*
 * Lists the visible time slots of one aroma, chosen by the intent extra "index", in a swipeable
 * RecyclerView. A HeaderView carries the oil controls and the add button, and a footer shows an
 * empty-state view with its own add button. Tapping a row or pressing add opens SetWorkActivity on
 * a DeviceTimeModel, and swiping a row open shows a delete item that removes it. The adapter
 * shares the aroma's showTimeList, so edits made there appear here after onRestart refreshes the
 * list. Save sends only the oil data, as byte packets over Bluetooth.
 */
package com.VALREVIO.ChengHao.Device.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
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

import java.util.ArrayList;
import java.util.List;

public class TimeActivity extends BaseActivity implements View.OnClickListener {

    private int index;
    private TimeAdapter timeAdapter;
    private HeaderView headerView;
    private View footerView;
    private SwipeRecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time);
        initializeAppearance();
        initializeDataSource();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // SetWorkActivity rebuilt the shared showTimeList in place, so notifying the adapter is
        // enough to show the edit. The empty-state footer is removed once the list has entries.
        timeAdapter.notifyDataSetChanged();
        if (timeAdapter.dataSourceList.size() > 0) {
            recyclerView.removeFooterView(footerView);
        }
    }

    private void initializeAppearance() {
        footerView = View.inflate(this, R.layout.view_empty_time, null);
        headerView = new HeaderView(this);
        timeAdapter = new TimeAdapter(this);
        recyclerView = findViewById(R.id.recycler_view_time);
        // In the header, the device name and the total switch are hidden and the oil layout is
        // shown. The fan switch is shown only when deviceInfo.fan is set, and the oil rows and
        // calibrate button are hidden when deviceInfo.oil is false.
        headerView.findViewById(R.id.device_name_layout).setVisibility(View.GONE);
        headerView.findViewById(R.id.total_switch).setVisibility(View.GONE);
        headerView.findViewById(R.id.oil_layout).setVisibility(View.VISIBLE);
        if(deviceInfo.fan) {
            headerView.oilView.totalControlView.fanSwitch.setVisibility(View.VISIBLE);
        }
        if (!deviceInfo.oil) {
            LinearLayout linearLayout = headerView.findViewById(R.id.oil_layout);
            linearLayout.findViewById(R.id.layout_oil).setVisibility(View.GONE);
            linearLayout.findViewById(R.id.button_calibrate).setVisibility(View.GONE);
        }
        headerView.oilView.totalControlView.hideLayout();
        // The header's totalControlView now points at the control view inside oilView, so both
        // fields refer to the same view.
        headerView.totalControlView = headerView.oilView.totalControlView;

        SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
                rightMenu.setOrientation(LinearLayout.HORIZONTAL);
                SwipeMenuItem deleteItem = new SwipeMenuItem(TimeActivity.this);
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
            public void onItemClick(SwipeMenuBridge swipeMenuBridge, int adapterPosition) {
                swipeMenuBridge.closeMenu();
                // The model is fetched and deleteTime is called before the row is removed, because
                // the position no longer refers to it after removal. Removing from dataSourceList
                // also removes it from the aroma's showTimeList, since they are one list.
                timeAdapter.dataSourceList.get(adapterPosition).deleteTime();
                timeAdapter.dataSourceList.remove(adapterPosition);
                timeAdapter.notifyDataSetChanged();
                // When the last row is deleted, the empty-state footer is added again.
                if (timeAdapter.dataSourceList.size() == 0) {
                    recyclerView.addFooterView(footerView);
                }
            }
        });
        recyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(TimeActivity.this, SetWorkActivity.class);
                // SetWorkActivity writes its result back into the aroma's lists itself.
                intent.putExtra("time", timeAdapter.dataSourceList.get(position));
                startActivityForResult(intent, 1);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addHeaderView(headerView);
        recyclerView.setAdapter(timeAdapter);
        headerView.findViewById(R.id.button_add_time).setOnClickListener(this);
        footerView.findViewById(R.id.button_add_time).setOnClickListener(this);
    }

    private void initializeDataSource() {
        // The index is 0-based into aromaModelList and defaults to the first aroma, while
        // DeviceTimeModel.aroma is 1-based.
        index = getIntent().getIntExtra("index", 0);
        AromaModel aromaModel = deviceInfo.aromaModelList.get(index);
        headerView.oilView.setAromaModel(aromaModel);
        headerView.oilView.totalControlView.setAromaModel(aromaModel);
        titleView.setTitleText(aromaModel.name);
        titleView.setRightButtonText(R.string.save);
        // The adapter takes the aroma's list object itself, not a copy, which keeps onRestart's
        // refresh and the swipe delete working on the shared data.
        timeAdapter.dataSourceList = aromaModel.showTimeList;
        timeAdapter.notifyDataSetChanged();
        if (timeAdapter.dataSourceList.size() == 0) {
            recyclerView.addFooterView(footerView);
        }
    }

    @Override
    public void rightButtonClick() {
        final List<byte[]> list = new ArrayList<>();
        // Only the oil settings are sent here, because time slots are sent from SetWorkActivity
        // through writeData. Packets go out in order with a 200 ms pause after each.
        list.addAll(headerView.oilView.saveOilData());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (byte[] bytes : list) {
                        BluetoothManager.getInstance().writeData(bytes);
                        Thread.sleep(200);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button_add_time) {
            // At most five slots may be visible at once, and a sixth add shows the moreWorking
            // toast. If every slot in allTimeList is already shown, the loop finds none and the
            // click does nothing.
            if (deviceInfo.aromaModelList.get(index).showTimeList.size() < 5) {
                // Open the first unused time slot for editing
                for (DeviceTimeModel model : deviceInfo.aromaModelList.get(index).allTimeList) {
                    if (!model.show) {
                        Intent intent = new Intent(this, SetWorkActivity.class);
                        intent.putExtra("time", model);
                        startActivityForResult(intent, 1);
                        return;
                    }
                }
            } else {
                Toast.makeText(this, R.string.moreWorking, Toast.LENGTH_LONG).show();
            }
        }
    }
}
