/*
 * Shows a two-page control screen for the connected device and saves its settings over Bluetooth.
 * Page 0 is an aroma fragment when the inherited deviceInfo has manyAroma set, or a control
 * fragment otherwise, and page 1 is the about fragment. The radio group and the ViewPager update
 * each other so the checked button and the visible page stay matched. The title bar's save button
 * collects byte packets from the page-0 fragment's header view and sends them one by one on a
 * worker thread.
 */
package com.VALREVIO.ChengHao.Device.Activity;

import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.Device.Adapter.ControlAdapter;
import com.VALREVIO.ChengHao.Device.Fragments.AboutFragment;
import com.VALREVIO.ChengHao.Device.Fragments.AromaFragment;
import com.VALREVIO.ChengHao.Device.Fragments.ControlFragment;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceControlActivity extends BaseActivity {

    /**
     * Only one of these two fragments is created, depending on deviceInfo.manyAroma, and the other
     * stays null, so rightButtonClick must branch on the same flag.
     */
    private ControlFragment controlFragment;
    private AromaFragment aromaFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_control);
        initializeAppearance();
        initializeDataSource();
    }

    private void initializeAppearance() {
        final ViewPager viewPager = findViewById(R.id.view_pager);
        RadioGroup group = findViewById(R.id.control_radio_group);
        final RadioButton setButton = findViewById(R.id.set_button);
        final RadioButton aboutButton = findViewById(R.id.about_button);
        List<Fragment> list = new ArrayList<>();
        // The order of items in this list fixes the page indexes: 0 is the aroma or control page
        // and 1 is the about page. The radio listener and onPageSelected both hard-code these
        // indexes.
        if (deviceInfo.manyAroma) {
            aromaFragment = new AromaFragment();
            list.add(aromaFragment);
        } else {
            controlFragment = new ControlFragment();
            list.add(controlFragment);
        }
        list.add(new AboutFragment());
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen is moved to the
        // resumed state.
        viewPager.setAdapter(new ControlAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, list));

        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId == R.id.set_button) {
                    viewPager.setCurrentItem(0);
                } else if (checkedId == R.id.about_button) {
                    viewPager.setCurrentItem(1);
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The Save label appears only on page 0, and the about page clears it by setting
                // empty text.
                if (position == 0) {
                    setButton.setChecked(true);
                    titleView.setRightButtonText(R.string.save);
                } else {
                    aboutButton.setChecked(true);
                    titleView.setRightButtonText("");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initializeDataSource() {
        titleView.setTitleText(R.string.control);
        titleView.setRightButtonText(R.string.save);
    }

    @Override
    public void rightButtonClick() {
        // The packets are read from the fragment views here on the UI thread, before the worker
        // thread starts, and the worker only sends the finished list.
        final List<byte[]> list = new ArrayList<>();
        if (deviceInfo.manyAroma) {
            list.addAll(aromaFragment.headerView.saveName());
        } else {
            list.addAll(controlFragment.headerView.saveName());
            list.addAll(controlFragment.headerView.oilView.saveOilData());
        }
        // Packets are written in order with a 200 ms pause after each, so three packets take about
        // 600 ms. The sleep runs off the UI thread, and an interrupt drops any packets not yet
        // sent.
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

        // Closes any soft keyboard still open in this window once the save has been started.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    @Override
    public void leftButtonClick() {
        Global.getInstance().removeForActivity(1);
    }
}
