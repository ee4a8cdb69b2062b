/*
 * Receives each Wiegand read on the main thread.
 */
package com.common.face.api;

public interface WiegandRdlistener {
    void onRecv(String data);
}
