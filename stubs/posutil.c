/* Stand-in for the terminal's native driver library libposutil: no hardware here. Each output
 * stores its value in a file of sys/class/posutil/ under the working directory (the device
 * folder), one file per part; getters read back what was stored; inputs read the files that the
 * run writes as the outside world. Serial open is real: open(2) and raw termios. */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>
#include <fcntl.h>
#include <termios.h>
#include <unistd.h>
#include <sys/stat.h>

#define DIR "sys/class/posutil/"

static char name[128];

static const char *nm(const char *fmt, ...) {
    va_list args;
    va_start(args, fmt);
    vsnprintf(name, sizeof name, fmt, args);
    va_end(args);
    return name;
}

static int put(const char *part, const char *value, int length) {
    char path[256];
    mkdir("sys", 0755);
    mkdir("sys/class", 0755);
    mkdir(DIR, 0755);
    snprintf(path, sizeof path, DIR "%s", part);
    FILE *f = fopen(path, "w");
    if (f == NULL) return -1;
    int ok = fwrite(value, 1, length, f) == (size_t) length;
    return fclose(f) == 0 && ok ? 0 : -1;
}

static int putf(const char *part, const char *fmt, ...) {
    char text[160];
    va_list args;
    va_start(args, fmt);
    int length = vsnprintf(text, sizeof text, fmt, args);
    va_end(args);
    return put(part, text, length);
}

static int puti(const char *part, long long value) {
    return putf(part, "%lld", value);
}

static int putstr(JNIEnv *env, const char *part, jstring value) {
    const char *text = (*env)->GetStringUTFChars(env, value, NULL);
    int ret = put(part, text, strlen(text));
    (*env)->ReleaseStringUTFChars(env, value, text);
    return ret;
}

/* Reads a part into buf; the number of bytes, or -1 when it is missing. */
static int get(const char *part, char *buf, int size) {
    char path[256];
    snprintf(path, sizeof path, DIR "%s", part);
    FILE *f = fopen(path, "r");
    if (f == NULL) return -1;
    int n = fread(buf, 1, size, f);
    fclose(f);
    return n;
}

static int geti(const char *part) {
    char text[32] = {0};
    int value;
    return get(part, text, sizeof text - 1) > 0 && sscanf(text, "%d", &value) == 1 ? value : -1;
}

/* Waits up to timeout_ms for an input that the outside world wrote, then consumes it; -2 on timeout. */
static int take(const char *part, char *buf, int size, int timeout_ms) {
    char path[256];
    snprintf(path, sizeof path, DIR "%s", part);
    for (int waited = 0; waited <= timeout_ms; waited += 10) {
        int n = get(part, buf, size);
        if (n >= 0) {
            unlink(path);
            return n;
        }
        usleep(10000);
    }
    return -2;
}

#define POS(fn) JNIEXPORT jint JNICALL Java_com_common_pos_api_util_PosUtil_##fn
#define SET(fn, part) POS(fn)(JNIEnv *env, jclass cls, jint v) { return puti(part, v); }
#define GET(fn, part) POS(fn)(JNIEnv *env, jclass cls) { return geti(part); }

SET(setWGD0, "wgd0")
SET(setWGD1, "wgd1")
SET(setLanPower, "lan_power")
SET(setOTGPower, "otg_power")
SET(setCameraPowerJNI, "camera_power")
SET(setIRCameraPower, "ir_camera_power")
SET(setRelayPowerJNI, "relay1")
SET(setRelayPower2Qualcomm, "relay2")
SET(setRelayPower2RK, "relay2_rk")
SET(setRelayPower2TPS967, "relay2_tps967")
SET(setMoneyBoxPower, "money_box_power")
SET(setUsbPsamPower, "usb_psam_power")
SET(resetCameraIPC, "camera_ipc_reset")
SET(resetUsbHub, "usb_hub_reset")
SET(setLedBright, "led_light_0")
SET(setLedPowerJNI, "led_power")
SET(setIdcardPower, "idcard_power")
SET(setFlushLedPower, "flush_led_power")
SET(setMsrPower, "msr_power")
SET(setIRLedJNI, "ir_led")
SET(setSimPower, "sim_power")
SET(setSimPowerKey, "sim_power_key")
SET(setSimRest, "sim_reset")
SET(TPS680QtpPwr, "tp_power")
SET(setEMC, "bell")
GET(getMsrPower2, "msr_power")
GET(getBellStatus, "bell")

POS(resetBT)(JNIEnv *env, jclass cls) { return puti("bt_reset", 1); }

