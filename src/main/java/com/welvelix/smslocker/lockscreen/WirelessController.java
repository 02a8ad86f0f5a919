/*
 * Holds one handle per process to Wi-Fi and Bluetooth, records the last on/off state requested
 * through it, and keeps two FIFO queues of WirelessAction values with a lock flag for each queue.
 * setWifiEnabled and setBluetoothEnabled store the requested state and pass it to the system. The
 * class itself only appends to the queues; reading them and the flags happens through the public
 * fields.
 */
package com.welvelix.smslocker.lockscreen;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiManager;

import com.welvelix.common.DebugLog;

import java.util.LinkedList;
import java.util.Queue;

public class WirelessController {
    public static final DebugLog logger = new DebugLog(WirelessController.class.getSimpleName());

    private static WirelessController instance;

    public WifiManager wifiManager;

    public BluetoothAdapter bluetoothAdapter;

    public Queue<WirelessAction> primaryActions;
    public boolean primaryLocked;

    public Queue<WirelessAction> secondaryActions;
    public boolean secondaryLocked;

    public boolean wifiEnabled;

    public boolean bluetoothEnabled;

    private WirelessController(Context context) {
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        primaryActions = new LinkedList<WirelessAction>();
        primaryLocked = false;
        secondaryActions = new LinkedList<WirelessAction>();
        secondaryLocked = false;
    }

    /**
     * Synchronized so only one instance is ever created; the first caller's context supplies the
     * system services.
     */
    public static synchronized WirelessController getInstance(Context context) {
        if (instance == null) {
            instance = new WirelessController(context);
        }
        return instance;
    }

    public final void setWifiEnabled(boolean enabled) {
        logger.error("==> setWifiEnabled, enabled = " + enabled);
        // Recorded before the system call, so it holds the requested state whatever that call
        // returns.
        wifiEnabled = enabled;
        wifiManager.setWifiEnabled(enabled);
    }

    public final void setBluetoothEnabled(boolean enabled) {
        logger.error("==> setBluetoothEnabled, enabled = " + enabled);
        // Recorded even when the device has no adapter.
        bluetoothEnabled = enabled;
        // null on a device without Bluetooth
        if (bluetoothAdapter == null) {
            return;
        }
        if (bluetoothEnabled) {
            bluetoothAdapter.enable();
        } else {
            bluetoothAdapter.disable();
        }
    }

    public final void addPrimaryAction(WirelessAction action) {
        primaryActions.add(action);
    }

    public final void addSecondaryAction(WirelessAction action) {
        secondaryActions.add(action);
    }

    public enum WirelessAction {
        RESET, TURN_OFF, TURN_ON
    }
}
