package com.common.pos.telpo;

import java.io.BufferedReader;
import java.io.FileReader;

// Stand-in for the terminal firmware's class: the door magnetic status from the device folder
public class TelpoIo {

    public static int getDoorMagneticStatus() {
        try (BufferedReader reader = new BufferedReader(new FileReader("sys/class/telpoio/door_status"))) {
            return Integer.parseInt(reader.readLine().trim());
        } catch (Exception e) {
            return -1;
        }
    }
}
