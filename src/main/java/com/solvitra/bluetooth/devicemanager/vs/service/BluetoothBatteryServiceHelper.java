/*
 * Opens an RFCOMM socket to a bonded device on a background thread, then runs a reader thread that
 * reads lines and answers them as a hands-free audio gateway would, replying with AT responses.
 * This continues until the device sends an AT+CSRBATT or AT+IPHONEACCEV battery report, which is
 * converted to a percentage and passed to the callback. The socket, the streams, the reader thread
 * and the stopped flag are shared by manageSocket, executeCommand, the reader thread and
 * closeStream. closeStream is the single teardown path and reports either onFailure with a code or
 * onStreamClosed. manageSocket must run first, because writes are skipped while stopped is true or
 * before the output stream exists.
 */
package com.solvitra.bluetooth.devicemanager.vs.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.UUID;

public class BluetoothBatteryServiceHelper {
    /**
     * Created by the reader thread over the current inputStream each time it starts.
     */
    BufferedReader bufferedReader;

    public OutputStream outputStream;
    public BluetoothSocket bluetoothSocket = null;
    /**
     * Created once per helper and handed to each new reader Thread that manageSocket starts.
     */
    final Runnable runnable = new ReaderRunnable(this);
    public InputStream inputStream;
    public String deviceName;
    /**
     * Static, so it is shared by every helper instance. It is set when the last line read
     * contained AT+VGM= and cleared by any later non-null line; VgmTimeoutRunnable checks it 3500
     * ms later.
     */
    static boolean vgmRequested;
    public final BluetoothConnectCallback btConnectCallback;
     Thread thread = null;
    private BluetoothDeviceDetails btDeviceDetails;
    public BluetoothAdapter bluetoothAdapter;
    static final boolean enabled = true;
    /**
     * Starts true, so executeCommand writes nothing until manageSocket clears it; closeStream sets
     * it back to true.
     */
    public boolean stopped = true;

    /**
     * The context is not kept; the adapter is looked up later on the connect thread.
     */
    BluetoothBatteryServiceHelper(Context context, BluetoothConnectCallback btConnectCallback) {
        this.bluetoothAdapter = null;
        this.btConnectCallback = btConnectCallback;
        this.outputStream = null;
    }

    public void closeStream() {
        closeStream(0);
    }

    /**
     * A code of 0 means a normal close and ends with onStreamClosed; any other code goes to
     * onFailure. Codes used in this file: 6 for no adapter, 7 for an adapter that is off or not
     * fully on, 8 for an unbonded device, 9 for socket creation or connect failures. Each call
     * fires exactly one of the two callbacks, even when nothing was open.
     */
    public synchronized void closeStream(int exceptionPosition) {
        // This is set before anything else so the reader loop and executeCommand stop even if a
        // later close throws.
        this.stopped = true;
        // Flushing before closing lets responses already written reach the device.
        if (this.outputStream != null) {
            try {
                this.outputStream.flush();
            } catch (Throwable ignored) {
            }
            try {
                this.outputStream.close();
            } catch (Throwable ignored) {
            }
            // Nulling the stream makes later calls skip this block and makes executeCommand return
            // without writing.
            this.outputStream = null;
        }

        if (this.inputStream != null) {
            try {
                this.inputStream.close();
            } catch (Throwable ignored) {
            }
            try {
                this.inputStream.close();
            } catch (Throwable ignored) {
            }
            this.inputStream = null;
        }
        if (this.thread != null) {
            try {
                // The reader loop checks Thread.interrupted() together with stopped to decide when
                // to exit.
                this.thread.interrupt();
                this.thread = null;
            } catch (Throwable ignored) {
            }
        }
        if (bluetoothSocket != null) {
            try {
                if (this.inputStream != null) {
                    this.inputStream.close();
                }
                bluetoothSocket.close();
            } catch (Throwable ignored) {
            }
        }
        // Because manageSocket begins with closeStream(0), onStreamClosed also fires at the start
        // of every connection attempt.
        if (exceptionPosition != 0) {
            btConnectCallback.onFailure(btDeviceDetails, exceptionPosition);
        } else {
            try {
                if (this.inputStream != null) {
                    this.inputStream.close();
                }
                bluetoothSocket.close();
                this.bluetoothSocket = null;
            } catch (Throwable ignored) {
            }
            btConnectCallback.onStreamClosed(btDeviceDetails);
        }
    }

    /**
     * Responses are always framed with CRLF on both sides, e.g. "OK" becomes "\r\nOK\r\n".
     */
    public void sendCommand(String msg) {
        executeCommand(msg, true);
    }