static jint wiegand(int bits, jlong card) { return putf("wiegand", "%d %lld", bits, (long long) card); }
POS(getWg26StatusJNI)(JNIEnv *env, jclass cls, jlong card) { return wiegand(26, card); }
POS(getWg34StatusJNI)(JNIEnv *env, jclass cls, jlong card) { return wiegand(34, card); }
POS(getWg32StatusJNI)(JNIEnv *env, jclass cls, jlong card) { return wiegand(32, card); }

POS(specialWG)(JNIEnv *env, jclass cls, jstring bin, jint length, jint time, jint time_val) {
    const char *bits = (*env)->GetStringUTFChars(env, bin, NULL);
    int ret = putf("wiegand", "%.*s %d %d", length, bits, time, time_val);
    (*env)->ReleaseStringUTFChars(env, bin, bits);
    return ret;
}

POS(setRs485StatusJNI)(JNIEnv *env, jclass cls, jint status, jint distance) {
    return putf("rs485", "%d %d", status, distance);
}

POS(setRs485StatusSelectJNI)(JNIEnv *env, jclass cls, jint rs485, jint status, jint distance) {
    return putf(nm("rs485_%d", rs485), "%d %d", status, distance);
}

POS(setLedLightJNI)(JNIEnv *env, jclass cls, jint type, jstring value, jint count) { return putstr(env, nm("led_light_%d", type), value); }
POS(getLedLightJNI)(JNIEnv *env, jclass cls, jint type) { return geti(nm("led_light_%d", type)); }
POS(setBackLightJNI)(JNIEnv *env, jclass cls, jint type, jstring value, jint count) { return putstr(env, nm("backlight_%d", type), value); }
POS(getBackLightJNI)(JNIEnv *env, jclass cls, jint type) { return geti(nm("backlight_%d", type)); }
POS(setColorLedJNI)(JNIEnv *env, jclass cls, jint status, jint color) { return puti(nm("color_led_%d", color), status); }
POS(TPS988SetColorLedPower)(JNIEnv *env, jclass cls, jint index, jint status) { return puti(nm("tps988_color_led_%d", index), status); }
POS(TPM315ioControl)(JNIEnv *env, jclass cls, jint fd, jint value) { return puti(nm("tpm315_io_%d", fd), value); }
POS(setCorrection)(JNIEnv *env, jclass cls, jint lcde, jint type, jint value, jint touch) { return puti(nm("correction_%d_%d", lcde, touch), value); }
POS(getCorrection)(JNIEnv *env, jclass cls, jint lcde, jint touch) { return geti(nm("correction_%d_%d", lcde, touch)); }
POS(controlLedBrightInt)(JNIEnv *env, jclass cls, jint type, jint num) { return puti(nm("led_bright_%d", type), num); }
POS(controlLedBrightLong)(JNIEnv *env, jclass cls, jint type, jlong num) { return puti(nm("led_bright_%d", type), num); }
POS(jiahuiControlLed)(JNIEnv *env, jclass cls, jint colour, jint index) { return puti(nm("jiahui_led_%d", index), colour); }
POS(getPriximitySensorStatusJNI)(JNIEnv *env, jclass cls, jint type) { return geti(nm("sensor_%d", type)); }

POS(zhujxTest)(JNIEnv *env, jclass cls, jint liangtaion, jint lan1, jint lan2, jint lan3, jint lan4,
               jint wukong, jint btpower, jint btrest, jint flush) {
    return putf("zhujx", "%d %d %d %d %d %d %d %d %d", liangtaion, lan1, lan2, lan3, lan4, wukong, btpower, btrest, flush);
}

POS(rgatest)(JNIEnv *env, jclass cls, jbyteArray input, jbyteArray testName) {
    char part[64] = "rga_";
    jsize n = (*env)->GetArrayLength(env, testName);
    if (n > (jsize) sizeof part - 5) return -1;
    (*env)->GetByteArrayRegion(env, testName, 0, n, (jbyte *) part + 4);
    jbyte *bytes = (*env)->GetByteArrayElements(env, input, NULL);
    int ret = put(part, (const char *) bytes, (*env)->GetArrayLength(env, input));
    (*env)->ReleaseByteArrayElements(env, input, bytes, JNI_ABORT);
    return ret;
}

POS(writeVendorStorage)(JNIEnv *env, jclass cls, jstring value, jint length, jint id) { return putstr(env, nm("vendor_%d", id), value); }

