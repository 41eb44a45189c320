/*
 * connect cancels any old threads and starts a ConnectThread, which opens the socket and hands it
 * to connected; connected then starts a ConnectedThread that reads until the link fails. Each
 * thread reports its result through synchronized callbacks on this service. Those callbacks
 * compare the caller with the current thread fields, so results from a replaced or cancelled
 * thread change nothing. state and both thread fields are only touched under the service lock.
 */
package com.lorvomex.bluetooth.spp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Classic Bluetooth serial (SPP over RFCOMM) link, used on phones below API 18. One thread makes
 * the connection and another reads from it. Each state change goes to the handler as message 1
 * with the state in arg1, and each read as message 4 with the bytes in obj.
 */
public class SPPConnectorService {
    private static final String TAG = "SPPConnectorService";

    /**
     * The standard Serial Port Profile UUID, used to find the RFCOMM channel on the remote device.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 4;

    private final BluetoothAdapter adapter;
    private final Handler handler;
    private ConnectThread connectThread;
    private ConnectedThread connectedThread;
    /**
     * Read and written only under the service lock.
     */
    private int state = STATE_NONE;

    public SPPConnectorService(Context context, Handler handler) {
        adapter = BluetoothAdapter.getDefaultAdapter();
        this.handler = handler;
    }

    private synchronized void setState(int state) {
        this.state = state;
        // arg1 carries the new state. The message is sent on every call, even when the state is
        // unchanged.
        handler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    public synchronized int getState() {
        return state;
    }

    /**
     * Drops any current link and starts connecting to device.
     */
    public synchronized void connect(BluetoothDevice device) {
        // Cancelling first keeps at most one connect thread and one connected thread alive.
        cancelThreads();
        connectThread = new ConnectThread(device);
        connectThread.start();
        // The new thread's connected or failed call also needs the service lock, so it waits until
        // this method returns and can never be overtaken by STATE_CONNECTING.
        setState(STATE_CONNECTING);
    }

    private synchronized void connected(ConnectThread from, BluetoothSocket socket) {
        // A connect that was cancelled meanwhile does not take over.
        if (from != connectThread) {
            // Closes the socket that the stale thread opened.
            from.cancel();
            return;
        }
        // Cleared so a later cancelThreads does not close the socket that now belongs to the
        // connected thread.
        connectThread = null;
        connectedThread = new ConnectedThread(socket);
        connectedThread.start();
        setState(STATE_CONNECTED);
    }

    /**
     * Called by a thread whose connect failed or whose link broke; ignored once that thread is no
     * longer the current one.
     */
    private synchronized void failed(Thread from) {
        // The match is by identity: a late failure from a thread that connect or stop already
        // replaced leaves the newer state alone.
        if (from == connectThread || from == connectedThread) {
            connectThread = null;
            connectedThread = null;
            setState(STATE_NONE);
        }
    }

    public synchronized void stop() {
        cancelThreads();
        // STATE_NONE is reported even when nothing was running.
        setState(STATE_NONE);
    }

    /**
     * Writes out only while connected.
     */
    public void write(byte[] out) {
        ConnectedThread r;
        synchronized (this) {
            if (state != STATE_CONNECTED) {
                return;
            }
            r = connectedThread;
        }
        // The write runs outside the service lock, so a slow write does not block state changes.
        // If r is cancelled in between, its write fails on the closed socket and only logs.
        r.write(out);
    }

    private void cancelThreads() {
        // Callers hold the service lock; both connect and stop are synchronized.
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
    }

    private class ConnectThread extends Thread {
        private final BluetoothDevice device;
        /**
         * Assigned under this thread's lock so that cancel, which also takes it, sees the socket.
         */
        private BluetoothSocket socket;

        ConnectThread(BluetoothDevice device) {
            this.device = device;
        }

        @Override
        public void run() {
            // Discovery slows a connection down, so it is stopped first.
            adapter.cancelDiscovery();
            try {
                synchronized (this) {
                    socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                }
                // This blocks outside the lock, so cancel from another thread can close the socket
                // and make it throw.
                socket.connect();
            } catch (IOException e) {
                Log.e(TAG, "connect failed", e);
                // Closes the half-opened socket before reporting the failure.
                cancel();
                failed(this);
                return;
            }
            // connected decides whether this thread is still current.
            connected(this, socket);
        }

        synchronized void cancel() {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "close failed", e);
            }
        }
    }

    private class ConnectedThread extends Thread {
        private final BluetoothSocket socket;
        private InputStream in;
        private OutputStream out;

        ConnectedThread(BluetoothSocket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            // The buffer is reused for each read. Each message gets a copy of only the n bytes
            // read, so 5 bytes give a 5-byte array that later reads cannot overwrite.
            byte[] buffer = new byte[1024];
            try {
                synchronized (this) {
                    in = socket.getInputStream();
                    out = socket.getOutputStream();
                }
                while (true) {
                    // Blocks until data arrives. cancel closing the socket makes the read throw,
                    // which ends the loop.
                    int n = in.read(buffer);
                    if (n < 0) {
                        // End of stream is handled the same as a lost link.
                        throw new IOException("end of stream");
                    }
                    handler.obtainMessage(MESSAGE_READ, n, -1, Arrays.copyOf(buffer, n)).sendToTarget();
                }
            } catch (IOException e) {
                Log.e(TAG, "link lost", e);
                cancel();
                failed(this);
            }
        }

        synchronized void write(byte[] bytes) {
            try {
                // write can arrive before run has set out, because connected reports
                // STATE_CONNECTED right after start. In that case the stream is fetched here.
                if (out == null) {
                    out = socket.getOutputStream();
                }
                out.write(bytes);
            } catch (IOException e) {
                Log.e(TAG, "write failed", e);
            }
        }

        void cancel() {
            try {
                // Closing the socket unblocks the read in run.
                socket.close();
            } catch (IOException e) {
                Log.e(TAG, "close failed", e);
            }
        }
    }
}
