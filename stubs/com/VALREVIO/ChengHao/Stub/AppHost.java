package com.VALREVIO.ChengHao.Stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.Device.Data.DeviceInfoModel;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.Service.MyService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Stand-in for the parts of Android that Robolectric leaves to the caller: starts the app afresh
 * from its launcher activity with the real MyService bound, Bluetooth on, and the user accepting
 * the permission prompt; then keeps the activity stack as Android would, starting the screens
 * the app asks for and resuming the one below a screen that finishes.
 */
public class AppHost {
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Application application = RuntimeEnvironment.getApplication();

    public AppHost() throws ReflectiveOperationException {
        // A new process: none of the app's singletons from an earlier run.
        for (Class<?> type : Arrays.asList(BluetoothManager.class, DeviceInfoModel.class, Global.class)) {
            java.lang.reflect.Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MyService service = Robolectric.setupService(MyService.class);
        ComponentName name = new ComponentName(application, MyService.class);
        shadowOf(application).setComponentNameAndServiceForBindService(name, service.onBind(new Intent().setComponent(name)));
    }

    /**
     * Starts the launcher activity of the manifest and answers its permission prompt with yes.
     */
    public Activity launch() throws ClassNotFoundException {
        Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        push(intent);
        settle();
        ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
        // The prompt is always granted here, whereas on Android the user may deny it.
        if (request != null) {
            shadowOf(application).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        settle();
        return top();
    }

    public Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /**
     * Runs what the main thread has queued and follows the screens started or finished, until
     * nothing is left to do.
     */
    public void settle() throws ClassNotFoundException {
        boolean changed = true;
        while (changed) {
            shadowOf(Looper.getMainLooper()).idle();
            changed = false;
            // An intent with no component is left unstarted here, whereas Android resolves an
            // implicit one through intent filters.
            Intent next = shadowOf(application).getNextStartedActivity();
            // Intents without a component (the system's permission prompt) are not the app's.
            if (next != null && next.getComponent() != null) {
                stack.get(stack.size() - 1).pause().stop();
                push(next);
                changed = true;
            }
            Activity oldTop = top();
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    stack.remove(i).pause().stop().destroy();
                    changed = true;
                }
            }
            if (!stack.isEmpty() && top() != oldTop) {
                stack.get(stack.size() - 1).restart().resume();
            }
            if (stack.isEmpty()) {
                return;
            }
        }
    }

    /**
     * Lets the app's own threads run until the condition holds or the time is up; returns the
     * condition.
     */
    public boolean waitFor(BooleanSupplier condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        settle();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            settle();
        }
        return condition.getAsBoolean();
    }

    /**
     * Lets the app's own threads run for the given time.
     */
    public void run(long millis) throws Exception {
        waitFor(() -> false, millis);
    }

    @SuppressWarnings("unchecked")
    private void push(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        stack.add(Robolectric.buildActivity(type, intent).setup());
    }
}
