/*
 * Calls PosUtil's static jobs with no model set and checks their return codes and the records they
 * leave, read back through part. A few cases switch model or platform to reach other branches. The
 * codes seen are -1 for an unsupported relay, camera, colour, backlight level or too-long storage
 * value, and -2 for a bad free-form Wiegand frame.
 */
package com.common.pos.api.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

// The jobs that reach the terminal through libposutil, on a generic model
public class PosUtilTest extends DeviceTest {

    private static String zeros(int count) {
        // A new char array is all '\0', so replacing that with '0' gives count zeros; zeros(3) is
        // 000.
        return new String(new char[count]).replace('\0', '0');
    }

    @Test
    public void wiegandCardOutput() throws Exception {
        assertEquals(0, PosUtil.getWg26Status(12345678));
        // The record holds the frame length, a space, then the card number.
        assertEquals("26 12345678", part("wiegand"));
        PosUtil.getWg34Status(87654321);
        assertEquals("34 87654321", part("wiegand"));
        PosUtil.getWg32Status(42);
        assertEquals("32 42", part("wiegand"));
    }

    @Test
    public void freeFormWiegandFrame() throws Exception {
        String frame26 = "10101010101010101010101010";
        assertEquals(0, PosUtil.sendSpecialWG(frame26));
        // Without the numeric arguments, the defaults 100 and 2000 are expected after the bits.
        assertEquals(frame26 + " 100 2000", part("wiegand"));

        // padded to 46 bits; even parity over the first 23 is 1, odd parity over the last 23 is 1
        PosUtil.sendSpecialWG("1" + zeros(23), 48);
        // 24 bits gain 22 leading zeros to reach 46, and the two parity bits make 48.
        assertEquals("1" + zeros(22) + "1" + zeros(23) + "1 100 2000", part("wiegand"));

        // Rejected with -2: a character other than 0 or 1, null, and 501 as the second argument.
        assertEquals(-2, PosUtil.sendSpecialWG("10201", 100, 2000));
        assertEquals(-2, PosUtil.sendSpecialWG(null, 100, 2000));
        assertEquals(-2, PosUtil.sendSpecialWG("101", 501, 2000));
    }

    @Test
    public void relays() throws Exception {
        assertEquals(0, PosUtil.setRelayPower(1, 1));
        assertEquals("1", part("relay1"));
        PosUtil.setRelayPower(2, 1);
        assertEquals("1", part("relay2"));
        // Only relays 1 and 2 exist on this model.
        assertEquals(-1, PosUtil.setRelayPower(3, 1));

        model("TPS967");
        PosUtil.setRelayPower1(1);
        assertEquals("1", part("relay2_tps967"));

        model("");
        platform("rk3288");
        PosUtil.setRelayPower(2, 0);
        assertEquals("0", part("relay2_rk"));
    }

    @Test
    public void rs485() throws Exception {
        assertEquals(0, PosUtil.setRs485Status(1));
        // The one-argument call adds 100000 after the status.
        assertEquals("1 100000", part("rs485"));
        PosUtil.setRs485StatusSelect(2, 1, 3);
        // The third argument is stored times 1000, so 3 becomes 3000.
        assertEquals("1 3000", part("rs485_2"));

        model("F8");
        PosUtil.setRs485Status(1, 5);
        // On F8 a status of 1 is stored as 0, and the 5 as 5000.
        assertEquals("0 5000", part("rs485"));
    }

    @Test
    public void peripheralPower() throws Exception {
        assertEquals(0, PosUtil.setCameraPower(1, 1));
        assertEquals("1", part("ir_camera_power"));
        assertEquals(-1, PosUtil.setCameraPower(2, 1));
        PosUtil.setMsrPower(1);
        assertEquals(1, PosUtil.getMsrPower2());

        model("TPS401B");
        PosUtil.setCameraPower(0, 0);
        // On TPS401B, camera power goes to the USB hub reset node.
        assertEquals("0", part("usb_hub_reset"));
    }

    @Test
    public void fillLight() throws Exception {
        PosUtil.setLedLight(40);
        // A request of 40 reads back as 31, so this model caps the fill light rather than failing.
        assertEquals(31, PosUtil.getLedLight());

        model("TPS980P");
        platform("rk3288");
        assertEquals(0, PosUtil.setLedLight(300));
        // On TPS980P with rk3288, 300 still returns 0 and reads back as 255.
        assertEquals(255, PosUtil.getLedLight());
    }

    @Test
    public void colorLeds() throws Exception {
        assertEquals(0, PosUtil.setColorLed(1, 2));
        assertEquals("1", part("color_led_61"));

        model("TPS988");
        PosUtil.setColorLed(1, 5);
        assertEquals("1", part("tps988_color_led_1"));
        // Colour 3 is refused on TPS988.
        assertEquals(-1, PosUtil.setColorLed(1, 3));
    }

    @Test
    public void screenBacklight() throws Exception {
        assertEquals(0, PosUtil.setBackLight(200));
        assertEquals(200, PosUtil.getBackLight());
        // Unlike the fill light, an out-of-range backlight level returns -1.
        assertEquals(-1, PosUtil.setBackLight(256));
    }

    @Test
    public void sensors() throws Exception {
        write("sys/class/posutil/sensor_0", "1");
        write("sys/class/posutil/sensor_3", "0");
        assertEquals(1, PosUtil.getPriximitySensorStatus());
        // The 400b variant reads the sensor file named by its argument.
        assertEquals(0, PosUtil.getPriximitySensorStatus400b(3));
    }

    @Test
    public void doorBell() throws Exception {
        assertEquals(0, PosUtil.setBell(1));
        assertEquals(1, PosUtil.getBellStatus());
    }

    @Test
    public void barcodeScanner() throws Exception {
        write("sys/class/posutil/barcode", "6901234567892");
        assertEquals("6901234567892", PosUtil.barcode_scaner(1000));
        try {
            // catch (Exception) does not catch the AssertionError from fail(), so a call that
            // returns still fails the test; the 50 ms call must throw with Read Timeout.
            PosUtil.barcode_scaner(50);
            fail();
        } catch (Exception e) {
            assertEquals("Read Timeout", e.getMessage());
        }
    }

    @Test
    public void vendorStorage() throws Exception {
        assertEquals(0, PosUtil.write_VendorStorage("serial=A1B2", 3));
        assertEquals("serial=A1B2", PosUtil.read_VendorStorage(3));
        // An unwritten slot reads null.
        assertNull(PosUtil.read_VendorStorage(99));
        assertEquals(-1, PosUtil.write_VendorStorage(zeros(513), 3));
    }

    @Test
    public void displayAndTouch() throws Exception {
        assertEquals(0, PosUtil.TPS680QsetDisplay(1));
        // The same call sets a system property and powers the touch panel.
        assertEquals("1", Utils.getProperty("persist.same.display", ""));
        assertEquals("1", part("tp_power"));
        PosUtil.setCorrection(0, 1, 25, 2);
        assertEquals(25, PosUtil.getCorrection(0, 2));
    }

    @Test
    public void selfTests() throws Exception {
        assertEquals(0, PosUtil.rgatest("pattern".getBytes(), "rga1".getBytes()));
        // The pattern bytes land in a file named after the second argument.
        assertEquals("pattern", part("rga_rga1"));
        assertEquals(0, PosUtil.zhujxTest(1, 2, 3, 4, 5, 6, 7, 8, 9));
        // All nine arguments are recorded in order, separated by spaces.
        assertEquals("1 2 3 4 5 6 7 8 9", part("zhujx"));
    }
}
