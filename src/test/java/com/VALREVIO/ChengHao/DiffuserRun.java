package com.VALREVIO.ChengHao;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.VALREVIO.ChengHao.Device.Activity.DeviceControlActivity;
import com.VALREVIO.ChengHao.Stub.AppHost;
import com.VALREVIO.ChengHao.Stub.Diffuser;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The app started as Android would, with one stand-in diffuser of each kind in range and listed,
 * on a screen tall enough to show a list below its header.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public abstract class DiffuserRun {
    protected AppHost host;
    protected Diffuser single;
    protected Diffuser several;
    protected Activity main;

    @Before
    public void startApp() throws Exception {
        host = new AppHost();
        single = new Diffuser("A4:C1:38:00:00:01", "SA_Lavender", false);
        several = new Diffuser("A4:C1:38:00:00:02", "SA_Garden", true);
        main = host.launch();
        single.advertise();
        several.advertise();
        // Lets both advertisements reach the device list before a test taps a row.
        host.settle();
    }

    /** Taps the diffuser's row of the device list, which opens its password screen. */
    protected void openDevice(Diffuser diffuser) throws Exception {
        // Rows follow the setup order: single at 0 and several at 1. Any other diffuser taps row
        // 1.
        int row = diffuser == single ? 0 : 1;
        ((ListView) main.findViewById(R.id.list_device)).performItemClick(null, row, row);
        host.settle();
    }

    /** Opens the diffuser, types the password and taps log in. */
    protected void tapLogin(Diffuser diffuser, String password) throws Exception {
        openDevice(diffuser);
        ((EditText) host.top().findViewById(R.id.password_text)).setText(password);
        click(R.id.confirm_button);
    }

    /** Logs in with the diffuser's password and returns the control screen. */
    protected Activity login(Diffuser diffuser) throws Exception {
        tapLogin(diffuser, diffuser.password);
        assertTrue(host.waitFor(() -> host.top() instanceof DeviceControlActivity, 5000));
        // The device's reports still arrive after the control screen shows. A diffuser with
        // severalAromas gets 1500 ms, others 800 ms.
        host.run(diffuser.severalAromas ? 1500 : 800);
        return host.top();
    }

    protected void click(int id) throws Exception {
        View view = host.top().findViewById(id);
        view.performClick();
        host.settle();
    }

    /** The row of the list at the position, counting a header as row 0; null if not shown. */
    protected View row(int list, int position) {
        RecyclerView.ViewHolder holder = ((RecyclerView) host.top().findViewById(list)).findViewHolderForAdapterPosition(position);
        // Null when no holder is bound at that position, such as past the last item.
        return holder == null ? null : holder.itemView;
    }

    protected String rowText(int list, int position, int id) {
        // Throws NullPointerException if the row is not shown.
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    protected String toast() {
        // Null until a toast has been shown.
        return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
    }

    protected String text(int id) {
        return host.top().getString(id);
    }

    /** The frames the diffuser received that start with the command, in order. */
    protected List<byte[]> frames(Diffuser diffuser, int command) {
        List<byte[]> found = new ArrayList<>();
        // The scan holds the list's own lock, so frames added under that lock cannot interleave
        // with it.
        synchronized (diffuser.received) {
            for (byte[] frame : diffuser.received) {
                // Compared unsigned: the byte 0xc2 reads as -62 and would never equal the command
                // otherwise.
                if ((frame[0] & 0xff) == command) {
                    found.add(frame);
                }
            }
        }
        return found;
    }
}
