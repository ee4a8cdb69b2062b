/*
 * Each run links two pseudo-terminals with socat and has PosUtil open one end. The test reads
 * PosUtil's 4-byte command from the other end, writes a canned reply, and waits for the callbacks
 * that reply should produce. It then stops calibration and requires PosUtil's reader thread to
 * end. socat is started by name, so it must be on the PATH.
 */
package com.common.pos.api.util;

import org.junit.Test;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// IR camera calibration: the test plays the IR module on the far end of a socat pty pair
public class AdjustIrTest extends DeviceTest {

    /**
     * Synchronized because the test thread polls its size while callbacks may add from another
     * thread.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private final PosUtil.AdjustIrCallback callback = new PosUtil.AdjustIrCallback() {
        @Override
        public void adjusting() {
            events.add("adjusting");
        }

        @Override
        public void adjustSuccess() {
            events.add("success");
        }

        @Override
        public void adjustFail() {
            events.add("fail");
        }
    };

    private static void beforeDeadline(long deadline) {
        assertTrue("timed out", System.currentTimeMillis() < deadline);
    }

    private void calibrate(PosUtil posUtil, String answer, int count) throws Exception {
        events.clear();
        // Old links are removed first so the wait below sees only the links this socat creates.
        new File("ttyIR").delete();
        new File("ttyModule").delete();
        Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=ttyIR", "pty,raw,echo=0,link=ttyModule").start();
        try {
            // A single 5-second budget covers the link wait, the command read and the callback
            // wait.
            long deadline = System.currentTimeMillis() + 5000;
            while (!new File("ttyIR").exists() || !new File("ttyModule").exists()) {
                beforeDeadline(deadline);
                Thread.sleep(10);
            }
            try (FileInputStream in = new FileInputStream("ttyModule"); FileOutputStream out = new FileOutputStream("ttyModule")) {
                posUtil.startAdjustIR("ttyIR", callback, 20);
                byte[] command = new byte[4];
                int read = 0;
                while (read < 4) {
                    beforeDeadline(deadline);
                    // Polls available() instead of blocking in read, so a silent PosUtil trips the
                    // deadline check rather than hanging the test.
                    read += in.available() > 0 ? in.read(command, read, 4 - read) : 0;
                }
                assertEquals("53353541", Utils.toHexString(command));
                out.write(Utils.toBytes(answer));
                while (events.size() < count) {
                    beforeDeadline(deadline);
                    Thread.sleep(10);
                }
                // The private thread is fetched before stopAdjustIR so the test still holds it to
                // join afterwards.
                Field field = PosUtil.class.getDeclaredField("readThread");
                field.setAccessible(true);
                Thread reader = (Thread) field.get(posUtil);
                posUtil.stopAdjustIR();
                reader.join(2000);
                assertFalse(reader.isAlive());
            }
        } finally {
            // socat is ended even after a failed assertion, so the next run can create the links
            // again.
            socat.destroy();
            socat.waitFor();
        }
    }

    @Test
    public void calibration() throws Exception {
        PosUtil posUtil = new PosUtil();
        calibrate(posUtil, "53FF36FF36FF4153FF4FFF4BFF41", 2);
        assertEquals(Arrays.asList("adjusting", "success"), events);

        calibrate(new PosUtil(), "53FF4EFF4FFF41", 1);
        assertEquals(Arrays.asList("fail"), events);

        // a stopped PosUtil calibrates again
        calibrate(posUtil, "53FF4FFF4BFF41", 1);
        assertEquals(Arrays.asList("success"), events);

        events.clear();
        // There is no wait here: for a path that cannot be opened, fail must already be recorded
        // when startAdjustIR returns.
        new PosUtil().startAdjustIR("no/such/tty", callback, 0);
        assertEquals(Arrays.asList("fail"), events);
    }
}
