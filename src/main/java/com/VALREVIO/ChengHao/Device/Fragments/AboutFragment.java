/*
 * Builds the about screen: a list filled by an AboutAdapter and a button that opens
 * ChangePasswordActivity to change the password.
 */
package com.VALREVIO.ChengHao.Device.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.VALREVIO.ChengHao.Base.BaseFragment;
import com.VALREVIO.ChengHao.BlueVersion.Activity.ChangePasswordActivity;
import com.VALREVIO.ChengHao.Device.Adapter.AboutAdapter;
import com.VALREVIO.ChengHao.R;

public class AboutFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent; the returned view is attached to the container
        // by the fragment manager, not here.
        View view = inflater.inflate(R.layout.fragment_about,null);
        Button button = view.findViewById(R.id.change_password_button);
        ListView listView = view.findViewById(R.id.about_list);
        AboutAdapter adapter = new AboutAdapter(context);
        listView.setAdapter(adapter);
        // Each tap starts a new ChangePasswordActivity. Nothing is passed to it and no result is
        // read back.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ChangePasswordActivity.class);
                startActivity(intent);
            }
        });
        return view;
    }

}