    /**
     * When commandResponse is false, only a trailing CRLF is added, e.g. "AT+X" becomes
     * "AT+X\r\n".
     */
    public void executeCommand(String command, boolean commandResponse) {
        try {
            // Nothing is sent after closeStream or before manageSocket clears the flag.
            if (this.stopped) {
                return;
            }
            if (bluetoothSocket.isConnected()) {
                if (this.outputStream != null) {
                    StringBuilder stringBuilder;
                    if (commandResponse) {
                        stringBuilder = new StringBuilder();
                        stringBuilder.append("\r\n");
                        stringBuilder.append(command);
                        stringBuilder.append("\r\n");
                    } else {
                        stringBuilder = new StringBuilder();
                        stringBuilder.append(command);
                        stringBuilder.append('\r');
                        stringBuilder.append('\n');
                    }
                    // The text is encoded as US-ASCII bytes and flushed at once, so each response
                    // leaves as a single write.
                    this.outputStream.write(stringBuilder.toString().getBytes("US-ASCII"));
                    this.outputStream.flush();
                    // Consecutive writes, such as "+CIND:..." followed by "OK", are spaced at
                    // least 10 ms apart.
                    SystemClock.sleep(10);
                }
            }
        } catch (Throwable ignored) {
            // Any throwable from the write path ends the session as a normal close with code 0.
            this.stopped = true;
            closeStream();
        }
    }

    // ConnectBT
    public synchronized void manageSocket(BluetoothDeviceDetails connectedDeviceDetails, UUID uuid) {
        // Tears down any previous session first, stores the details used in every later callback,
        // then does the connection work on a new thread so the caller returns at once. The
        // synchronized lock covers only this setup, not the thread's work.
        closeStream(0);
        this.btDeviceDetails = connectedDeviceDetails;
        try {
            new Thread(() -> {
                this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (this.bluetoothAdapter == null) {
                    closeStream(6);
                    return;
                }
                try {
                    // A socket left from an earlier attempt is closed before a new one is created.
                    if (this.bluetoothSocket != null) {
                        this.bluetoothSocket.close();
                        this.bluetoothSocket = null;
                    }
                } catch (Throwable ignored) {
                }
                // Set when a step fails; the failure is reported before the stream is closed
                Throwable failure = null;
                try {
                    try {
                        this.bluetoothAdapter.cancelDiscovery();
                        try {
                            // A secure RFCOMM socket for the given service UUID is tried first; if
                            // that throws, an insecure one is tried instead.
                            this.bluetoothSocket = connectedDeviceDetails.getDevice().createRfcommSocketToServiceRecord(uuid);
                        } catch (Exception ignored) {
                            this.bluetoothSocket = connectedDeviceDetails.getDevice().createInsecureRfcommSocketToServiceRecord(uuid);
                        }
                    } catch (Exception ignored) {
                        this.closeStream(0);
                    }
                    // Cleared here so sendCommand can write once the streams exist; the failure
                    // branches below set it back through closeStream.
                    this.stopped = false;
                    if (!this.bluetoothAdapter.isEnabled()) {
                        this.closeStream(7);
                        return;
                    }
                    int bluetoothStatus = this.bluetoothAdapter.getState();
                    // STATE_TURNING_ON is rejected with the same code 7 as any other state besides
                    // STATE_ON.
                    if (bluetoothStatus == BluetoothAdapter.STATE_TURNING_ON) {
                        this.closeStream(7);
                        return;
                    }
                    if (bluetoothStatus != BluetoothAdapter.STATE_ON) {
                        this.closeStream(7);
                        return;
                    }
                    this.deviceName = connectedDeviceDetails.getName();
                    int bondState = connectedDeviceDetails.getDevice().getBondState();
                    // Only devices that are already bonded are connected; anything else ends with
                    // code 8.
                    if (bondState != BluetoothDevice.BOND_BONDED) {
                        this.closeStream(8);
                        return;
                    }

                    try {
                        this.bluetoothAdapter.cancelDiscovery();

                        // This check catches the case where both socket factories failed above.
                        if (bluetoothSocket == null) {
                            this.closeStream(9);
                            return;
                        }
                    } catch (Throwable e) {
                        failure = e;
                    }
                } catch (Throwable ignored) {
                    this.closeStream(9);
                    return;
                }
                if (failure == null) {
                    try {
                        // connect() blocks until the link is up or throws. Progress reaches 20
                        // only after it succeeds.
                        bluetoothSocket.connect();
                        btConnectCallback.sendProgress(btDeviceDetails, 20);
                    } catch (IOException ne) {
                        failure = ne;
                    } catch (Throwable ignored) {
                        try {
                            this.bluetoothSocket.close();
                            closeStream(9);
                            return;
                        } catch (Throwable closeFailure) {
                            failure = closeFailure;
                        }
                    }
                }
                if (failure == null) {
                    try {
                        // The streams are taken only after a successful connect, and the reader
                        // thread is started last. Progress 25 is sent only when an earlier reader
                        // thread was still referenced.
                        this.inputStream = this.bluetoothSocket.getInputStream();
                        this.outputStream = this.bluetoothSocket.getOutputStream();
                        if (this.thread != null) {
                            try {
                                this.thread.interrupt();
                                btConnectCallback.sendProgress(btDeviceDetails, 25);
                            } catch (Throwable ignored) {

                            }
                        }
                        this.thread = new Thread(this.runnable);
                        this.thread.start();
                        return;
                    } catch (Throwable e) {
                        failure = e;
                    }
                }
                try {
                    // Shared failure path: progress drops to 0, the failure is logged, and
                    // closeStream reports code 9.
                    btConnectCallback.sendProgress(btDeviceDetails, 0);
                    Log.e("THINBTCLIENT", "BT: Socket creation failed.", failure);
                    this.closeStream(9);
                    return;
                } catch (Throwable ignored) {
                }
                this.closeStream(9);
            }).start();
        } catch (Throwable ignored) {
            this.closeStream(9);
        }
    }


