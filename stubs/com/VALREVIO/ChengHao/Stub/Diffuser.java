package com.VALREVIO.ChengHao.Stub;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.VALREVIO.ChengHao.Service.MyService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

/**
 * Stand-in for the scent diffuser (a Bluetooth LE device) for runs under Robolectric: it shows up
 * in the app's scan, takes the app's GATT connection through the shadow device's interceptor,
 * keeps its own state (password, name, label, switches, aromas and their timer slots), stores what
 * the app writes and answers in the layouts the app's parsers read. The 2.0 kind has one aroma and
 * answers request by request; the 3.0 kind has several aromas and, after the clock frame, pushes
 * its state one frame per acknowledgement. Frames in and out are handled on the main looper.
 */
public class Diffuser {
    private static final String PREFIX = "SA_";

    /** One timer slot; repeat has Sunday in bit 0 and Saturday in bit 6. */
    public static class Slot {
        public boolean on, show, fan, customGrade;
        public int hourOn, minuteOn, hourOff, minuteOff, repeat, grade = 1, customWork = 30, customStop = 60;
    }

    public static class Aroma {
        public String name;
        public int total, remainder, workTime, day = 30, oldOil;
        public boolean totalFan = true, totalFog = true, save = true;
        public float fogAmount = 1.5f;
        public final Slot[] slots = new Slot[5];

        Aroma(String name, int total, int remainder, int hourOn, int hourOff, int grade) {
            this.name = name;
            this.total = total;
            this.remainder = remainder;
            for (int i = 0; i < slots.length; i++) {
                slots[i] = new Slot();
            }
            Slot first = slots[0];
            first.on = first.show = first.fan = true;
            first.hourOn = hourOn;
            first.hourOff = hourOff;
            first.repeat = 0x7F;
            first.grade = grade;
        }
    }

    public final BluetoothDevice device;
    /** Every frame the app wrote, in order. */
    public final List<byte[]> received = Collections.synchronizedList(new ArrayList<>());
    public final boolean severalAromas;
    public final List<Aroma> aromas = new ArrayList<>();
    public String password = "1234", name, label, pcbVersion, equipmentVersion, typeName = "A310";
    public String productKey = "a1ScentKey", productName = "ScentDiffuser";
    public int typeCode = 3, battery = 100, maxGrade = 5, onMin = 5, onMax = 300, offMin = 5, offMax = 600;
    public int oilUi = 2, lamp = 1, lampUi = 1;
    public boolean power = true, fan = true, demo, lampMode;
    public boolean oilSensor = true, hasBattery, custom = true, roundBattery, hasFan, showLamp, showPower;
    /** Per grade: work seconds, pause seconds. */
    public int[][] grades = {{10, 60}, {10, 40}, {10, 30}, {10, 20}, {10, 10}};

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Deque<byte[]> pushQueue = new ArrayDeque<>();
    private final ByteArrayOutputStream labelIn = new ByteArrayOutputStream();
    private int awaitedAck = -1;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notifyCh;

    public Diffuser(String address, String name, boolean severalAromas) {
        this.severalAromas = severalAromas;
        this.name = name.startsWith(PREFIX) ? name.substring(PREFIX.length()) : name;
        String kind = severalAromas ? "3.0" : "2.0";
        pcbVersion = "PCB-" + kind;
        equipmentVersion = "EQ-" + kind;
        if (severalAromas) {
            label = "Lobby";
            hasFan = showLamp = showPower = true;
            String[] names = {"Rose", "Lemon", "Mint"};
            for (int i = 0; i < names.length; i++) {
                Aroma aroma = new Aroma(names[i], 300, 200 - 40 * i, 8 + 2 * i, 20 + i, 2 + i);
                aroma.oldOil = 250;
                aroma.totalFog = i != 1;
                aromas.add(aroma);
            }
        } else {
            label = "Living room";
            aromas.add(new Aroma("Aroma", 200, 150, 8, 20, 2));
        }
        device = adapter().getRemoteDevice(address);
        shadowOf(device).setName(PREFIX + this.name);
        shadowOf(device).setGattConnectionInterceptor(this::attach);
    }

