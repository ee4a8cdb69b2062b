/*
 * Lets a test force PosUtil's model and the ro.board.platform property, then undoes both after
 * each test. Without this, a static field and a system property would leak into later tests.
 * Helpers read and write plain files by relative path.
 */
package com.common.pos.api.util;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

// Runs with the device folder as working directory; reaches a model's branch through PosUtil's static field
@RunWith(RobolectricTestRunner.class)
public abstract class DeviceTest {

    private String savedModel;
    private String savedPlatform;

    protected void model(String model) throws Exception {
        Field field = PosUtil.class.getDeclaredField("internalModel");
        field.setAccessible(true);
        // Only the first call saves the old value, so restore brings back the model from before
        // the test even after several switches.
        if (savedModel == null) {
            savedModel = (String) field.get(null);
        }
        field.set(null, model);
    }

    protected void platform(String platform) {
        if (savedPlatform == null) {
            // As with model, only the first call records the original platform.
            savedPlatform = Utils.getProperty("ro.board.platform", "");
        }
        Utils.setProperty("ro.board.platform", platform);
    }

    @After
    public void restore() throws Exception {
        if (savedModel != null) {
            model(savedModel);
        }
        if (savedPlatform != null) {
            Utils.setProperty("ro.board.platform", savedPlatform);
        }
    }

    // What the stand-in stored for a part, or null
    protected static String part(String name) throws Exception {
        return read("sys/class/posutil/" + name);
    }

    protected static String read(String path) throws Exception {
        File file = new File(path);
        // Content is trimmed so a trailing newline doesn't matter, and a missing file gives null.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim() : null;
    }

    // The outside world: writes an input of the device folder
    protected static void write(String path, String value) throws Exception {
        File file = new File(path);
        // Parent folders are created so a test can write a node that no earlier step made.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), value.getBytes(StandardCharsets.UTF_8));
    }
}
