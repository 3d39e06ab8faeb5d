/*
 * Drives one GATT link at a time for the band SDK. connect() opens the link and arms the timeout,
 * and the Binder-thread callbacks are reposted to the main thread. onServices then queues the two
 * notification enables and a final step that cancels the timeout and reports 20. Every write, read
 * and descriptor write goes through enqueue and next, which keep busy true while one operation
 * awaits its completion callback and which take urgent operations before queued ones. close() is
 * the single reset: it drops the gatt, both queues, busy, connected and the timeout.
 */
package com.rennotec.hardsport.ProductList;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.rennotec.hardsport.ProductList.winer.DataProcessing;
import com.rennotec.hardsport.utils.LogUtil;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.UUID;

/**
 * GATT client of the band. It connects, discovers the services, switches on the notifications of
 * the command and ODM2 notify characteristics and then reports 20 to its SDK; 19 when the link
 * drops, 21 when the band is not ready within {@link #CONNECT_TIMEOUT_MS}. Every notification and
 * every read value goes to {@link DataProcessing}.
 *
 * <p>GATT allows one operation at a time, so writes, reads and descriptor writes wait in a queue
 * and each starts when the previous one completes. Callbacks arrive on a Binder thread and are
 * handled on the main thread, as are the queue and the calls from the SDK.
 */
@SuppressLint("MissingPermission")
@SuppressWarnings("deprecation")
public class BluetoothLeService {

    private static final String TAG = "BluetoothLeService";
    /** Time from connect until the band must be ready (connected, services found, notifications on). */
    public static final long CONNECT_TIMEOUT_MS = 15000;
    /**
     * Standard Client Characteristic Configuration descriptor; writing ENABLE_NOTIFICATION_VALUE
     * to it asks the band to send notifications.
     */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** One GATT operation; returns true when a callback will report its completion. */
    private interface Op {
        /**
         * Returning false means nothing is pending, so next() moves straight on. Both a failed
         * start and the final ready step do this.
         */
        boolean run(BluetoothGatt gatt);
    }

    private final Context context;
    private final BleBaseSdk sdk;
    /**
     * Main-thread handler. The fields below are touched only from the main thread, which is why
     * they need no locks.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Operations in order of arrival. */
    private final Deque<Op> queue = new ArrayDeque<>();
    /** Unqueued writes: they go before the waiting operations. */
    private final Deque<Op> urgent = new ArrayDeque<>();
    /**
     * Null while there is no link, and enqueue then drops operations. Callbacks are matched
     * against this object, so those from an older gatt are ignored.
     */
    private BluetoothGatt gatt;
    /**
     * Set once the link reports connected. disconnect() uses it to choose between
     * gatt.disconnect(), whose callback reports 19, and an immediate close.
     */
    private boolean connected;
    /**
     * True while an operation awaits its completion callback; completed() clears it.
     */
    private boolean busy;
    /**
     * Set only when setFamily gets "ODM" or "WINNER"; any other family leaves the earlier values
     * in place.
     */
    private UUID commandService;
    private UUID commandWrite;
    private UUID commandNotify;

    /**
     * connect() arms this, and the ready step, close() and a later connect() all remove it. The
     * ready step is the only one of these that does not drop the link first.
     */
    private final Runnable timeout = () -> {
        LogUtil.d(TAG, "connection timed out");
        close();
        onState(false, 21);
    };

    public BluetoothLeService(Context context, BleBaseSdk sdk) {
        this.context = context;
        this.sdk = sdk;
    }

    /** Picks the UUIDs of a band family; "ODM" and "WINNER" are this band. */
    public void setFamily(String family) {
        if ("ODM".equals(family) || "WINNER".equals(family)) {
            commandService = ModelConfig.getInstance().commandService;
            commandWrite = ModelConfig.getInstance().commandWrite;
            commandNotify = ModelConfig.getInstance().commandNotify;
        }
    }

