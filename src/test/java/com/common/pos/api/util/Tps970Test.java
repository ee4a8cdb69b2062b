/*
 * Every case runs with the model forced to TPS970, so PosUtil takes its FaceUtil branches.
 * DeviceTest resets the model after each case.
 */
package com.common.pos.api.util;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

// The TPS970's branches, through FaceUtil
public class Tps970Test extends DeviceTest {

    @Before
    public void tps970() throws Exception {
        model("TPS970");
    }

    @Test
    public void wiegandCardOutput() throws Exception {
        assertEquals(0, PosUtil.getWg34Status(12345678));
        assertEquals("34 12345678", part("wiegand"));
    }

    @Test
    public void freeFormWiegandFrame() throws Exception {
        PosUtil.sendSpecialWG("1011");
        // The record is the bit count, then the value in decimal: 1011 is 4 bits worth 11.
        assertEquals("4 11", part("wiegand"));
    }

    @Test
    public void relays() throws Exception {
        assertEquals(0, PosUtil.setRelayPower(1));
        assertEquals("1", part("relay1"));
        PosUtil.setRelayPower1(0);
        assertEquals("0", part("relay2"));
        // Unlike the generic model, TPS970 accepts a third relay.
        PosUtil.setRelayPower(3, 1);
        assertEquals("1", part("relay3"));
    }

    @Test
    public void rs485() throws Exception {
        PosUtil.setRs485Status(1);
        // The status passes through as the RS-485 mode.
        assertEquals("1", part("rs485_mode"));
    }

    @Test
    public void colorLeds() throws Exception {
        // Colours 1, 2 and 4 drive the white, red and blue enables; each call sets only its own
        // colour.
        PosUtil.setColorLed(1, 1);
        PosUtil.setColorLed(0, 2);
        PosUtil.setColorLed(1, 4);
        assertEquals("1", part("gpio_white_led_en"));
        assertEquals("0", part("gpio_red_led_en"));
        assertEquals("1", part("gpio_blue_led_en"));
        assertEquals(-1, PosUtil.setColorLed(1, 3));
    }

    @Test
    public void sensors() throws Exception {
        write("sys/class/posutil/input_SenProximity", "1");
        write("sys/class/posutil/input_SenHall", "0");
        write("sys/class/posutil/input_SenLight", "0");
        write("sys/class/posutil/input_SenStand", "1");
        assertEquals(1, PosUtil.getPriximitySensorStatus());
        assertEquals(1, PosUtil.getPriximitySensorStatus(1));
        assertEquals(0, PosUtil.getPriximitySensorStatus(4));
        assertEquals(1, PosUtil.getPriximitySensorStatus(5));
        // Sensor 3 is not supported on TPS970.
        assertEquals(-1, PosUtil.getPriximitySensorStatus(3));
    }
}
