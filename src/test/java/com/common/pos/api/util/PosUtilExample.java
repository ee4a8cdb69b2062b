package com.common.pos.api.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// An app on the terminal: opens the door, sends a card out, sets the fill light, keeps a setting
@RunWith(RobolectricTestRunner.class)
public class PosUtilExample {

    @Test
    public void run() {
        System.out.println("relay 1 on: " + PosUtil.setRelayPower(1, 1));
        System.out.println("Wiegand 26 card 12345678: " + PosUtil.getWg26Status(12345678));
        System.out.println("fill light 20: " + PosUtil.setLedLight(20) + ", read back " + PosUtil.getLedLight());
        System.out.println("vendor storage 1: " + PosUtil.write_VendorStorage("door=front", 1)
                + ", read back " + PosUtil.read_VendorStorage(1));
    }
}