    /**
     * Connects to the band at {@code address}, dropping any earlier link first.
     *
     * @return false when there is no Bluetooth or the address is not valid
     */
    public boolean connect(String address) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        // checkBluetoothAddress accepts only six upper-case hex pairs separated by colons, so a
        // lower-case address fails here.
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return false;
        }
        // Closing first drops the old gatt and its queues, so late callbacks from it no longer
        // match gatt and are ignored.
        close();
        LogUtil.d(TAG, "connect " + address);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        // autoConnect false makes a direct attempt. From API 23 the LE transport is requested
        // explicitly.
        gatt = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? device.connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE)
                : device.connectGatt(context, false, callback);
        // Armed after close(), which removes any timeout still pending.
        handler.postDelayed(timeout, CONNECT_TIMEOUT_MS);
        return gatt != null;
    }

    /** Drops the link; a connected band answers with a disconnect, which reports 19. */
    public void disconnect() {
        if (gatt == null) {
            return;
        }
        // While still connecting, the attempt is closed at once. close() does not call onState, so
        // no 19 is reported in that case.
        if (connected) {
            gatt.disconnect();
        } else {
            close();
        }
    }

    /** Writes a frame to the command characteristic, after the operations already waiting. */
    public void writeCommand(byte[] data) {
        // onMain lets the SDK call from any thread. Off the main thread the write is posted, so it
        // queues behind work that was already posted.
        onMain(() -> enqueue(queue, g -> write(g, commandService, commandWrite, data)));
    }

    /**
     * Writes to a characteristic. Queued: after the operations already waiting; otherwise at once,
     * ahead of them.
     */
    public void writeCharacteristic(byte[] data, UUID service, UUID characteristic, boolean queued) {
        // An urgent write still waits for an operation already in flight; it only jumps ahead of
        // operations not yet started.
        onMain(() -> enqueue(queued ? queue : urgent, g -> write(g, service, characteristic, data)));
    }

    /** Reads a characteristic; the value goes to DataProcessing. */
    public void readCharacteristic(UUID service, UUID characteristic) {
        // Starts only if the characteristic exists. The value arrives later through
        // onCharacteristicRead and goes to deliver().
        onMain(() -> enqueue(queue, g -> {
            BluetoothGattCharacteristic c = characteristic(g, service, characteristic);
            return c != null && g.readCharacteristic(c);
        }));
    }

    /** High speed on: high connection priority; off: balanced. */
    public void setHighSpeed(boolean highSpeed) {
        // Not queued: the priority request runs outside the operation queue and does nothing when
        // there is no link.
        onMain(() -> {
            if (gatt != null) {
                gatt.requestConnectionPriority(highSpeed ? BluetoothGatt.CONNECTION_PRIORITY_HIGH
                        : BluetoothGatt.CONNECTION_PRIORITY_BALANCED);
            }
        });
    }

    /**
     * Each callback only reposts to the main handler, so its order relative to enqueue and close
     * holds without locks.
     */
    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            handler.post(() -> onConnectionState(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler.post(() -> onServices(g, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            // A descriptor write ends its operation whatever its status; the queue moves on either
            // way.
            handler.post(() -> completed(g));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            handler.post(() -> completed(g));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            // Only successful reads are delivered, but completion always frees the queue.
            handler.post(() -> {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    deliver(g, c.getUuid(), value);
                }
                completed(g);
            });
        }

        // Before API 33 the platform calls these value-less forms. The value is copied on the
        // Binder thread, before the posted task runs.
        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            onCharacteristicRead(g, c, copy(c.getValue()), status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            handler.post(() -> deliver(g, c.getUuid(), value));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            onCharacteristicChanged(g, c, copy(c.getValue()));
        }
    };

    private void onConnectionState(BluetoothGatt g, int status, int newState) {
        // Callbacks from a gatt that connect() or close() has replaced are ignored.
        if (g != gatt) {
            return;
        }
        LogUtil.d(TAG, "connection state " + newState + " status " + status);
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            // connected is set before discovery, so from now on disconnect() goes through
            // gatt.disconnect().
            connected = true;
            g.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // close() runs before the report, so the SDK is told of 19 when there is already no
            // gatt and nothing is queued.
            close();
            onState(false, 19);
        }
    }

    /** Notifications on, one descriptor write after the other, then the band is ready: 20. */
    private void onServices(BluetoothGatt g, int status) {
        // A failed discovery returns without cancelling the timeout, so the attempt ends in 21.
        if (g != gatt || status != BluetoothGatt.GATT_SUCCESS) {
            return;
        }
        // All three steps share one queue, so the second enable waits for the first
        // descriptor-write callback, and 20 follows both. A missing descriptor makes
        // enableNotification return false, and the queue simply moves on.
        enqueue(queue, gg -> enableNotification(gg, commandService, commandNotify));
        enqueue(queue, gg -> enableNotification(gg, ModelConfig.getInstance().odm2Service, ModelConfig.getInstance().odm2Notify));
        enqueue(queue, gg -> {
            handler.removeCallbacks(timeout);
            onState(true, 20);
            // False because this step starts no GATT operation, so next() continues at once.
            return false;
        });
    }

    private void onState(boolean isConnected, int result) {
        sdk.OnConnetionStateResult(isConnected, result);
    }

    private void deliver(BluetoothGatt g, UUID uuid, byte[] value) {
        // value is null only when copy() received a characteristic that had no value.
        if (g == gatt && value != null) {
            DataProcessing.getInstance().processingData(value, uuid);
        }
    }

    private void completed(BluetoothGatt g) {
        if (g == gatt) {
            // Any completion callback frees the link and starts the next waiting operation.
            busy = false;
            next();
        }
    }

    private void enqueue(Deque<Op> target, Op op) {
        // With no link, operations are discarded rather than kept for the next connection.
        if (gatt == null) {
            return;
        }
        target.add(op);
        next();
    }

    /** Runs waiting operations until one has to wait for its callback. */
    private void next() {
        while (!busy && gatt != null) {
            // Urgent operations always go first; the plain queue is used only when urgent is
            // empty.
            Op op = urgent.isEmpty() ? queue.poll() : urgent.poll();
            if (op == null) {
                return;
            }
            // busy is set before run, so an enqueue made during run (for example by the SDK
            // reacting to 20) only queues, and this loop picks it up afterwards.
            busy = true;
            // A false result, meaning nothing started, keeps the loop going with the next
            // operation.
            busy = op.run(gatt);
        }
    }

    private boolean write(BluetoothGatt g, UUID service, UUID characteristic, byte[] data) {
        BluetoothGattCharacteristic c = characteristic(g, service, characteristic);
        boolean started;
        if (c == null) {
            started = false;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 the value is passed with the call and a status code comes back.
            // c.getWriteType() keeps the write type the characteristic already has.
            started = g.writeCharacteristic(c, data, c.getWriteType()) == BluetoothStatusCodes.SUCCESS;
        } else {
            c.setValue(data);
            started = g.writeCharacteristic(c);
        }
        if (!started) {
            LogUtil.d(TAG, "write to " + characteristic + " failed");
        }
        return started;
    }

    private boolean enableNotification(BluetoothGatt g, UUID service, UUID characteristic) {
        BluetoothGattCharacteristic c = characteristic(g, service, characteristic);
        BluetoothGattDescriptor descriptor = c == null ? null : c.getDescriptor(CCCD);
        if (descriptor == null) {
            return false;
        }
        // This only turns on local delivery; the descriptor write below is what tells the band.
        g.setCharacteristicNotification(c, true);
        byte[] value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return g.writeDescriptor(descriptor, value) == BluetoothStatusCodes.SUCCESS;
        }
        descriptor.setValue(value);
        return g.writeDescriptor(descriptor);
    }

    private static BluetoothGattCharacteristic characteristic(BluetoothGatt g, UUID service, UUID characteristic) {
        BluetoothGattService s = g.getService(service);
        return s == null ? null : s.getCharacteristic(characteristic);
    }

    /** Forgets the link and everything waiting on it. */
    private void close() {
        // The timeout is removed first, so it cannot fire and report 21 for a link that is being
        // dropped.
        handler.removeCallbacks(timeout);
        queue.clear();
        urgent.clear();
        busy = false;
        connected = false;
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
    }

    private void onMain(Runnable r) {
        // Runs inline on the main thread and is posted otherwise, so all state changes happen on
        // one thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            handler.post(r);
        }
    }

    private static byte[] copy(byte[] value) {
        // Null stays null; otherwise the bytes are cloned, so a later change to the
        // characteristic's buffer cannot alter them.
        return value == null ? null : value.clone();
    }
}
