package com.VALREVIO.ChengHao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.widget.EditText;

import com.VALREVIO.ChengHao.BlueVersion.Activity.ChangePasswordActivity;
import com.VALREVIO.ChengHao.BlueVersion.Activity.MainActivity;
import com.VALREVIO.ChengHao.Device.Activity.DeviceControlActivity;
import com.VALREVIO.ChengHao.Device.Activity.TimeActivity;
import com.VALREVIO.ChengHao.Stub.Diffuser;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.security.Permission;

public class LinkTest extends DiffuserRun {

    private void openChangePassword() throws Exception {
        click(R.id.about_button);
        click(R.id.change_password_button);
        assertTrue(host.top() instanceof ChangePasswordActivity);
    }

    private void enter(String password, String confirmation) throws Exception {
        ((EditText) host.top().findViewById(R.id.password_text)).setText(password);
        ((EditText) host.top().findViewById(R.id.confirm_password)).setText(confirmation);
        click(R.id.confirm_button);
    }

    @Test
    public void changedPasswordDropsTheLinkAndThenLogsIn() throws Exception {
        login(single);
        openChangePassword();
        enter("5678", "5678");
        assertTrue(host.waitFor(() -> host.top() == main, 2000));
        assertEquals("\u000f5678", new String(frames(single, 0x0f).get(0), StandardCharsets.UTF_8));
        assertEquals("5678", single.password);

        single.advertise();
        login(single);
        assertTrue(host.top() instanceof DeviceControlActivity);
    }

    @Test
    public void passwordChangeChecksLengthAndConfirmationAndAddsPairCodeOnThree() throws Exception {
        login(several);
        openChangePassword();
        enter("56", "56");
        assertEquals(text(R.string.new_password), toast());
        enter("5678", "5679");
        assertEquals(text(R.string.notSame), toast());
        assertEquals(0, frames(several, 0x0f).size());
        enter("5678", "5678");
        assertTrue(host.waitFor(() -> host.top() == main, 2000));
        assertEquals("\u000f5678ZM01", new String(frames(several, 0x0f).get(0), StandardCharsets.UTF_8));
    }

    @Test
    public void lostLinkClosesEveryScreenAboveTheList() throws Exception {
        login(several);
        click(R.id.set_button);
        row(R.id.recyclerview_aroma, 1).performClick();
        host.settle();
        assertTrue(host.top() instanceof TimeActivity);
        several.dropLink();
        host.settle();
        assertEquals(1, host.stack.size());
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void backClosesTheTopScreenAndOnTheListEndsTheApp() throws Exception {
        login(single);
        host.top().findViewById(R.id.btn_left).performClick();
        host.settle();
        assertTrue(host.top() instanceof MainActivity);

        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.onBackPressed();
            fail();
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(old);
        }
        assertTrue(main.isFinishing());
    }
}
