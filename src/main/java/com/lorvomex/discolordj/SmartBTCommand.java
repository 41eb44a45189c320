package com.lorvomex.discolordj;

/**
 * Splits a 16-bit command code into the two bytes sent to the device, e.g. 0xb0a gives 0x0b and
 * 0x0a.
 */
public class SmartBTCommand {

    /**
     * Bits 8 to 15 of the code.
     */
    public static int COMMAND_HI(int code) {
        return (code >> 8) & 0xff;
    }

    /**
     * Bits 0 to 7 of the code.
     */
    public static int COMMAND_LO(int code) {
        return code & 0xff;
    }
}