    /**
     * Lines are matched by substring in the order below, and the first match wins. For example, a
     * line containing both BRSF and ERROR is handled as BRSF. Progress goes to 50 after BRSF, 60
     * and 70 around BTRH? or CLIP, and 90 when a battery report arrives.
     */
    public void manageCommands(String msg) {
        Log.d("ststsr", msg);
        // Empty lines get no reply.
        if (msg.equals("")) {
            return;
        }
        Log.d("THINBTCLIENT", "< " + msg);
        if (msg.contains("BRSF")) {
            sendCommand("+BRSF:0");
            sendCommand("OK");
            btConnectCallback.sendProgress(btDeviceDetails, 50);
        } else if (msg.contains("ERROR")) {
            // The ERROR branch also handles the synthetic "ERROR" the reader injects after a read
            // failure. Its writes are skipped if the stream is already stopped, and it ends with
            // progress -1.
            sendCommand("AT+RESET");
            sendCommand("OK");
            closeStream(0);
            btConnectCallback.sendProgress(btDeviceDetails, -1);
        } else if (msg.contains("CIND=?")) {
            // Lists the supported indicators; battchg is declared with the range 0-5.
            sendCommand("+CIND:(\"service\",(0-1)),(\"callheld\",(0-2)),(\"call\",(0-1)),(\"callsetup\",(0-3)),(\"battchg\",(0-5)),(\"signal\",(0-5)),(\"roam\",(0-1))");
            sendCommand("OK");
        } else if (msg.contains("CIND?")) {
            // Reports every indicator value as 0.
            sendCommand("+CIND:0,0,0,0,0,0,0");
            sendCommand("OK");
        } else if (msg.contains("CMER")) {
            sendCommand("OK");
        } else if (msg.contains("CHLD=?")) {
            sendCommand("+CHLD:0");
            sendCommand("OK");
        } else if (msg.contains("AT+APLSIRI?")) {
            sendCommand("+APLSIRI:0");
            sendCommand("OK");
        } else if (msg.contains("BTRH=?")) {
            sendCommand("OK");
        } else if (msg.contains("BTRH?")) {
            btConnectCallback.sendProgress(btDeviceDetails, 60);
            sendCommand("OK");
            btConnectCallback.sendProgress(btDeviceDetails, 70);
        } else if (msg.contains("CLCC")) {
            sendCommand("OK");
        } else if (msg.contains("CLIP")) {
            btConnectCallback.sendProgress(btDeviceDetails, 60);
            sendCommand("OK");
            btConnectCallback.sendProgress(btDeviceDetails, 70);
        } else if (msg.contains("BIA")) {
            sendCommand("+BIA:0,0,0,0,0");
            sendCommand("OK");
            sendCommand("OK");
        } else if (msg.contains("XAPL")) {
            sendCommand("+XAPL=iPhone,7");
            sendCommand("OK");
        } else if (msg.contains("XEVENT")) {
            sendCommand("OK");
        } else if (msg.contains("VGS")) {
            sendCommand("OK");
        } else if (msg.contains("VGM")) {
            sendCommand("OK");
        } else if (msg.contains("NREC=")) {
            sendCommand("+NREC:0");
            sendCommand("OK");
        } else if (msg.contains("CSRSF")) {
            // AT+CSRSF=1\r\n
            String iLevel = msg.split("=")[1];
            // iLevel is the text after the first '=', echoed back; a line with no '=' throws here.
            sendCommand("+CSRSF:" + iLevel);
            sendCommand("+CSRBATT?");
            sendCommand("OK");
        } else if (msg.contains("CSRBATT")) {
            // AT+CSRBATT=9
            btConnectCallback.sendProgress(btDeviceDetails, 90);
            sendCommand("OK");
            closeStream(0);
            // The text after '=' is parsed and scaled with (n + 1) * 10, e.g. "AT+CSRBATT=9" gives
            // 100 and "=0" gives 10. The stream is already closed, so onStreamClosed arrives
            // before onBatteryLevel.
            int batteryLevel = Integer.parseInt(msg.split("=")[1]);
            batteryLevel = (batteryLevel + 1) * 10;
            btConnectCallback.onBatteryLevel(btDeviceDetails, batteryLevel);
        } else if (msg.contains("IPHONEACCEV")) {
            btConnectCallback.sendProgress(btDeviceDetails, 90);
            sendCommand("OK");
            // After sending OK, waits one second on the reader thread before closing.
            SystemClock.sleep(1000);
            closeStream(0);
            // AT+IPHONEACCEV=2,1,9,2,0
            String remainAT = msg.split("=")[1];
            // The format is a count followed by key,value pairs. "AT+IPHONEACCEV=2,1,9,2,0" gives
            // a count of 2 and the pairs (1,9) and (2,0); key 1 with value 9 scales to (9+1)*10 =
            // 100.
            String remainATs[] = remainAT.split(",");
            int iCount = Integer.parseInt(remainATs[0]);
            // Stops at the declared count or when a pair's value index would fall past the array;
            // with 5 parts, i=1 reads index 4, and i=2 would need index 6.
            for (int i = 0; i < iCount && 1 + i * 2 + 1 < remainATs.length; i++) {
                String key, value;
                key = remainATs[1 + i * 2];
                if (key.equalsIgnoreCase("1")) {
                    value = remainATs[1 + i * 2 + 1];
                    int batteryLevel = Integer.parseInt(value);
                    batteryLevel = (batteryLevel + 1) * 10;
                    btConnectCallback.onBatteryLevel(btDeviceDetails, batteryLevel);
                }
            }
        } else {
            // Any unrecognised line gets a bare OK.
            sendCommand("OK");
        }
    }

