// A small stand-in for the chip vendor's Bluetooth SDK (a device link): the answer to one request.
package com.jieli.bluetooth.rcsp;

/**
 * Receives the device's answer to one request. Callers override what they need and call super.
 */
public class JL_BluetoothRcspRespond {

    /**
     * @param status 0 when the device took the request, 1 when it failed
     * @param error  the link's error code for a failure, else 0
     */
    public void onRespond(int status, int error) {
    }

    /**
     * The bytes the device took, after a successful command.
     */
    public void onRespond(byte[] data) {
    }
}
