/*
 * Tests of the device list on the main screen. Scan results are listed by name once each, without
 * a prefix, and devices that are not diffusers are left out. Refresh clears the list and scans
 * again, showing a loading dialog and, after ten seconds with nothing found, an empty notice.
 */
package com.VALREVIO.ChengHao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

public class DeviceListTest extends DiffuserRun {

    private ListView list() {
        return main.findViewById(R.id.list_device);
    }

    private String row(int i) {
        // A fresh row is built through getView with no recycled view, so the name is read from the
        // adapter's data.
        return ((TextView) list().getAdapter().getView(i, null, list()).findViewById(R.id.text_device_name)).getText().toString();
    }

    @Test
    public void listsEachDiffuserOnceWithoutPrefixAndClosesLoading() throws Exception {
        single.advertise();
        host.settle();
        // A repeat advertisement from a listed device still leaves two rows.
        assertEquals(2, list().getAdapter().getCount());
        assertEquals("Lavender", row(0));
        assertEquals("Garden", row(1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void leavesOutDevicesThatAreNoDiffuser() throws Exception {
        BluetoothDevice phone = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(phone).setName("Phone");
        ScanResult result = new ScanResult(phone, ScanRecord.parseFromBytes(new byte[0]), -50, 0);
        // The callback list is copied before looping, so a callback that stops scanning while the
        // loop runs cannot break it. A device named "Phone" with an empty scan record adds no row.
        for (ScanCallback callback : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks())) {
            callback.onScanResult(1, result);
        }
        host.settle();
        assertEquals(2, list().getAdapter().getCount());
    }

    @Test
    public void refreshClearsAndScansAgainThenShowsEmptyNoticeAfterTenSeconds() throws Exception {
        main.findViewById(R.id.btn_right).performClick();
        host.settle();
        // Refresh empties the list at once and shows the loading dialog.
        assertEquals(0, list().getAdapter().getCount());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // After ten idle seconds with no result, the empty notice shows and the dialog closes.
        assertEquals(View.VISIBLE, main.findViewById(R.id.device_empty_text).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        several.advertise();
        host.settle();
        assertEquals("Garden", row(0));
        // A result that arrives later fills the list and hides the notice again.
        assertEquals(View.GONE, main.findViewById(R.id.device_empty_text).getVisibility());
    }
}
