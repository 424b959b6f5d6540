/*
 * Robolectric tests, built on DiffuserRun, of the aroma rows, the aroma timer screen, the oil
 * panel and the switches, all against the "several" stub diffuser. Each test logs in, acts on
 * views of host.top(), and then checks both the screen and what the stub has received or now
 * holds. host.settle, run or waitFor is called after each action and before asserting.
 */
package com.VALREVIO.ChengHao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;

import com.VALREVIO.ChengHao.Device.Activity.TimeActivity;
import com.VALREVIO.ChengHao.Stub.Diffuser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AromaTest extends DiffuserRun {

    private View inOil(int id) {
        // The lookup is scoped to oil_layout, so ids such as switch_power, which also occur
        // elsewhere on the screen, resolve to the oil panel's copies.
        return host.top().findViewById(R.id.oil_layout).findViewById(id);
    }

    /** Logs in to the several-aroma diffuser and opens the timers of the aroma at the row. */
    private void openAroma(int position) throws Exception {
        login(several);
        row(R.id.recyclerview_aroma, position).performClick();
        host.settle();
        assertTrue(host.top() instanceof TimeActivity);
    }

    private void calibrate(String remainder) throws Exception {
        inOil(R.id.button_calibrate).performClick();
        host.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.oil_amount).findViewById(R.id.edit_amount)).setText(remainder);
        dialog.findViewById(R.id.button_confirm).performClick();
        host.settle();
    }

    @Test
    public void aromaRowsShowNameFogColourAndGaugeAndOpenTheirTimers() throws Exception {
        several.hasBattery = true;
        // Both stub values are set before login so the aroma list is built from them.
        several.aromas.get(0).total = 0;
        login(several);
        assertEquals("Rose", rowText(R.id.recyclerview_aroma, 1, R.id.text_aroma_name));
        assertEquals("Lemon", rowText(R.id.recyclerview_aroma, 2, R.id.text_aroma_name));
        int main = ContextCompat.getColor(host.top(), R.color.main_color);
        assertEquals(main, ((TextView) row(R.id.recyclerview_aroma, 1).findViewById(R.id.text_aroma_name)).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(host.top(), R.color.text_color),
                ((TextView) row(R.id.recyclerview_aroma, 2).findViewById(R.id.text_aroma_name)).getCurrentTextColor());
        assertEquals("40%", rowText(R.id.recyclerview_aroma, 3, R.id.text_percent));
        // Rose has a total of 0, and its percent text is empty rather than a figure.
        assertEquals("", rowText(R.id.recyclerview_aroma, 1, R.id.text_percent));

        row(R.id.recyclerview_aroma, 2).performClick();
        host.settle();
        assertEquals("Lemon", ((TextView) host.top().findViewById(R.id.text_title)).getText().toString());
        assertEquals("10:00 - 21:00", rowText(R.id.recycler_view_time, 1, R.id.time_text));
    }

    @Test
    public void aromaTimerIsAddedOnTheDeviceAndListed() throws Exception {
        openAroma(2);
        click(R.id.button_add_time);
        ((TimePicker) host.top().findViewById(R.id.start_time_picker)).setHour(7);
        ((TimePicker) host.top().findViewById(R.id.end_time_picker)).setHour(9);
        ((CheckBox) host.top().findViewById(R.id.sat_check)).setChecked(true);
        click(R.id.btn_right);
        assertTrue(host.top() instanceof TimeActivity);
        // The new timer lands in slot 1 of aroma index 1, which is Lemon from row 2, and shows as
        // the second time row.
        Diffuser.Slot slot = several.aromas.get(1).slots[1];
        assertTrue(slot.show && slot.on);
        assertEquals(7, slot.hourOn);
        assertEquals("07:00 - 09:00", rowText(R.id.recycler_view_time, 2, R.id.time_text));
    }

    @Test
    public void oilPanelCalibratesAndSavesTheOil() throws Exception {
        openAroma(1);
        // The starting state is a remainder of 200 out of 300.
        assertEquals(host.top().getString(R.string.oil_amount, 200, 300), ((TextView) inOil(R.id.text_oil_amount)).getText().toString());
        int sent = several.received.size();
        calibrate("200");
        calibrate("");
        host.run(500);
        // Calibrating to the current 200, or to an empty field, sends nothing even after 500 ms
        // more of running.
        assertEquals(sent, several.received.size());

        calibrate("150");
        // A new remainder of 150 sends exactly one 0x30 frame. The panel then redraws 150/300,
        // with the fog amount shown as "3.00".
        assertTrue(host.waitFor(() -> frames(several, 0x30).size() == 1, 2000));
        assertEquals(150, several.aromas.get(0).remainder);
        assertEquals(3.0f, several.aromas.get(0).fogAmount, 0.01f);
        assertEquals(host.top().getString(R.string.oil_amount, 150, 300), ((TextView) inOil(R.id.text_oil_amount)).getText().toString());
        assertEquals("3.00", ((EditText) inOil(R.id.fog_amount).findViewById(R.id.edit_amount)).getText().toString());

        ((EditText) inOil(R.id.total_amount).findViewById(R.id.edit_amount)).setText("400");
        click(R.id.btn_right);
        // Saving an edited total of 400 sends the second 0x30 frame, and the stub stores that
        // total.
        assertTrue(host.waitFor(() -> frames(several, 0x30).size() == 2, 2000));
        assertEquals(400, several.aromas.get(0).total);
        calibrate("99999999999");
        // A remainder far past the int range still leads to a send, and the stub's remainder ends
        // up equal to the total, 400.
        assertTrue(host.waitFor(() -> several.aromas.get(0).remainder == 400, 2000));
    }

    @Test
    public void switchesSendTheirFramesAndFollowDeviceReports() throws Exception {
        login(several);
        Switch power = host.top().findViewById(R.id.switch_power);
        Switch lamp = host.top().findViewById(R.id.switch_lamp);
        assertTrue(power.isChecked() && lamp.isChecked());
        power.performClick();
        lamp.performClick();
        host.settle();
        assertFalse(several.power);
        assertEquals(0, several.lamp);
        // Each tap sends its own frame, so the stub ends with power off and lamp 0, and both
        // switches show off.
        assertFalse(power.isChecked() || lamp.isChecked());

        several.power = true;
        several.lamp = 1;
        several.sendState();
        host.settle();
        // A state report from the stub turns both switches back on without any tap.
        assertTrue(power.isChecked() && lamp.isChecked());

        row(R.id.recyclerview_aroma, 1).performClick();
        host.settle();
        Switch fan = (Switch) inOil(R.id.switch_fan);
        assertEquals(View.VISIBLE, fan.getVisibility());
        // The aroma panel's fan switch is visible and starts checked; tapping it clears totalFan
        // on the stub.
        assertTrue(fan.isChecked());
        fan.performClick();
        host.settle();
        assertFalse(several.aromas.get(0).totalFan);
        several.power = false;
        several.sendState();
        host.settle();
        // A later power report also reaches the power switch inside the aroma panel.
        assertFalse(((Switch) inOil(R.id.switch_power)).isChecked());
    }
}
