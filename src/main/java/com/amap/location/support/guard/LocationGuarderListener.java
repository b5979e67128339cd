/*
 * Receives each new guarder status snapshot on the producer's handler thread.
 */
package com.amap.location.support.guard;

public interface LocationGuarderListener {

    void onStatusChanged(LocationGuarderStatus status);
}
