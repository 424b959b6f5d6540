/*
 * Exercises the timer list of the single-aroma diffuser's control screen and the SetWorkActivity
 * editor, checking both the rows shown and the slots the diffuser then holds. Rows are read with
 * DiffuserRun.row, where position 1 is the first timer because a header takes row 0. Each change,
 * whether from a row's switch, a swipe menu or saving the editor, is checked on
 * single.aromas.get(0).slots, so the frames must have reached the device and not just the screen.
 */
package com.VALREVIO.ChengHao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.VALREVIO.ChengHao.Device.Activity.DeviceControlActivity;
import com.VALREVIO.ChengHao.Device.Activity.SetWorkActivity;
import com.VALREVIO.ChengHao.Stub.Diffuser;
import com.yanzhenjie.recyclerview.SwipeMenuView;

import org.junit.Test;

public class TimerTest extends DiffuserRun {

    /**
     * Searches depth first and returns the first SwipeMenuView that has children; a childless one
     * is passed over, and null means none was found.
     */
    private static SwipeMenuView menu(View view) {
        if (view instanceof SwipeMenuView && ((SwipeMenuView) view).getChildCount() > 0) {
            return (SwipeMenuView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SwipeMenuView menu = menu(((ViewGroup) view).getChildAt(i));
                if (menu != null) {
                    return menu;
                }
            }
        }
        return null;
    }

    /**
     * Sets the hour and minute separately on the picker with that id on the top screen.
     */
    private void setTime(int id, int hour, int minute) {
        TimePicker picker = host.top().findViewById(id);
        picker.setHour(hour);
        picker.setMinute(minute);
    }

    @Test
    public void reportedSlotsAreListedAndTheRowSwitchTurnsTheTimerOff() throws Exception {
        login(single);
        assertEquals("08:00 - 20:00", rowText(R.id.recycler_view_time, 1, R.id.time_text));
        assertEquals(text(R.string.every_day), rowText(R.id.recycler_view_time, 1, R.id.repeat_text));
        assertEquals(text(R.string.grade_number) + "2", rowText(R.id.recycler_view_time, 1, R.id.grade_text));
        // Only one timer is reported at login, so no row exists at position 2.
        assertEquals(null, row(R.id.recycler_view_time, 2));

        // Row 1 is slot 0 on the device, and its switch sends a 0x03 frame whose byte after the
        // command is 1.
        row(R.id.recycler_view_time, 1).findViewById(R.id.time_on_off).performClick();
        host.settle();
        assertFalse(single.aromas.get(0).slots[0].on);
        assertEquals(0x01, frames(single, 0x03).get(0)[1]);
    }

    @Test
    public void addEditsTheFirstFreeSlotAndSaveListsIt() throws Exception {
        login(single);
        click(R.id.button_add_time);
        assertTrue(host.top() instanceof SetWorkActivity);
        // Saving is refused until both times are picked (selectTime), and then until a day is
        // checked (selectDay).
        click(R.id.btn_right);
        assertEquals(text(R.string.selectTime), toast());
        setTime(R.id.start_time_picker, 22, 30);
        setTime(R.id.end_time_picker, 6, 0);
        click(R.id.btn_right);
        assertEquals(text(R.string.selectDay), toast());
        ((CheckBox) host.top().findViewById(R.id.mon_check)).setChecked(true);
        // One tap raises the grade by one, which is why the saved row shows grade 2.
        click(R.id.grade_add_button);
        click(R.id.btn_right);

        assertTrue(host.top() instanceof DeviceControlActivity);
        // Slot 0 already holds the reported timer, so the new one goes to slot 1 and shows as row
        // 2.
        Diffuser.Slot slot = single.aromas.get(0).slots[1];
        assertTrue(slot.on && slot.show);
        assertEquals(22, slot.hourOn);
        assertEquals(6, slot.hourOff);
        assertEquals("22:30 - 06:00", rowText(R.id.recycler_view_time, 2, R.id.time_text));
        assertEquals(text(R.string.mon), rowText(R.id.recycler_view_time, 2, R.id.repeat_text).trim());
        assertEquals(text(R.string.grade_number) + "2", rowText(R.id.recycler_view_time, 2, R.id.grade_text));

        // Back from the control screen leaves only the device list on the stack.
        host.top().onBackPressed();
        host.settle();
        assertEquals(1, host.stack.size());
    }

    @Test
    public void swipeDeleteClearsTheSlotOnTheDevice() throws Exception {
        login(single);
        // The first child of the row's swipe menu deletes the timer: slot 0 is hidden and zeroed,
        // and the add button shows again.
        menu(row(R.id.recycler_view_time, 1)).getChildAt(0).performClick();
        host.settle();
        assertFalse(single.aromas.get(0).slots[0].show);
        assertEquals(0, single.aromas.get(0).slots[0].hourOff);
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.button_add_time).getVisibility());
    }

    @Test
    public void sixthTimerShowsToast() throws Exception {
        // Every slot on the device is shown before login, so there is no free slot for the add
        // button.
        for (Diffuser.Slot slot : single.aromas.get(0).slots) {
            slot.show = true;
            slot.hourOn = 9;
            slot.hourOff = 10;
            slot.repeat = 0x7f;
        }
        login(single);
        click(R.id.button_add_time);
        assertEquals(text(R.string.moreWorking), toast());
        assertTrue(host.top() instanceof DeviceControlActivity);
    }

    @Test
    public void editorKeepsGradeWithinDeviceLimitsAndCustomWithinItsRange() throws Exception {
        login(single);
        ((View) row(R.id.recycler_view_time, 1).findViewById(R.id.time_text).getParent().getParent()).performClick();
        host.settle();
        // Six taps is more than enough to reach the top, so the grade must stop at the device's
        // maxGrade and the add button drops its selected state.
        for (int i = 0; i < 6; i++) {
            click(R.id.grade_add_button);
        }
        assertEquals(String.valueOf(single.maxGrade), ((TextView) host.top().findViewById(R.id.grade_number_text)).getText());
        assertFalse(host.top().findViewById(R.id.grade_add_button).isSelected());
        for (int i = 0; i < 6; i++) {
            click(R.id.grade_sub_button);
        }
        assertEquals("1", ((TextView) host.top().findViewById(R.id.grade_number_text)).getText());

        // With custom chosen the grade buttons have no effect, and the work picker's range comes
        // from the device's onMin and onMax.
        click(R.id.custom_select);
        click(R.id.grade_add_button);
        assertEquals("1", ((TextView) host.top().findViewById(R.id.grade_number_text)).getText());
        NumberPicker work = host.top().findViewById(R.id.custom_work_picker);
        assertEquals(single.onMin, work.getMinValue());
        assertEquals(single.onMax, work.getMaxValue());
        click(R.id.btn_right);
        assertTrue(single.aromas.get(0).slots[0].customGrade);
    }
}
