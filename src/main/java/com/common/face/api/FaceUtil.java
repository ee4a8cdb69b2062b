/*
 * Static native calls only; the class initializer loads libposutil on first use, and a missing
 * library surfaces as UnsatisfiedLinkError.
 */
package com.common.face.api;

// The TPS970's hardware calls, served by libposutil
public class FaceUtil {

    static {
        System.loadLibrary("posutil");
    }

    public static native int WiegandSetBitLength(int bitLength);

    public static native int WiegandSend(long cardNum);

    public static native int RelaysSet(int relayNum, int status);

    public static native int RS485SetMode(int mode);

    public static native int GPIOSet(String name, int value);

    public static native int ExtInputGetState(String name);
}
