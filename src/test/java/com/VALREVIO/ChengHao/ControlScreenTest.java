/*
 * Tests of the control screen's pages, its save action and its about page. They run against the
 * "single" stub, which the test names tie to protocol two, and the "several" stub, tied to
 * protocol three. frames picks the stub's received frames by command byte, and payload decodes the
 * UTF-8 text from a given offset to the end.
 */
package com.VALREVIO.ChengHao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.VALREVIO.ChengHao.BlueVersion.Activity.MainActivity;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class ControlScreenTest extends DiffuserRun {

    private String edit(int id) {
        return ((EditText) host.top().findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) host.top().findViewById(id)).setText(text);
    }

    private String payload(byte[] frame, int from) {
        // For the name frame, byte 1 holds 4, the length of "Hall", and the bytes from offset 2
        // read "SA_Hall".
        return new String(Arrays.copyOfRange(frame, from, frame.length), StandardCharsets.UTF_8);
    }

    @Test
    public void pagesSwitchByRadioAndSwipeAndBackDropsTheLink() throws Exception {
        login(single);
        ViewPager pager = host.top().findViewById(R.id.view_pager);
        click(R.id.about_button);
        // The about button moves to page 1 and leaves the right-hand text empty. Swiping back to
        // page 0 checks the set radio and shows the save text again.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("", ((TextView) host.top().findViewById(R.id.text_right)).getText().toString());
        pager.setCurrentItem(0);
        host.settle();
        assertTrue(((RadioButton) host.top().findViewById(R.id.set_button)).isChecked());
        assertEquals(text(R.string.save), ((TextView) host.top().findViewById(R.id.text_right)).getText().toString());

        host.top().onBackPressed();
        host.settle();
        assertTrue(host.top() instanceof MainActivity);
        assertEquals(1, host.stack.size());
        // Back returns to MainActivity, leaves one screen on the stack, and the device's first
        // GATT is no longer connected.
        assertFalse(shadowOf(shadowOf(single.device).getBluetoothGatts().get(0)).isConnected());
    }

    @Test
    public void saveSendsChangedNameLabelAndOilOfProtocolTwo() throws Exception {
        login(single);
        assertEquals(host.top().getString(R.string.oil_amount, 150, 200),
                ((TextView) host.top().findViewById(R.id.text_oil_amount)).getText().toString());
        assertEquals("Lavender", edit(R.id.edit_device_name));
        assertEquals("Living room", edit(R.id.edit_device_label));
        View oil = host.top().findViewById(R.id.oil_layout);
        assertEquals(View.GONE, oil.findViewById(R.id.switch_power).getVisibility());
        // On this device the oil panel's power and lamp switches are hidden.
        assertEquals(View.GONE, oil.findViewById(R.id.switch_lamp).getVisibility());
        type(R.id.edit_device_name, "Hall");
        // A label longer than sixteen characters is still accepted on this protocol; the stub
        // stores it whole.
        type(R.id.edit_device_label, "A label longer than sixteen");
        click(R.id.btn_right);
        // The test waits for both 0x05 frames before reading any of them, then checks byte 1 of
        // each frame in turn.
        assertTrue(host.waitFor(() -> frames(single, 0x05).size() == 2, 2000));
        byte[] name = frames(single, 0x01).get(0);
        assertEquals(4, name[1]);
        assertEquals("SA_Hall", payload(name, 2));
        assertEquals((byte) 0x9b, frames(single, 0x05).get(0)[1]);
        assertEquals(0x0b, frames(single, 0x05).get(1)[1]);
        assertEquals("Hall", single.name);
        assertEquals("A label longer than sixteen", single.label);
        // The 0x0d frame arrives after the others, so it is waited for separately.
        assertTrue(host.waitFor(() -> frames(single, 0x0d).size() == 1, 1000));
    }

    @Test
    public void saveSendsNameAndLabelOfProtocolThree() throws Exception {
        login(several);
        type(R.id.edit_device_name, "Hall");
        type(R.id.edit_device_label, "Office");
        click(R.id.btn_right);
        assertTrue(host.waitFor(() -> frames(several, 0x23).size() == 1, 2000));
        // On this protocol the name, with its "SA_" prefix, goes in 0x22 and the label in 0x23,
        // each with its text from byte 1.
        assertEquals("SA_Hall", payload(frames(several, 0x22).get(0), 1));
        assertEquals("Office", payload(frames(several, 0x23).get(0), 1));
    }

    @Test
    public void tooLongNameOrLabelShowsToastAndSendsNothing() throws Exception {
        login(several);
        // Nine Ä characters take 18 bytes in UTF-8, which is enough for the longer16 toast.
        type(R.id.edit_device_name, "ÄÄÄÄÄÄÄÄÄ");
        click(R.id.btn_right);
        assertEquals(text(R.string.longer16), toast());
        // A label of 127 characters gives the tooLong toast instead.
        char[] label = new char[127];
        Arrays.fill(label, 'x');
        type(R.id.edit_device_label, new String(label));
        click(R.id.btn_right);
        assertEquals(text(R.string.tooLong), toast());
        host.run(500);
        // After 500 ms more, neither the name frame nor the label frame has been sent.
        assertEquals(0, frames(several, 0x22).size() + frames(several, 0x23).size());
    }

    @Test
    public void aboutShowsDeviceVersionsAndAppVersion() throws Exception {
        login(single);
        click(R.id.about_button);
        ListView list = host.top().findViewById(R.id.about_list);
        assertEquals(3, list.getAdapter().getCount());
        String[] versions = new String[3];
        for (int i = 0; i < 3; i++) {
            versions[i] = ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.about_item_text)).getText().toString();
        }
        // The three about rows hold the board version, the equipment version and the app version,
        // in that order.
        assertEquals(Arrays.asList(single.pcbVersion, single.equipmentVersion, "2.0.1"), Arrays.asList(versions));
    }
}