    /**
     * Reader loop started by manageSocket. It turns each line into a manageCommands call on the
     * reader thread, so every reply and callback runs on that thread.
     */
    class ReaderRunnable implements Runnable {
        final BluetoothBatteryServiceHelper serviceHelper;

        ReaderRunnable(BluetoothBatteryServiceHelper serviceHelper) {
            this.serviceHelper = serviceHelper;
        }

        @Override
        public void run() {
            // Raises the reader thread to the audio-urgent priority.
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
            try {
                BluetoothBatteryServiceHelper.this.bufferedReader = new BufferedReader(new InputStreamReader(BluetoothBatteryServiceHelper.this.inputStream));
                do {
                    String msg;
                    try {
                        // A read failure closes the stream and is then handled as the line
                        // "ERROR".
                        msg = bufferedReader.readLine();
                    } catch (Exception ignored) {
                        msg = "ERROR";
                        serviceHelper.closeStream(0);
                    }
                    if (msg != null) {
                        vgmRequested = false;
                        // Any AT+VGM= line arms a 3500 ms main-thread check that closes the
                        // session unless another non-null line clears the flag first.
                        if (msg.contains("AT+VGM=")) {
                            vgmRequested = true;
                            final Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(new VgmTimeoutRunnable(), 3500);
                        }
                        serviceHelper.manageCommands(msg);
                    } else {
                        // End of stream (null) is fed in as "OK", which falls to the default
                        // branch and gets an OK reply.
                        serviceHelper.manageCommands("OK");
                    }
                }
                // closeStream interrupts this thread and sets stopped; the interrupt alone can be
                // consumed by what the level callback runs
                while (!Thread.interrupted() && !serviceHelper.stopped);
                // Closing again after the loop exits still reports onStreamClosed.
                serviceHelper.closeStream(0);
            } catch (Throwable ignored) {
                // Any throwable, including a null input stream, stops and closes the session.
                serviceHelper.stopped = true;
                serviceHelper.closeStream();
            }
        }

        /**
         * Inner class, so closeStream here acts on the enclosing helper. Because vgmRequested is
         * static, any helper's later line clears it.
         */
        class VgmTimeoutRunnable implements Runnable {
            @Override
            public void run() {
                if (vgmRequested) {
                    closeStream(0);
                }
            }
        }
    }

}
