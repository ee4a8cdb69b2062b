/*
 * Checks each job by the file it leaves in the device folder: nodes under sys/class, and
 * properties as files under data/property. Any model or platform set here is undone after each
 * test.
 */
package com.common.pos.api.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

// The jobs that reach the terminal through its root shell, setprop, sysfs and TelpoIo
public class ShellJobsTest extends DeviceTest {

    @Test
    public void wiegandLineSelect() throws Exception {
        model("TPS980P");
        PosUtil.selectD0(PosUtil.SELECT_TO_WIEGAND);
        assertEquals("1", read("sys/class/lock/ctrl"));
        PosUtil.selectD0(2);
        // A second value leaves the control node at 1.
        assertEquals("1", read("sys/class/lock/ctrl"));
    }

    @Test
    public void fillLightThroughBacklightNodes() throws Exception {
        platform("rk3288");
        model("TPS985");
        PosUtil.setLedLight(120);
        // On TPS985 with rk3288, the fill light goes to the backlight class node and reads back
        // unchanged.
        assertEquals("120", read("sys/class/backlight/led-brightness/brightness"));
        assertEquals(120, PosUtil.getLedLight());

        model("TPS465");
        PosUtil.setLedLight(300);
        // TPS465 clamps 300 to 255.
        assertEquals(255, PosUtil.getLedLight());
    }

    @Test
    public void fillLightProperties() throws Exception {
        PosUtil.controlLedBrightRUN();
        // Each property appears as a file named after it under data/property.
        assertEquals("2", read("data/property/persist.start.value"));
        assertEquals("1", read("data/property/persist.start.aw200036"));
        assertEquals("1", read("data/property/telpo.start.telposervice"));

        PosUtil.controlLedBrightCLOSE();
        assertEquals("0", read("data/property/persist.start.aw200036"));
        // Closing also writes 1 to the led_bright_4 part.
        assertEquals("1", part("led_bright_4"));
    }

    @Test
    public void microwavePower() throws Exception {
        PosUtil.microwavePowerControl(1);
        // GPIO 144 is exported and set as an output before its value is written.
        assertEquals("144", read("sys/class/gpio/export"));
        assertEquals("out", read("sys/class/gpio/gpio144/direction"));
        assertEquals("1", read("sys/class/gpio/gpio144/value"));
        PosUtil.microwavePowerControl(0);
        assertEquals("0", read("sys/class/gpio/gpio144/value"));
    }

    @Test
    public void tps985Sensors() throws Exception {
        model("TPS985");
        write("sys/class/telpoio/door_open", "0");
        write("sys/class/gpio/gpio153/value", "1");
        write("sys/class/telpoio/door_status", "0");
        write("sys/class/gpio/gpio84/value", "1");
        // Sensor 1 reads door_open inverted: 0 gives 1 here, and 1 gives 0 below.
        assertEquals(1, PosUtil.getPriximitySensorStatus(1));
        assertEquals(1, PosUtil.getPriximitySensorStatus(6));
        assertEquals(0, PosUtil.getPriximitySensorStatus(7));
        assertEquals(1, PosUtil.getPriximitySensorStatus(8));
        // Reading sensor 8 leaves gpio84 configured as an input.
        assertEquals("in", read("sys/class/gpio/gpio84/direction"));
        assertEquals(-1, PosUtil.getPriximitySensorStatus(2));

        write("sys/class/telpoio/door_open", "1");
        write("sys/class/gpio/gpio84/value", "x");
        assertEquals(0, PosUtil.getPriximitySensorStatus(1));
        // A value that isn't a number gives -1.
        assertEquals(-1, PosUtil.getPriximitySensorStatus(8));
    }

    @Test
    public void doorMagneticStatus() throws Exception {
        write("sys/class/telpoio/door_status", "1");
        // The generic model takes the door magnetic status from TelpoIo.
        assertEquals(1, PosUtil.checkPhysicalStatus());
        model("F10");
        write("sys/class/telpoio/door_status", "0");
        assertEquals(0, PosUtil.getPriximitySensorStatus(2));
        // On F10, checkInputStatus returns -1.
        assertEquals(-1, PosUtil.checkInputStatus());
    }
}
