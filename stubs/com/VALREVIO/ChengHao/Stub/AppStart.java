package com.VALREVIO.ChengHao.Stub;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.VALREVIO.ChengHao.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, its host here, with one stand-in diffuser of each kind in
 * range, and prints the device list as the screen shows it. Robolectric runs inside a JUnit
 * runner, so main hands this class to JUnit; it is not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        Diffuser single = new Diffuser("A4:C1:38:00:00:01", "SA_Lavender", false);
        Diffuser several = new Diffuser("A4:C1:38:00:00:02", "SA_Garden", true);
        Activity main = host.launch();
        single.advertise();
        several.advertise();
        single.advertise();
        host.settle();

        ListView list = main.findViewById(R.id.list_device);
        ListAdapter adapter = list.getAdapter();
        System.out.println("== " + ((TextView) host.top().findViewById(R.id.text_title)).getText() + " ==");
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView row = adapter.getView(i, null, list).findViewById(R.id.text_device_name);
            System.out.println(row.getText());
        }
    }
}