POS(readVendorStorage2)(JNIEnv *env, jclass cls, jint id, jbyteArray out) {
    char buf[512];
    jsize size = (*env)->GetArrayLength(env, out);
    int n = get(nm("vendor_%d", id), buf, size < (jsize) sizeof buf ? size : (jsize) sizeof buf);
    if (n > 0) (*env)->SetByteArrayRegion(env, out, 0, n, (jbyte *) buf);
    return n;
}

POS(decodeRead)(JNIEnv *env, jclass cls, jint timeout_ms, jbyteArray code) {
    char buf[2048];
    jsize size = (*env)->GetArrayLength(env, code);
    int n = take("barcode", buf, size < (jsize) sizeof buf ? size : (jsize) sizeof buf, timeout_ms);
    if (n > 0) (*env)->SetByteArrayRegion(env, code, 0, n, (jbyte *) buf);
    return n;
}

/* The TPS970's calls (com.common.face.api.FaceUtil) */
#define FACE(fn) JNIEXPORT jint JNICALL Java_com_common_face_api_FaceUtil_##fn

static int bitLength = 26;

FACE(WiegandSetBitLength)(JNIEnv *env, jclass cls, jint bits) { bitLength = bits; return 0; }
FACE(WiegandSend)(JNIEnv *env, jclass cls, jlong card) { return wiegand(bitLength, card); }
FACE(RelaysSet)(JNIEnv *env, jclass cls, jint relay, jint status) { return puti(nm("relay%d", relay), status); }
FACE(RS485SetMode)(JNIEnv *env, jclass cls, jint mode) { return puti("rs485_mode", mode); }
FACE(GPIOSet)(JNIEnv *env, jclass cls, jstring gpio, jint value) {
    const char *text = (*env)->GetStringUTFChars(env, gpio, NULL);
    int ret = puti(nm("gpio_%s", text), value);
    (*env)->ReleaseStringUTFChars(env, gpio, text);
    return ret;
}
FACE(ExtInputGetState)(JNIEnv *env, jclass cls, jstring input) {
    const char *text = (*env)->GetStringUTFChars(env, input, NULL);
    int ret = geti(nm("input_%s", text));
    (*env)->ReleaseStringUTFChars(env, input, text);
    return ret;
}

/* The TPS970's Wiegand input (com.common.face.api.WiegandRd_Utils): a card, or null after the timeout */
JNIEXPORT jstring JNICALL Java_com_common_face_api_WiegandRd_1Utils_wiegandRead(JNIEnv *env, jclass cls, jint timeout_ms) {
    char buf[64] = {0};
    return take("wiegand_in", buf, sizeof buf - 1, timeout_ms) > 0 ? (*env)->NewStringUTF(env, buf) : NULL;
}

/* com.telpo.tps550.api.serial.Serial: the port opened raw at the baud rate, or null */
static const struct { int rate; speed_t speed; } speeds[] = {
    {9600, B9600}, {19200, B19200}, {38400, B38400}, {57600, B57600}, {115200, B115200}, {230400, B230400}, {460800, B460800}, {921600, B921600}
};

JNIEXPORT jobject JNICALL Java_com_telpo_tps550_api_serial_Serial_open(JNIEnv *env, jclass cls, jstring path, jint baudrate, jint flags) {
    speed_t speed = 0;
    for (size_t i = 0; i < sizeof speeds / sizeof speeds[0]; i++) {
        if (speeds[i].rate == baudrate) speed = speeds[i].speed;
    }
    if (speed == 0) return NULL;
    const char *file = (*env)->GetStringUTFChars(env, path, NULL);
    int fd = open(file, O_RDWR | O_NOCTTY | flags);
    (*env)->ReleaseStringUTFChars(env, path, file);
    struct termios cfg;
    if (fd < 0) return NULL;
    if (tcgetattr(fd, &cfg) != 0 || (cfmakeraw(&cfg), cfsetispeed(&cfg, speed)) != 0
        || cfsetospeed(&cfg, speed) != 0 || tcsetattr(fd, TCSANOW, &cfg) != 0) {
        close(fd);
        return NULL;
    }
    jclass fdClass = (*env)->FindClass(env, "java/io/FileDescriptor");
    jobject fileDescriptor = (*env)->NewObject(env, fdClass, (*env)->GetMethodID(env, fdClass, "<init>", "()V"));
    (*env)->SetIntField(env, fileDescriptor, (*env)->GetFieldID(env, fdClass, "fd", "I"), fd);
    return fileDescriptor;
}
