/*
 * Drives the hardware of a family of terminal models: relays, LEDs and backlights, Wiegand output,
 * RS485, power rails, sensors, vendor storage and a barcode reader. Each public static call picks
 * one route for the model string cached at class load: the native library, FaceUtil, a reflective
 * call, or a root shell command that writes or reads sysfs nodes. Most static methods are
 * synchronized on the class, so hardware calls made through them run one at a time. Instances hold
 * two stateful features: Wiegand and physical-status input delivered to listeners through
 * registerInputBroadcast and unRegisterInputBroadcast, and IR calibration over a serial port,
 * which runs between startAdjustIR and stopAdjustIR with a reader thread parsing hex reply frames.
 */
package com.common.pos.api.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.common.face.api.FaceUtil;
import com.common.face.api.WiegandRd_Utils;
import com.common.face.api.WiegandRdlistener;
import com.telpo.tps550.api.serial.Serial;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Arrays;

public class PosUtil {

    /**
     * Read once when the class initialises, and every model branch below compares against this
     * cached string, so each call takes the same route for the life of the process.
     */
    private static String internalModel = Utils.getInternalModel();

    /**
     * SELECT_TO_WIEGAND and SELECT_TO_DOOR are the only two values selectD0 accepts; any other
     * type is silently ignored.
     */
    public static final int SELECT_TO_WIEGAND = 1;

    public static final int SELECT_TO_DOOR = 0;

    /**
     * Returns the result of the reflective door-status call, or -1 when that call fails.
     */
    public static int checkPhysicalStatus() {
        return getPhysicalStatus();
    }

    /**
     * Always returns -1; live input status reaches callers only through InputListener.input from
     * the broadcast receiver.
     */
    public static int checkInputStatus() {
        return -1;
    }

    /**
     * Acts only on TPS980P and runs through a root shell (second argument true); for example type
     * 1 becomes the command "echo 1 > /sys/class/lock/ctrl".
     */
    public static void selectD0(int type) {
        if ("TPS980P".equals(internalModel) && (type == SELECT_TO_WIEGAND || type == SELECT_TO_DOOR)) {
            ShellUtils.execCommand("echo " + type + " > /sys/class/lock/ctrl", true);
        }
    }

    static {
        // Runs at class initialisation; every native method in this class needs this library, so
        // the class cannot be used if loading fails.
        System.loadLibrary("posutil");
    }

    /**
     * The context is needed to register the receiver and to build WiegandRd_Utils; with the
     * no-argument constructor it stays null, and registerInputBroadcast then registers nothing on
     * models other than TPS970.
     */
    public PosUtil(Context context) {
        this.mContext = context;
    }

    public PosUtil() {
    }

    @Deprecated
    public void registerBroadcastWiegandInput() {
        // Kept for older callers; it does exactly what registerInputBroadcast does.
        registerInputBroadcast();
    }

    public void registerInputBroadcast() {
        Log.d("tagg", "registerInputBroadcast > 1");
        // TPS970 reads Wiegand input through WiegandRd_Utils instead of broadcasts; the same
        // object is reused by getWiegandInput and setListener and opened again on each call.
        if ("TPS970".equals(internalModel)) {
            if (wiegandRd == null) {
                wiegandRd = new WiegandRd_Utils(mContext);
            }
            wiegandRd.open();
        } else if ((mIntentFilter == null || inputReceiver == null) && mContext != null) {
            mIntentFilter = new IntentFilter("com.android.action.WIEGANDINPUT");
            mIntentFilter.addAction("android.intent.action.PHYSICAL_STATUS");
            inputReceiver = new InputReceiver();
            mContext.registerReceiver(inputReceiver, mIntentFilter);
            Log.d("tagg", "registerInputBroadcast > 2");
        }
    }

    /**
     * Set only by the one-argument constructor; needed for receiver registration.
     */
    private Context mContext = null;

    private IntentFilter mIntentFilter = null;

    /**
     * Non-null only while registered; together with mIntentFilter it marks that a receiver is
     * live.
     */
    private InputReceiver inputReceiver = null;

    /**
     * Created lazily by whichever of the three TPS970 paths runs first, then shared by all of
     * them.
     */
    private WiegandRd_Utils wiegandRd;

    @Deprecated
    public interface WiegandInputListener {
        void wiegandInput(byte[] buffer);
    }

    /**
     * Legacy single listener; on models other than TPS970 it is fed by InputReceiver alongside
     * inputListener.
     */
    @Deprecated
    private WiegandInputListener wiegandInputListener;

    @Deprecated
    public void getWiegandInput(WiegandInputListener listener) {
        // Each call adds one more listener; the received string becomes bytes with the platform
        // default charset, and all added listeners stay until unRegisterInputBroadcast removes
        // them.
        if ("TPS970".equals(internalModel)) {
            if (wiegandRd == null) {
                wiegandRd = new WiegandRd_Utils(mContext);
            }
            wiegandRd.addListener(new WiegandRdlistener() {
                @Override
                public void onRecv(String s) {
                    listener.wiegandInput(s.getBytes());
                }
            });
        } else {
            // Replaces any earlier legacy listener; only one is kept.
            this.wiegandInputListener = listener;
        }

    }

