/*
 * Each case has PosUtil deliver input events to a listener that records them as strings, then
 * compares the whole list in order. On a generic model the events come from broadcasts. On TPS970
 * they come from a card written to sys/class/posutil/wiegand_in.
 */
package com.common.pos.api.util;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Input events: broadcasts on a generic terminal, the Wiegand reader on TPS970
public class InputTest extends DeviceTest {

    private final List<String> events = new ArrayList<>();

    private final PosUtil.InputListener listener = new PosUtil.InputListener() {
        @Override
        public void wiegandInput(byte[] buffer) {
            events.add("wiegand " + new String(buffer));
        }

        @Override
        public void input(int inputStatus) {
            events.add("input " + inputStatus);
        }

        @Override
        public void physical(int physicalStatus) {
            events.add("physical " + physicalStatus);
        }
    };

    /**
     * Idling the main looper delivers the broadcast before send returns, so events are recorded in
     * sending order.
     */
    private void send(Context context, Intent intent) {
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void broadcastInputs() {
        Context context = RuntimeEnvironment.getApplication();
        PosUtil posUtil = new PosUtil(context);
        posUtil.registerInputBroadcast();
        posUtil.setListener(listener);
        posUtil.getWiegandInput(new PosUtil.WiegandInputListener() {
            @Override
            public void wiegandInput(byte[] buffer) {
                events.add("deprecated " + new String(buffer));
            }
        });

        // For one card, the deprecated WiegandInputListener is expected before the InputListener.
        send(context, new Intent("com.android.action.WIEGANDINPUT").putExtra("data", "1234".getBytes()));
        // A Wiegand broadcast without a data extra must produce no event.
        send(context, new Intent("com.android.action.WIEGANDINPUT").putExtra("other", 1));
        // One physical-status broadcast yields two callbacks: physical first, then input.
        send(context, new Intent("android.intent.action.PHYSICAL_STATUS").putExtra("physical_status", 1).putExtra("input_status", 0));
        posUtil.unRegisterInputBroadcast();
        // Sent while unregistered, so 5678 must not appear.
        send(context, new Intent("com.android.action.WIEGANDINPUT").putExtra("data", "5678".getBytes()));
        // A second unregister must be harmless, and registering again must restore delivery.
        posUtil.unRegisterInputBroadcast();
        posUtil.registerInputBroadcast();
        send(context, new Intent("com.android.action.WIEGANDINPUT").putExtra("data", "9012".getBytes()));

        List<String> expected = new ArrayList<>();
        expected.add("deprecated 1234");
        expected.add("wiegand 1234");
        expected.add("physical 1");
        expected.add("input 0");
        expected.add("deprecated 9012");
        expected.add("wiegand 9012");
        assertEquals(expected, events);
    }

    @Test
    public void tps970WiegandReader() throws Exception {
        model("TPS970");
        PosUtil posUtil = new PosUtil();
        posUtil.setListener(listener);
        posUtil.registerInputBroadcast();
        write("sys/class/posutil/wiegand_in", "12345678");
        // Polls up to 200 times at 10 ms, about 2 s, idling the main looper each time so anything
        // posted to it runs.
        for (int i = 0; i < 200 && events.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[wiegand 12345678]", events.toString());

        posUtil.unRegisterInputBroadcast();
        // The pauses give the reader time to stop, then time to pick up the second card if it were
        // still running.
        Thread.sleep(200);
        write("sys/class/posutil/wiegand_in", "87654321");
        Thread.sleep(300);
        // delete() is true only if the file still exists, so nothing may have removed the second
        // card; it also clears the node for later tests.
        assertTrue(new File("sys/class/posutil/wiegand_in").delete());
    }
}
