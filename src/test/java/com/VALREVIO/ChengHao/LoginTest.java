package com.VALREVIO.ChengHao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.VALREVIO.ChengHao.BlueVersion.Activity.CheckPasswordActivity;
import com.VALREVIO.ChengHao.Device.Activity.DeviceControlActivity;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

public class LoginTest extends DiffuserRun {

    @Test
    public void rightPasswordSendsClockAndSlotOneThenOpensControl() throws Exception {
        login(single);
        assertEquals("\u008f1234", new String(frames(single, 0x8f).get(0), StandardCharsets.ISO_8859_1));
        assertEquals(1, frames(single, 0x02).size());
        assertEquals(1, frames(single, 0x83).get(0)[1]);
        assertTrue(host.top() instanceof DeviceControlActivity);
    }
}