    /**
     * Callbacks run on the thread that delivers the broadcast; on TPS970 only wiegandInput is ever
     * called, never input or physical.
     */
    public interface InputListener {
        void wiegandInput(byte[] buffer);

        void input(int inputStatus);


        void physical(int physicalStatus);
    }

    private InputListener inputListener;

    public void setListener(InputListener listener) {
        // Same split as getWiegandInput: TPS970 appends a listener each call, other models keep
        // only the latest one.
        if ("TPS970".equals(internalModel)) {
            if (wiegandRd == null) {
                wiegandRd = new WiegandRd_Utils(mContext);
            }
            wiegandRd.addListener(new WiegandRdlistener() {
                @Override
                public void onRecv(String s) {
                    listener.wiegandInput(s.getBytes());

                }
            });
        } else {
            this.inputListener = listener;
        }

    }


    /**
     * Wiegand broadcasts go to both the legacy and the current listener when both are set, legacy
     * first. A physical-status broadcast may carry either or both extras; each is handled in its
     * own try, so a failure on one still lets the other through, physical before input.
     */
    public class InputReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("tagg", "InputReceiver > receive[" + action + "]");
            if ("com.android.action.WIEGANDINPUT".equals(action)) {
                Bundle bundle = intent.getExtras();
                byte[] buffer = bundle.getByteArray("data");
                // A broadcast without the "data" byte array is dropped without calling any
                // listener.
                if (buffer != null) {

                    if (wiegandInputListener != null) {
                        wiegandInputListener.wiegandInput(buffer);
                    }

                    if (inputListener != null) {
                        inputListener.wiegandInput(buffer);
                    }
                }
            } else if ("android.intent.action.PHYSICAL_STATUS".equals(action)) {
                try {
                    if (inputListener != null && intent.hasExtra("physical_status")) {
                        int physicalStatus = intent.getExtras().getInt("physical_status");
                        inputListener.physical(physicalStatus);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (inputListener != null && intent.hasExtra("input_status")) {
                        int inputStatus = intent.getExtras().getInt("input_status");
                        inputListener.input(inputStatus);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }


    /**
     * Loads the class by name and invokes its static no-argument method; any failure, such as a
     * missing class or method or a null result that cannot be unboxed, is printed and leaves the
     * -1 default.
     */
    private static int getPhysicalStatus() {
        int iResult = -1;
        try {
            Class<?> mClass = Class.forName("com.common.pos.telpo.TelpoIo");
            Method method = mClass.getMethod("getDoorMagneticStatus");
            iResult = (Integer) method.invoke(null);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return iResult;
    }

    @Deprecated
    public void unRegisterBroadcastWiegandInput() {
        unRegisterInputBroadcast();
    }

    public void unRegisterInputBroadcast() {
        // The receiver is unregistered only when all three fields are set; nulling the filter and
        // receiver lets registerInputBroadcast register a fresh one later.
        if (mIntentFilter != null && inputReceiver != null && mContext != null) {
            mContext.unregisterReceiver(inputReceiver);
            mIntentFilter = null;
            inputReceiver = null;
        }
        // The WiegandRd object is kept after closing, so the next registerInputBroadcast reopens
        // it and needs new listeners added through setListener or getWiegandInput.
        if(wiegandRd!=null){

            wiegandRd.removeListeners();
            wiegandRd.close();
        }

    }

    @Deprecated
    private static synchronized native int getWg32StatusJNI(long cardNum);

    /**
     * On TPS970 the bit length is set to 32 and then the number is sent; both steps run under the
     * class lock, so another synchronized send here cannot change the length between them.
     */
    public static synchronized int getWg32Status(long cardNum) {
        if ("TPS970".equals(internalModel)) {
            FaceUtil.WiegandSetBitLength(32);
            return FaceUtil.WiegandSend(cardNum);
        } else {
            return getWg32StatusJNI(cardNum);
        }

    }

    private static synchronized native int getWg34StatusJNI(long cardNum);

    /**
     * Same as the 32-bit send with a length of 34 on TPS970, otherwise the native 34-bit sender.
     */
    public static synchronized int getWg34Status(long cardNum) {
        if ("TPS970".equals(internalModel)) {
            FaceUtil.WiegandSetBitLength(34);
            return FaceUtil.WiegandSend(cardNum);
        } else {
            return getWg34StatusJNI(cardNum);
        }
    }

    private static synchronized native int getWg26StatusJNI(long cardNum);

    /**
     * Same pattern with a 26-bit length.
     */
    public static synchronized int getWg26Status(long cardNum) {
        if ("TPS970".equals(internalModel)) {
            FaceUtil.WiegandSetBitLength(26);
            return FaceUtil.WiegandSend(cardNum);
        } else {
            return getWg26StatusJNI(cardNum);
        }

    }


    public static synchronized native int setWGD0(int level);

    public static synchronized native int setWGD1(int level);

    public static synchronized native int setLanPower(int status);

    public static synchronized native int setOTGPower(int status);

    /**
     * TPS401B has no separate camera power call; the status goes to the USB hub reset instead.
     */
    public static synchronized int setCameraPower(int status) {
        if ("TPS401B".equals(internalModel)) {
            return resetUsbHub(status);
        } else {
            return setCameraPowerJNI(status);
        }
    }

    private static synchronized native int setCameraPowerJNI(int status);

    public static synchronized native int setIRCameraPower(int status);

    public static synchronized native int setRelayPower2Qualcomm(int status);

    /**
     * Relay 2 on most models: TPS970 goes to FaceUtil relay 2 through setRelayPower(2, status);
     * otherwise the native variant is picked by model TPS967, then by a board platform property
     * containing "rk", then the default one.
     */
    public static synchronized int setRelayPower1(int status) {
        if ("TPS970".equals(internalModel)) {
            return setRelayPower(2, status);
        } else if ("TPS967".equals(internalModel)) {
            return setRelayPower2TPS967(status);
        } else if (Utils.getProperty("ro.board.platform", "").contains("rk")) {
            return setRelayPower2RK(status);
        } else {
            return setRelayPower2Qualcomm(status);
        }
    }

    private static synchronized native int setRelayPower2RK(int status);

    private static synchronized native int setRelayPower2TPS967(int status);

    private static synchronized native int setRelayPowerJNI(int status);

    /**
     * Relay 1: TPS970 goes through setRelayPower(1, status), which calls FaceUtil directly, so the
     * two overloads never loop; other models use the native call.
     */
    public static synchronized int setRelayPower(int status) {
        if ("TPS970".equals(internalModel)) {
            return setRelayPower(1, status);
        } else {
            return setRelayPowerJNI(status);
        }

    }

    /**
     * Routes by relay number: 1 and 2 map to the single-relay methods on most models, while any
     * other number is supported only on TPS970 and returns -1 elsewhere.
     */
    public static synchronized int setRelayPower(int relayNum, int status) {
        if (relayNum == 1) {
            if ("TPS970".equals(internalModel)) {
                return FaceUtil.RelaysSet(1, status);
            } else {
                return setRelayPower(status);
            }
        } else if (relayNum == 2) {
            if ("TPS970".equals(internalModel)) {
                return FaceUtil.RelaysSet(2, status);
            } else {
                return setRelayPower1(status);

            }
        } else {
            if ("TPS970".equals(internalModel)) {
                return FaceUtil.RelaysSet(relayNum, status);
            } else {
                return -1;
            }
        }
    }


    /**
     * RS485/RS232 selection shares the USB PSAM power line, so the status is passed straight to
     * setUsbPsamPower.
     */
    public static synchronized int selectRS485_RS232(int status) {
        return setUsbPsamPower(status);
    }

    public static synchronized int setRs485Status(int status) {
        if ("TPS970".equals(internalModel)) {
            return FaceUtil.RS485SetMode(status);
        } else {
            // Uses a fixed distance value of 100000, the same that the two-argument overload
            // produces for distance 100.
            return setRs485StatusJNI(status, 100000);
        }
    }

    private static synchronized native int setRs485StatusJNI(int status, int distance);

    /**
     * On F8 only, status 1 and 0 are swapped and other values pass unchanged; distance is
     * multiplied by 1000, so 100 becomes 100000, and values above 2147483 overflow int. TPS970 has
     * no separate branch in this overload.
     */
    public static synchronized int setRs485Status(int status, int distance) {
        if("F8".equals(internalModel)){
            if(status==1){
                status=0;
            }else if(status==0){
                status=1;
            }
        }
        return setRs485StatusJNI(status, distance * 1000);
    }

    private static synchronized native  int setRs485StatusSelectJNI(int rs485, int status, int distance);

    /**
     * On TPS970 the rs485 selector is ignored and only the mode is set; elsewhere the fixed
     * distance 100000 is passed.
     */
    public static synchronized int setRs485StatusSelect(int rs485, int status) {
        if ("TPS970".equals(internalModel)) {
            return FaceUtil.RS485SetMode(status);
        } else {
            return setRs485StatusSelectJNI(rs485, status, 100000);
        }

    }

    /**
     * Like the two-argument form, but distance is scaled by 1000 before the native call; TPS970
     * ignores rs485 and distance.
     */
    public static synchronized int setRs485StatusSelect(int rs485, int status, int distance) {
        if ("TPS970".equals(internalModel)) {
            return FaceUtil.RS485SetMode(status);
        } else {
            return setRs485StatusSelectJNI(rs485, status, distance * 1000);
        }

    }


    public static synchronized native int setMoneyBoxPower(int status);

    public static synchronized native int setUsbPsamPower(int status);

    public static synchronized native int resetBT();

    public static synchronized native int resetCameraIPC(int status);

    public static synchronized native int resetUsbHub(int status);

    /**
     * Index 0 is the main camera, 1 the IR camera; any other index returns -1 without touching
     * hardware.
     */
    public static synchronized int setCameraPower(int cameraIndex, int status) {
        if (cameraIndex == 0) {
            return setCameraPower(status);
        } else if (cameraIndex == 1) {
            return setIRCameraPower(status);
        } else {
            return -1;
        }
    }


    public static synchronized native int setLedBright(int count);

    private static synchronized native int setLedPowerJNI(int status);

    /**
     * setLedPowerJNI is not called directly; all fill-light power goes through setLedLight's
     * per-model routing.
     */
    public static synchronized int setLedPower(int status) {
        return setLedLight(status);
    }

    private static synchronized native int controlF10Led(int status);

    private static synchronized native int setLedLightJNI(int status, String shell, int count);

    private static synchronized native int getLedLightJNI(int status);

    /**
     * F10 passes the status unclamped to controlLedBright with type 3.
     */
    public static synchronized int setLedLight(int status) {
        if ("F10".equals(internalModel)) {
            return controlLedBright(3, status);
        } else if (Utils.getProperty("ro.board.platform", "").contains("rk")) {
            // On "rk" boards TPS462 treats the value as on/off, clamped to at most 1 while
            // negative values pass, and uses the native power switch.
            if ("TPS462".equals(internalModel)) {
                if (status > 1)
                    status = 1;
                return setLedPowerJNI(status);
            } else {
                // Other "rk" models clamp to 255 and also pass the value as a decimal string with
                // its length, e.g. 128 gives "128" and 3.
                if (status > 255)
                    status = 255;
                String backLight = status + "";
                if ("F2".equals(internalModel)) {
                    return controlLedBright(3, status);
                } else if ("TPS985".equals(internalModel) || "F8P".equals(internalModel) || "F8".equals(internalModel)) {
                    ShellUtils.execCommand("echo " + status + " > /sys/class/backlight/led-brightness/brightness", true);
                    return -1;
                } else if ("TPS980P".equals(internalModel) || "rk3399".equalsIgnoreCase(Utils.getProperty("ro.board.platform", ""))) {
                    return setLedLightJNI(1, backLight, backLight.length());
                } else if ("TPS967".equals(internalModel) && Build.VERSION.SDK_INT >=23) {
                    ShellUtils.execCommand("echo " + status + " > /sys/class/backlight/backlight_extend/brightness", true);
                    return -1;
                } else if ("TPS465".equals(internalModel) || "TPS467".equals(internalModel)
                        || "TPS468".equals(internalModel) || "TPS469".equals(internalModel) || "TPS967".equals(internalModel)){
                    ShellUtils.execCommand("echo " + status + " > /sys/class/backlight/rk28_bl_sub/brightness", true);
                    return -1;
                }
                return setLedLightJNI(0, backLight, backLight.length());
            }
        } else {
            // Boards without "rk" in the platform take a 0 to 31 range; larger values are clamped
            // to 31.
            if (status > 31)
                status = 31;
            return setLedBright(status);
        }
    }

    /**
     * Reads back the fill-light level on a route that only partly matches setLedLight: TPS985 and
     * the TPS465 to TPS469 group parse the sysfs value, TPS980P or rk3399 use native type 1, and
     * all others native type 0.
     */
    public static synchronized int getLedLight() {
        if ("TPS985".equals(internalModel)) {
            try {
                // Any failure, such as null or non-numeric shell output, is caught and reported as
                // -1.
                return Integer.valueOf(ShellUtils.execCommand("cat /sys/class/backlight/led-brightness/brightness", true).successMsg);
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        } else if ("TPS980P".equals(internalModel) || "rk3399".equalsIgnoreCase(Utils.getProperty("ro.board.platform", ""))) {
            return getLedLightJNI(1);
        } else if ("TPS465".equals(internalModel) || "TPS467".equals(internalModel)
                || "TPS468".equals(internalModel) || "TPS469".equals(internalModel)) {
            try {
                return Integer.valueOf(ShellUtils.execCommand("cat /sys/class/backlight/rk28_bl_sub/brightness", true).successMsg);
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        } else {
            return getLedLightJNI(0);
        }
    }

    /**
     * Colors 1, 2 and 3 are first rewritten to 60, 61 and 62; other values pass unchanged, so 4
     * and 5 keep their own meaning. Example: setColorLed(1, 2) on TPS970 becomes 61 and sets the
     * red_led_en GPIO to 1.
     */
    public static synchronized int setColorLed(int status, int color) {

        if (color == 1) {
            color = 60;
        } else if (color == 2) {
            color = 61;
        } else if (color == 3) {
            color = 62;
        }
        // TPS970 knows only 60 (white), 61 (red) and 4 (blue); 62, which color 3 becomes, returns
        // -1 here.
        if ("TPS970".equals(internalModel)) {
            if (color == 60) {
                return FaceUtil.GPIOSet("white_led_en", status);
            } else if (color == 61) {
                return FaceUtil.GPIOSet("red_led_en", status);
            } else if (color == 4) {
                return FaceUtil.GPIOSet("blue_led_en", status);
            } else {
                return -1;
            }

        } else {
            // TPS988 maps color 5 to index 1, color 4 to index 2 and color 2, now 61, to index 3;
            // every other color returns -1.
            if ("TPS988".equals(internalModel)) {
                if (color == 5)
                {
                    return TPS988SetColorLedPower(1, status);
                } else if (color == 4)
                {
                    return TPS988SetColorLedPower(2, status);

                } else if (color == 61)
                {
                    return TPS988SetColorLedPower(3, status);
                }
                return -1;
            } else {
                // Other models get the possibly rewritten color code, not the caller's original
                // value.
                return setColorLedJNI(status, color);
            }
        }


    }

    private static synchronized native int setColorLedJNI(int status, int color);

    public static synchronized native int TPS988SetColorLedPower(int index, int status);



    public static synchronized native int setIdcardPower(int status);

    public static synchronized native int setFlushLedPower(int status);

    public static synchronized native int setMsrPower(int status);

    public static synchronized native int getMsrPower2();

    public static synchronized int setIRLed(int status) {
        return setIRLedJNI(status);
    }

    private static synchronized native int setIRLedJNI(int status);
    
    public static synchronized native int setSimPower(int status);
    
    public static synchronized native int setSimPowerKey(int status);
    
    public static synchronized native int setSimRest(int status);

    public static native int TPM315ioControl(int fd , int value);

    public static native int zhujxTest(int Liangtaion, int Lan1, int Lan2, int Lan3, int Lan4, int Wukong, int Btpower, int Btrest, int flush);

    public static native int TPS680QtpPwr(int ctrl);

    /**
     * The display index is stored as a persistent property before the power off and on, and the
     * result of the power-on call is returned.
     */
    public static synchronized int TPS680QsetDisplay(int index) {
        Utils.setProperty("persist.same.display", index + "");
        TPS680QtpPwr(0);
        return TPS680QtpPwr(1);
    }

    public static native int setCorrection(int lcde,int type,int value,int TouchName);

    public static native int getCorrection(int lcde,int TouchName);

    @Deprecated
    private static synchronized native int setBackLightJNI(int type, String value, int count);

    /**
     * Values outside 0 to 255 return -1 before any native call; TPS980P, TPS985 or an rk3399
     * platform use type 1, others type 0, with the value passed as a decimal string and its
     * length.
     */
    public static synchronized int setBackLight(int brightness) {
        if (brightness < 0 || brightness > 255) {
            return -1;
        }
        String backLight = brightness + "";
        if ("TPS980P".equals(internalModel) || "TPS985".equals(internalModel)
                || "rk3399".equalsIgnoreCase(Utils.getProperty("ro.board.platform", ""))) {
            return setBackLightJNI(1, backLight, backLight.length());
        } else {
            return setBackLightJNI(0, backLight, backLight.length());
        }
    }

    @Deprecated
    private static synchronized native int getBackLightJNI(int type);

    /**
     * Picks type 1 or type 0 with the same model test as setBackLight, so reads and writes use the
     * same native route.
     */
    public static synchronized int getBackLight() {
        if ("TPS980P".equals(internalModel) || "TPS985".equals(internalModel)
                || "rk3399".equalsIgnoreCase(Utils.getProperty("ro.board.platform", ""))) {
            return getBackLightJNI(1);
        } else {
            return getBackLightJNI(0);
        }
    }


    private static synchronized native String readVendorStorage(int owner);
    private static synchronized native int readVendorStorage2(int owner,byte[] str);

    /**
     * On TPS970 the bit length is the string length and the number is the string read in base 2,
     * e.g. "1011" gives length 4 and value 11; there is no isBin check on this path, so a null or
     * non-binary string throws. Other models send with timing 100 and 2000.
     */
    public static synchronized  int sendSpecialWG(String cardNumBin) {
        Log.d("tagg", "sendSpecialWG > cardNumBin[" + cardNumBin + "]");
        if ("TPS970".equals(internalModel)) {
            FaceUtil.WiegandSetBitLength(cardNumBin.length());
            return FaceUtil.WiegandSend(Long.parseLong(cardNumBin, 2));
        } else {
            return sendSpecialWG(cardNumBin, 100, 2000);
        }

    }

    /**
     * Only length 48 changes the input, through Utils.spliceSpecialWG48; any other length is
     * ignored and the string is sent as given.
     */
    public static synchronized int sendSpecialWG(String cardNumBin, int length) {

        if (length == 48) {
            return sendSpecialWG(Utils.spliceSpecialWG48(cardNumBin));
        } else {
            return sendSpecialWG(cardNumBin);
        }

    }

    private static synchronized native int specialWG(String cardNumBin, int length, int time, int time_val);

    /**
     * Returns -2 for null, for a length outside 1 to 128, for time outside 1 to 500, for time_val
     * outside 1 to 5000, or for any character other than 0 and 1; e.g. ("0101", 100, 2000) passes
     * to the native sender.
     */
    public static synchronized int sendSpecialWG(String cardNumBin, int time, int time_val) {
        if (cardNumBin == null) {
            return -2;
        }
        int length = cardNumBin.length();
        if (length <= 128 && length >= 1 && time <= 500 && time >= 1 && time_val <= 5000 && time_val >= 1) {
            if (isBin(cardNumBin)) {
                return specialWG(cardNumBin, length, time, time_val);
            }
        }
        return -2;
    }

    /**
     * An empty string returns true, but sendSpecialWG rejects length 0 before calling this.
     */
    private static boolean isBin(String cardNumBin) {
        int length = cardNumBin.length();
        for (int i = 0; i < length; i++) {
            if (cardNumBin.charAt(i) != '1' && cardNumBin.charAt(i) != '0') {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads into a 2048-byte buffer; -2 becomes a timeout exception, any other negative a read
     * error, and 0 yields an empty string. Bytes are decoded as UTF-8.
     */
    public static synchronized String barcode_scaner(int timeout_ms) throws Exception {
        byte[] code = new byte[2048];
        int read_size = decodeRead(timeout_ms, code);
        if (read_size < 0) {
            if (read_size == -2) {
                throw new Exception("Read Timeout");
            } else {
                throw new Exception("Read Error");
            }
        }
        return new String(code, 0, read_size, "UTF-8");
    }

    private static native int decodeRead(int timeout_ms, byte[] code);

    /**
     * Returns null when the native read gives 0 or less; otherwise the bytes are trimmed to the
     * count read and decoded with the platform default charset.
     */
    public static synchronized String read_VendorStorage(int id) {
        byte[] code=new byte[512];
        String Str=null;
        int num =readVendorStorage2( id,code);
        if(num>0){
            code = Arrays.copyOfRange(code, 0, num);
            Str=new String(code);
        }
        return Str;
    }

    /**
     * Rejects null and strings whose default-charset encoding exceeds 512 bytes, the same size as
     * the read buffer, returning -1 without a native call.
     */
    public static synchronized int write_VendorStorage(String str, int id) {
        if (str != null && str.getBytes().length <= 512) {
            return writeVendorStorage(str, str.length(), id);
        }
        return -1;

    }

    private static synchronized native int writeVendorStorage(String str, int length, int id);

    public static synchronized native int rgatest(byte[] input,byte[] name);

    public static synchronized native int setEMC(int status);

    /**
     * The bell shares the EMC control, so the status goes straight to setEMC.
     */
    public static synchronized int setBell(int status) {

        return setEMC(status);

    }

    public static synchronized native int getBellStatus();




    private static synchronized native int getPriximitySensorStatusJNI(int type);

    /**
     * On TPS970 any non-zero proximity state reads as 1; other models use type 0 of the typed
     * overload.
     */
    public static synchronized int getPriximitySensorStatus() {
        if ("TPS970".equals(internalModel)) {
            int state = FaceUtil.ExtInputGetState("SenProximity");
            return state == 0 ? 0 : 1;
        } else {
            return getPriximitySensorStatus(0);
        }

    }


    public static synchronized int getPriximitySensorStatus400b(int type) {
        return getPriximitySensorStatus(type);
    }


    /**
     * F10 type 2 reads the reflective door status. TPS970 maps type 0 to proximity, 1 to hall, 4
     * to light and 5 to stand, all reporting non-zero as 1 except hall, which is inverted so state
     * 0 gives 1. Unknown types return -1.
     */
    public static synchronized int getPriximitySensorStatus(int type) {
        if ("F10".equals(internalModel) && type == 2) {
            return checkPhysicalStatus();
        }
        if ("TPS970".equals(internalModel)) {
            int state;
            if (type == 0) {
                state = FaceUtil.ExtInputGetState("SenProximity");
                return state == 0 ? 0 : 1;
            } else if (type == 1) {
                state = FaceUtil.ExtInputGetState("SenHall");
                return state == 0 ? 1 : 0;
            } else if (type == 4) {
                state = FaceUtil.ExtInputGetState("SenLight");
                return state == 0 ? 0 : 1;
            } else if (type == 5) {
                state = FaceUtil.ExtInputGetState("SenStand");
                return state == 0 ? 0 : 1;
            } else {
                return -1;
            }
        } else if ("TPS985".equals(internalModel)) {

            // TPS985 type 1 reads the door_open node: "0" gives 1 and anything else, including
            // null from a failed read, gives 0.
            if (type == 1) {
                String flag=getStatus985(3);
                if("0".equals(flag)){
                    return 1;
                }else{
                    return 0;
                }
            }else if (type == 6) {
                String flag=getStatus985(1);
                if("1".equals(flag)){
                    return 1;
                }else if("0".equals(flag)){
                    return 0;
                }else{
                    return -1;
                }


            }else if (type == 7) {
                String flag=getStatus985(2);
                if("1".equals(flag)){
                    return 1;
                }else if("0".equals(flag)){
                    return 0;
                }else{
                    return -1;
                }

            }else if (type == 8) {
                String flag=getStatus985(4);
                if("1".equals(flag)){
                    return 1;
                }else if("0".equals(flag)){
                    return 0;
                }else{
                    return -1;
                }
            }else {
                return -1;
            }

        } else {
            return getPriximitySensorStatusJNI(type);
        }
    }


    /**
     * Method 1 and 4 export the GPIO, set it as input and read its value through a root shell on
     * every call; methods 2 and 3 read the first line of a node; any other method returns null.
     */
    public static synchronized String getStatus985(int method) {
        if (method == 1) {
            ShellUtils.execCommand("echo 153 > /sys/class/gpio/export", true);
            ShellUtils.execCommand("echo in > /sys/class/gpio/gpio153/direction", true);
            return ShellUtils.execCommand("cat /sys/class/gpio/gpio153/value", true).successMsg;
        }
        if (method == 2 || method == 3) {
            BufferedReader br = null;
            FileReader fr = null;
            try {
                if (method == 2) {
                    fr = new FileReader("sys/class/telpoio/door_status");
                } else if (method == 3) {
                    fr = new FileReader("sys/class/telpoio/door_open");
                }
                br = new BufferedReader(fr);
                // readLine returns null for an empty file, which callers treat like a failed read.
                return br.readLine();
            } catch (FileNotFoundException e) {
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fr != null) {
                    try {
                        fr.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Reached only after an IO failure on methods 2 and 3; the streams are already closed
            // by the finally block.
            return null;
        }
        if (method == 4) {
               ShellUtils.execCommand("echo 84 > /sys/class/gpio/export", true);
               ShellUtils.execCommand("echo in > /sys/class/gpio/gpio84/direction", true);
               return ShellUtils.execCommand("cat /sys/class/gpio/gpio84/value", true).successMsg;
        }
        return null;
    }


    /**
     * Exports GPIO 144 and sets it as output on every call; status 1 drives it high, any other
     * value drives it low.
     */
    public static synchronized void microwavePowerControl(int status) {

        ShellUtils.execCommand("echo 144 > /sys/class/gpio/export", true);
        ShellUtils.execCommand("echo out > /sys/class/gpio/gpio144/direction", true);
        if (status == 1) {
            ShellUtils.execCommand("echo 1 > /sys/class/gpio/gpio144/value", true);
        } else {
            ShellUtils.execCommand("echo 0 > /sys/class/gpio/gpio144/value", true);
        }
    }



    /**
     * The int and long overloads are picked by the argument's static type, so a long value goes to
     * the separate native long call.
     */
    public static synchronized int controlLedBright(int type, int num) {
        return controlLedBrightInt(type, num);
    }

    public static synchronized int controlLedBright(int type, long num) {
    	return controlLedBrightLong(type, num);
    }

    private static synchronized native int controlLedBrightInt(int type, int num);
    
    private static synchronized native int controlLedBrightLong(int type, long num);

    public static synchronized void controlLedBrightRUN() {
        // All three properties are set in one shell call without root.
        ShellUtils.execCommand(new String[]{"setprop persist.start.value 2",
                "setprop persist.start.aw200036 1",
                "setprop telpo.start.telposervice 1",}, false);
    }

    /**
     * Clears the start property, pauses 100 ms, then sends type 4 with value 1; an interrupt
     * during the pause is printed and the call carries on.
     */
    public static synchronized void controlLedBrightCLOSE() {
        ShellUtils.execCommand("setprop persist.start.aw200036 0", false);
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        controlLedBright(4, 1);
    }

    public static synchronized native int jiahuiControlLed(int colour, int index);


    /**
     * Picks the serial device by model; TPS980P and unlisted models both use /dev/ttyS0.
     */
    public void startAdjustIR(AdjustIrCallback callback, int time) {
        String path = null;
        if ("TPS455".equals(internalModel)) {
            path = "/dev/ttyS4";
        } else if ("TPS980P".equals(internalModel)) {
            path = "/dev/ttyS0";
        } else if ("TPS950".equals(internalModel)){
            path = "/dev/ttyHSL2";
        } else {
            path = "/dev/ttyS0";
        }

        startAdjustIR(path, callback, time);
    }

    /**
     * Each resource is created only when null, so a second call reuses the open port and reader
     * and keeps the first callback, ignoring a new one. The port opens at 115200 baud. A negative
     * time leaves the port listening without sending the start command.
     */
    public void startAdjustIR(String path, AdjustIrCallback callback, int time) {
        try {
            if (this.callback == null) {
                this.callback = callback;
            }
            if (serial == null) {
                serial = new Serial(path, 115200, 0);
            }
            if (mOutputStream == null) {
                mOutputStream = serial.getOutputStream();
            }
            if (mInputStream == null) {
                mInputStream = serial.getInputStream();
            }
            if (readThread == null) {
                readThread = new ReadThread();
                readThread.start();
            }


            // Sends the IR calibration start command after the given delay
            if (time >= 0) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // If stopAdjustIR has cleared the output stream before the delay ends,
                            // the write throws and is only printed.
                            Thread.sleep(time);

                            mOutputStream.write(Utils.toBytes("53353541"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                // Setup failures report through the callback passed in, even when an earlier
                // callback is already stored.
                callback.adjustFail();
            }
        }
    }

    /**
     * Clearing the callback first means frames parsed after this point report nothing. The input
     * stream reference is dropped rather than closed, and adjustIRBuffer is not cleared, so
     * leftover hex text carries into the next session. An exception stops the remaining steps.
     */
    public void stopAdjustIR() {
        try {
            callback = null;
            if (readThread != null) {
                readThread.interrupt();
                readThread = null;
            }
            mInputStream = null;
            if (mOutputStream != null) {
                mOutputStream.close();
                mOutputStream = null;
            }
            if (serial != null) {
                serial.close();
                serial = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Serial serial;
    private OutputStream mOutputStream;
    private InputStream mInputStream;
    private ReadThread readThread;

    public interface AdjustIrCallback {
        void adjusting();

        void adjustSuccess();

        void adjustFail();
    }

    private AdjustIrCallback callback;

    /**
     * Holds hex text of received bytes across reads until checkResult consumes complete frames.
     */
    private StringBuffer adjustIRBuffer = new StringBuffer();

    /**
     * Polls available() in a loop with no sleep until interrupted, reading up to 64 bytes at a
     * time.
     */
    private class ReadThread extends Thread {

        @Override
        public void run() {
            super.run();

            while (!isInterrupted()) {
                int size = 0;
                try {
                    byte[] buffer = new byte[64];
                    if (mInputStream != null && mInputStream.available() > 0) {
                        size = mInputStream.read(buffer);
                        // Trims the buffer to the bytes actually read before hex conversion.
                        buffer = Arrays.copyOfRange(buffer, 0, size);

                        Log.d("tagg", "buffer[" + Utils.toHexString(buffer) + "]");
                        // A chunk with any zero byte is dropped whole and never reaches the frame
                        // buffer.
                        if (isContainZero(buffer)) {
                            continue;
                        }

                        adjustIRBuffer.append(Utils.toHexString(buffer));
                        checkResult(adjustIRBuffer.toString());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns false for null as well as for arrays with no zero byte.
     */
    private boolean isContainZero(byte[] temp) {
        if (temp != null) {
            for (int i = 0; i < temp.length; i++) {
                if (temp[i] == 0) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    // Scans the hex buffer for 14-character frames starting with "53" and reports the calibration state
    private void checkResult(String src) {
        if (src == null) {
            return;
        }
        String now = src;
        while (now.contains("53")) {
            int index = now.indexOf("53");

            String result = null;
            // A frame needs 14 hex characters from the "53" found; when fewer remain, the partial
            // text stays in adjustIRBuffer for the next read. E.g. "AA53FF" finds index 2, and 2 +
            // 13 is not below 6, so it waits.
            if (index + 13 < now.length()) {
                result = now.substring(index, index + 14);
            } else {
                break;
            }
            if ("53FF36FF36FF41".equals(result)) {
                Log.d("tagg", "adjusting ...");
                if (callback != null) {
                    callback.adjusting();
                }
            } else if ("53FF4FFF4BFF41".equals(result)) {
                Log.d("tagg", "adjust success ...");
                if (callback != null) {
                    callback.adjustSuccess();
                }
            } else if ("53FF4EFF4FFF41".equals(result)) {
                Log.d("tagg", "adjust failed ...");
                if (callback != null) {
                    callback.adjustFail();
                }
            }

            // After any 14-character candidate, matched or not, the buffer is replaced by the text
            // after it, so text before the "53" and unknown frames are discarded.
            adjustIRBuffer.setLength(0);
            now = now.substring(index + 14, now.length());
            adjustIRBuffer.append(now);
        }
    }

}
