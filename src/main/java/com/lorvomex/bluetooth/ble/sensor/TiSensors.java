package com.lorvomex.bluetooth.ble.sensor;

/**
 * Looks sensors up by their GATT service UUID.
 */
public class TiSensors {

    private static final TiUartSensor UART_SENSOR = new TiUartSensor();

    /**
     * The sensor whose service UUID this is, or null when none is known.
     */
    public static TiSensor<?> getSensor(String serviceUuid) {
        return UART_SENSOR.getServiceUUID().equalsIgnoreCase(serviceUuid) ? UART_SENSOR : null;
    }
}
