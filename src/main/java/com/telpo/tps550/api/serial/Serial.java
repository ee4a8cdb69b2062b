/*
 * Wraps a serial device in Java streams. The native open configures the port with the baud rate
 * and flags and returns one descriptor, which the input and output streams then share.
 */
package com.telpo.tps550.api.serial;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// A serial port opened raw at the given baud rate by libposutil
public class Serial {

    static {
        System.loadLibrary("posutil");
    }

    private final FileInputStream mInputStream;

    private final FileOutputStream mOutputStream;

    public Serial(String path, int baudrate, int flags) throws IOException {
        FileDescriptor fd = open(path, baudrate, flags);
        // The native open reports failure as a null descriptor, which is turned into an
        // IOException naming the path.
        if (fd == null) {
            throw new IOException("Cannot open " + path);
        }
        mInputStream = new FileInputStream(fd);
        mOutputStream = new FileOutputStream(fd);
    }

    public InputStream getInputStream() {
        return mInputStream;
    }

    public OutputStream getOutputStream() {
        return mOutputStream;
    }

    /**
     * Both streams wrap the same descriptor, so after close neither stream nor the port may be
     * used again.
     */
    public void close() throws IOException {
        mInputStream.close();
        mOutputStream.close();
    }

    private static native FileDescriptor open(String path, int baudrate, int flags);
}