    /** Delivers one scan result carrying manufacturer id 0x5943 and the name to every active scan. */
    @SuppressWarnings("deprecation")
    public void advertise() {
        BluetoothLeScanner scanner = adapter().getBluetoothLeScanner();
        if (scanner == null) {
            return;
        }
        byte[] nameBytes = utf8(PREFIX + name);
        byte[] record = new Frame(0x02, 0x01, 0x06, 0x04, 0xFF, 0x43, 0x59, severalAromas ? 3 : 2)
                .put(nameBytes.length + 1, 0x09).put(nameBytes).toByteArray();
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record), -55, SystemClock.elapsedRealtimeNanos());
        for (ScanCallback callback : new ArrayList<>(shadowOf(scanner).getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** The device goes out of range: the current link drops. */
    public void dropLink() {
        pushQueue.clear();
        awaitedAck = -1;
        if (gatt != null) {
            shadowOf(gatt).notifyDisconnection(device.getAddress());
        }
    }

    /** As if the device's buttons were pressed: reports its switches (0x4D) and lamp (0x51). */
    public void sendState() {
        send(hostState());
        send(lampFrame());
    }

    private static BluetoothAdapter adapter() {
        return ((android.bluetooth.BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** Serves a new GATT connection: offers the service, hears every write, answers later. */
    private void attach(BluetoothGatt newGatt) {
        ShadowBluetoothGatt sg = shadowOf(newGatt);
        final BluetoothGattCallback appCallback = sg.getGattCallback();
        BluetoothGattService service = new BluetoothGattService(MyService.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(MyService.WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(MyService.NOTIFY_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(MyService.CLIENT_CONFIG_UUID,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        sg.addDiscoverableService(service);
        sg.allowCharacteristicNotification(notify);
        sg.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                appCallback.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                appCallback.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                appCallback.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value) {
                appCallback.onCharacteristicChanged(g, ch, value);
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
                appCallback.onCharacteristicChanged(g, ch);
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
                // Writes may come from the app's own threads: keep the order, handle on main.
                final byte[] frame = ch.getValue() == null ? new byte[0] : ch.getValue().clone();
                received.add(frame);
                main.post(() -> handle(frame));
                appCallback.onCharacteristicWrite(g, ch, status);
            }
        });
        gatt = newGatt;
        app = appCallback;
        notifyCh = notify;
        pushQueue.clear();
        awaitedAck = -1;
        main.post(newGatt::connect);
    }

    /** Posts one notification to the app on the current link, dropped if the link is gone. */
    @SuppressWarnings("deprecation")
    private void send(final byte[] frame) {
        final BluetoothGatt g = gatt;
        final BluetoothGattCallback callback = app;
        final BluetoothGattCharacteristic ch = notifyCh;
        if (g == null) {
            return;
        }
        main.post(() -> {
            if (shadowOf(g).isConnected()) {
                ch.setValue(frame);
                callback.onCharacteristicChanged(g, ch, frame);
            }
        });
    }

    private void handle(byte[] f) {
        int cmd = f.length == 0 ? -1 : f[0] & 0xFF;
        if (cmd == awaitedAck) {
            pushNext();
            return;
        }
        switch (cmd) {
            case 0x8F:
                login(text(f, 1));
                break;
            case 0x21: // 3.0 clock: the state push starts
                if (severalAromas) {
                    pushAll();
                }
                break;
            case 0x83:
                if (f.length > 1 && f[1] >= 1 && f[1] <= 5) {
                    send(slot20(f[1]));
                }
                break;
            case 0x89:
                send(new byte[]{(byte) 0x89, (byte) typeCode});
                break;
            case 0x81:
                send(new Frame(0x81, utf8(name).length).put(utf8(PREFIX + name)).toByteArray());
                break;
            case 0x85:
                sendLabel20();
                break;
            case 0x86:
                send(new Frame(0x86).put(utf8(pcbVersion)).toByteArray());
                break;
            case 0x88:
                send(new Frame(0x88).put(utf8(equipmentVersion)).toByteArray());
                break;
            case 0x84:
                send(new Frame(0x84).put16(onMin, onMax, offMin, offMax).toByteArray());
                break;
            case 0x03:
                store20(f);
                break;
            case 0x2A: // 3.0 timer slot, or the short aroma fan/fog switch frame
                if (f.length >= 14) {
                    store30(f);
                } else if (f.length >= 4 && f[1] >= 1 && f[1] <= aromas.size()) {
                    aromas.get(f[1] - 1).totalFan = (f[3] & 0x02) != 0;
                    aromas.get(f[1] - 1).totalFog = (f[3] & 0x01) != 0;
                }
                break;
            case 0x01:
            case 0x22:
                name = text(f, cmd == 0x01 ? 2 : 1);
                name = name.startsWith(PREFIX) ? name.substring(PREFIX.length()) : name;
                shadowOf(device).setName(PREFIX + name);
                break;
            case 0x05: // 2.0 label packet: bit 7 of byte 1 starts a new label, others append
                if (f.length >= 2) {
                    if ((f[1] & 0x80) != 0) {
                        labelIn.reset();
                    }
                    labelIn.write(f, 2, f.length - 2);
                    label = new String(labelIn.toByteArray(), StandardCharsets.UTF_8);
                }
                break;
            case 0x23:
                label = text(f, 1);
                break;
            case 0x0D:
                if (f.length >= 4) {
                    aromas.get(0).remainder = u16(f, 1);
                    battery = f[3];
                    send(oil20());
                }
                break;
            case 0x2B: // battery, then per aroma total and remainder
                battery = f.length >= 2 ? f[1] : battery;
                for (int i = 0; i < aromas.size() && 6 + 4 * i <= f.length; i++) {
                    aromas.get(i).total = u16(f, 2 + 4 * i);
                    aromas.get(i).remainder = u16(f, 4 + 4 * i);
                }
                break;
            case 0x30: // per aroma 7 bytes: save flag, fog * 100, day, old oil
                for (int i = 0; i < aromas.size() && 8 + 7 * i <= f.length; i++) {
                    aromas.get(i).fogAmount = u16(f, 2 + 7 * i) / 100f;
                    aromas.get(i).day = u16(f, 4 + 7 * i);
                }
                break;
            case 0x2D:
                if (f.length >= 2) {
                    power = (f[1] & 0x01) != 0;
                    fan = (f[1] & 0x02) != 0;
                    demo = (f[1] & 0x04) != 0;
                    lampMode = (f[1] & 0x10) != 0;
                    send(hostState());
                }
                break;
            case 0x31:
                if (f.length >= 4) {
                    lampUi = f[1];
                    lamp = f[3];
                    send(lampFrame());
                }
                break;
            case 0x0F: // new password (3.0 appends the pair code), echoed back
                String given = text(f, 1);
                password = given.length() > 4 ? given.substring(0, 4) : given;
                send(f.clone());
                break;
            default: // acknowledgements, the 2.0 clock and WiFi details get no answer
                break;
        }
    }

    private void login(String given) {
        String version = severalAromas ? "3.0" : "2.0";
        if (!given.startsWith(password)) {
            // A wrong password is refused with ERROR (the app's login state 2).
            send(new Frame(0x8F).put(utf8("ERROR")).toByteArray());
        } else if (!severalAromas) {
            send(new Frame(0x8F).put(utf8("OK01" + version)).toByteArray());
        } else if (given.length() <= 4) {
            // Without the pair code the reply stops after the version: the app reads it as too
            // short and resends with the pair code.
            send(new Frame(0x8F).put(utf8("BT01" + version)).toByteArray());
        } else {
            int capabilities = bit(oilSensor, 0) | bit(hasBattery, 1) | bit(custom, 2) | bit(true, 3)
                    | bit(hasFan, 4) | bit(roundBattery, 7);
            int ui = (oilUi & 7) | bit(showLamp, 4) | bit(showPower, 6) | bit(true, 7);
            send(new Frame(0x8F).put(utf8("BT01" + version + "OK000"))
                    .put(capabilities, ui, 0, 0, lampUi).toByteArray());
        }
    }

    /** 2.0 label in 16-byte packets; byte 1 is 0x80 | total length, then the bytes left. */
    private void sendLabel20() {
        byte[] data = utf8(label);
        if (data.length == 0) {
            send(new byte[]{(byte) 0x85, (byte) 0x80});
        }
        for (int at = 0; at < data.length; at += 16) {
            Frame packet = new Frame(0x85, at == 0 ? 0x80 | data.length : data.length - at);
            packet.write(data, at, Math.min(16, data.length - at));
            send(packet.toByteArray());
        }
    }

    /** 2.0 slot reply; slot 1 also carries capabilities, oil and battery. */
    private byte[] slot20(int index) {
        Aroma aroma = aromas.get(0);
        Slot s = aroma.slots[index - 1];
        Frame frame = new Frame(0x83, bit(s.on, 7) | index).times(s).put(s.repeat, s.customGrade ? 0 : s.grade);
        if (index == 1) {
            frame.put(maxGrade, bit(oilSensor, 1) | bit(hasBattery, 2) | bit(custom, 3) | bit(roundBattery, 4))
                    .put16(aroma.remainder, aroma.total).put(battery);
        } else {
            frame.put(0, 0, 0, 0, 0, 0, 0);
        }
        return (custom ? frame.put16(s.customWork, s.customStop) : frame).toByteArray();
    }

    /** 2.0 timer write: byte 1 is on (bit 4) and slot index, grade 0 means custom. */
    private void store20(byte[] f) {
        int index = f.length >= 8 ? f[1] & 0x0F : 0;
        if (index < 1 || index > 5) {
            return;
        }
        Slot s = aromas.get(0).slots[index - 1];
        s.on = (f[1] & 0x10) != 0;
        readTimes(f, 2, s);
        s.show = s.hourOn != 0 || s.minuteOn != 0 || s.hourOff != 0 || s.minuteOff != 0;
        s.repeat = f[6] & 0x7F;
        s.customGrade = f[7] == 0;
        s.grade = f[7] == 0 ? s.grade : f[7];
        if (f.length >= 19) {
            s.customWork = u16(f, 15);
            s.customStop = u16(f, 17);
        }
    }

    /** 3.0 timer write, the same layout as the 0x4A frame. */
    private void store30(byte[] f) {
        if (f[1] < 1 || f[1] > aromas.size() || f[5] < 1 || f[5] > 5) {
            return;
        }
        Aroma aroma = aromas.get(f[1] - 1);
        aroma.totalFan = (f[3] & 0x02) != 0;
        aroma.totalFog = (f[3] & 0x01) != 0;
        Slot s = aroma.slots[f[5] - 1];
        s.fan = (f[6] & 0x04) != 0;
        s.on = (f[6] & 0x02) != 0;
        s.show = (f[6] & 0x01) != 0;
        readTimes(f, 7, s);
        s.repeat = f[11] & 0x7F;
        s.customGrade = f[12] == 1;
        s.grade = f[13];
        if (f.length >= 18) {
            s.customWork = u16(f, 14);
            s.customStop = u16(f, 16);
        }
    }

    /** Queues the 3.0 state frames, name first and the MAC/product frame last, and sends the first. */
    private void pushAll() {
        pushQueue.clear();
        pushQueue.add(new Frame(0x42).put(utf8(PREFIX + name)).toByteArray());
        pushQueue.add(new Frame(0x43).put(utf8(label)).toByteArray());
        pushQueue.add(new Frame(0x44).put(Arrays.copyOf(utf8(pcbVersion), 16)).put(utf8(equipmentVersion)).toByteArray());
        pushQueue.add(new Frame(0x45).put(utf8(typeName)).toByteArray());
        pushQueue.add(new Frame(0x46, maxGrade).put16(onMin, onMax, offMin, offMax).toByteArray());
        Frame table = new Frame(0x47);
        for (int[] grade : grades) {
            table.put16(grade[0], grade[1]);
        }
        pushQueue.add(table.toByteArray());
        Frame names = new Frame(0x48);
        Frame oil = new Frame(0x4B, battery);
        Frame calc = new Frame(0x50);
        List<byte[]> timers = new ArrayList<>();
        for (int a = 0; a < aromas.size(); a++) {
            Aroma aroma = aromas.get(a);
            names.put(Arrays.copyOf(utf8(aroma.name), 16));
            for (int i = 0; i < aroma.slots.length; i++) {
                Slot s = aroma.slots[i];
                Frame timer = new Frame(0x4A, a + 1, 2, bit(aroma.totalFan, 1) | bit(aroma.totalFog, 0), aroma.workTime,
                        i + 1, bit(s.fan, 2) | bit(s.on, 1) | bit(s.show, 0)).times(s).put(s.repeat, s.customGrade ? 1 : 0, s.grade);
                timers.add((custom ? timer.put16(s.customWork, s.customStop) : timer).toByteArray());
            }
            // The app's 0x4B parser reads the records right after the battery byte.
            oil.put16(aroma.total, aroma.remainder);
            calc.put(aroma.save ? 1 : 0).put16(Math.round(aroma.fogAmount * 100), aroma.day, aroma.oldOil);
        }
        pushQueue.add(names.toByteArray());
        pushQueue.addAll(timers);
        pushQueue.add(oil.toByteArray());
        pushQueue.add(hostState());
        pushQueue.add(calc.toByteArray());
        pushQueue.add(lampFrame());
        pushQueue.add(new Frame(0x52).put(utf8(device.getAddress() + "," + productKey + "," + productName)).toByteArray());
        pushNext();
    }

    /** Sends queued frames up to and including the next one that the app acknowledges. */
    private void pushNext() {
        awaitedAck = -1;
        while (!pushQueue.isEmpty()) {
            byte[] f = pushQueue.poll();
            send(f);
            if (f[0] != 0x52) {
                awaitedAck = (f[0] & 0xFF) | 0x80;
                return;
            }
        }
    }

    private byte[] oil20() {
        return new Frame(0x8D).put16(aromas.get(0).remainder).put(battery).toByteArray();
    }

    private byte[] hostState() {
        return new byte[]{0x4D, (byte) (bit(power, 0) | bit(fan, 1) | bit(demo, 2) | bit(lampMode, 4))};
    }

    private byte[] lampFrame() {
        return new byte[]{0x51, (byte) lampUi, 0, (byte) lamp};
    }

    private static void readTimes(byte[] f, int at, Slot s) {
        s.hourOn = f[at];
        s.minuteOn = f[at + 1];
        s.hourOff = f[at + 2];
        s.minuteOff = f[at + 3];
    }

    private static int bit(boolean set, int position) {
        return set ? 1 << position : 0;
    }

    private static int u16(byte[] f, int at) {
        return (f[at] & 0xFF) << 8 | (f[at + 1] & 0xFF);
    }

    private static byte[] utf8(String s) {
        return s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
    }

    private static String text(byte[] f, int from) {
        return from >= f.length ? "" : new String(f, from, f.length - from, StandardCharsets.UTF_8);
    }

    /** Frame builder: bytes, big-endian 16-bit values and raw byte runs. */
    private static final class Frame extends ByteArrayOutputStream {
        Frame(int... bytes) {
            put(bytes);
        }

        Frame put(int... bytes) {
            for (int b : bytes) {
                write(b);
            }
            return this;
        }

        Frame put16(int... values) {
            for (int v : values) {
                put(v >> 8, v);
            }
            return this;
        }

        Frame put(byte[] bytes) {
            write(bytes, 0, bytes.length);
            return this;
        }

        /** Slot times, all zero for a slot not shown. */
        Frame times(Slot s) {
            return s.show ? put(s.hourOn, s.minuteOn, s.hourOff, s.minuteOff) : put(0, 0, 0, 0);
        }
    }
}
