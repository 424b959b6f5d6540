/*
 * Drives the password screen of a Diffuser through the DiffuserRun helpers and checks what reaches
 * the device and which screen ends up on top. Each test types into password_text, taps
 * confirm_button, then reads the diffuser's received frames by their first byte, along with the
 * latest toast or the top activity. A login can send a second 0x8f frame with "ZM01" after the
 * password, so frames(..., 0x8f) is read by index to tell the first try from the resend.
 */
package com.VALREVIO.ChengHao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import com.VALREVIO.ChengHao.BlueVersion.Activity.CheckPasswordActivity;
import com.VALREVIO.ChengHao.Device.Activity.DeviceControlActivity;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

public class LoginTest extends DiffuserRun {

    /**
     * Skips the command byte and decodes the rest as UTF-8, so a frame of 0x8f followed by "1234"
     * gives "1234"; an empty array throws because offset 1 is past its end.
     */
    private String frame(byte[] bytes) {
        return new String(bytes, 1, bytes.length - 1, StandardCharsets.UTF_8);
    }

    @Test
    public void rightPasswordSendsClockAndSlotOneThenOpensControl() throws Exception {
        login(single);
        assertEquals("1234", frame(frames(single, 0x8f).get(0)));
        assertEquals(1, frames(single, 0x02).size());
        // The first 0x83 frame has 1 as the byte after its command.
        assertEquals(1, frames(single, 0x83).get(0)[1]);
        assertTrue(host.top() instanceof DeviceControlActivity);
    }

    @Test
    public void leavingTheAppAndComingBackStillLogsIn() throws Exception {
        openDevice(single);
        // Runs the password screen through pause, stop, restart and resume in that order, as
        // leaving the app and coming back would, before anything is typed.
        host.stack.get(host.stack.size() - 1).pause().stop().restart().resume();
        ((EditText) host.top().findViewById(R.id.password_text)).setText("1234");
        click(R.id.confirm_button);
        assertTrue(host.waitFor(() -> host.top() instanceof DeviceControlActivity, 5000));
    }

    @Test
    public void passwordNotFourCharactersShowsErrorAndSendsNothing() throws Exception {
        // tapLogin only settles and does not wait, so this checks that a three-character password
        // is turned away on the spot.
        tapLogin(single, "123");
        assertEquals(text(R.string.password_error), toast());
        // Gives the app's threads 300 ms, so a frame sent late would still show up in received.
        host.run(300);
        assertTrue(single.received.isEmpty());
    }

    @Test
    public void wrongPasswordShowsErrorAndTheRightOneThenLogsIn() throws Exception {
        tapLogin(single, "9999");
        // Waits for the device's error reply to arrive before the toast is read.
        host.run(800);
        assertEquals(text(R.string.password_error), toast());
        assertTrue(host.top() instanceof CheckPasswordActivity);
        ((EditText) host.top().findViewById(R.id.password_text)).setText("1234");
        click(R.id.confirm_button);
        assertTrue(host.waitFor(() -> host.top() instanceof DeviceControlActivity, 3000));
    }

    @Test
    public void shortReplyResendsOnceWithPairCode() throws Exception {
        login(several);
        // On the several-aromas diffuser the first reply makes the app try again, so exactly two
        // 0x8f frames are expected, the second carrying the pair code.
        assertEquals(2, frames(several, 0x8f).size());
        assertEquals("1234ZM01", frame(frames(several, 0x8f).get(1)));
        assertEquals(1, frames(several, 0x21).size());
    }

    @Test
    public void noReplyIn500msResendsOnceWithPairCode() throws Exception {
        openDevice(single);
        ((EditText) host.top().findViewById(R.id.password_text)).setText("1234");
        // performClick rather than click(), because click settles the main looper and would let
        // the device's reply be handled.
        host.top().findViewById(R.id.confirm_button).performClick();
        // Runs the link up to the login frame only: the device's reply waits in the queue.
        for (int i = 0; i < 50 && frames(single, 0x8f).isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Sleeps past the 500 ms timeout without running the main looper, so the queued reply is
        // never read and the second frame must come without it.
        Thread.sleep(1200);
        assertEquals(2, frames(single, 0x8f).size());
        assertEquals("1234ZM01", frame(frames(single, 0x8f).get(1)));
    }

    @Test
    public void rememberedPasswordIsStoredAndFilledNextTime() throws Exception {
        openDevice(single);
        click(R.id.remember_button);
        ((EditText) host.top().findViewById(R.id.password_text)).setText("1234");
        click(R.id.confirm_button);
        assertTrue(host.waitFor(() -> host.top() instanceof DeviceControlActivity, 5000));
        // The remembered password is kept in the "appData" preferences under the key "password".
        assertEquals("1234", main.getSharedPreferences("appData", Context.MODE_PRIVATE).getString("password", null));

        // Goes back to the list and opens the same diffuser, so the password is filled in from
        // storage rather than typed.
        host.top().onBackPressed();
        host.settle();
        openDevice(single);
        assertEquals("1234", ((EditText) host.top().findViewById(R.id.password_text)).getText().toString());
        assertTrue(host.top().findViewById(R.id.remember_image_view).isSelected());
    }
}
