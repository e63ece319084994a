/*
 * Checks the message bus held by ChunkFileManager. A registered listener gets each message on the
 * main looper, and a delayed message arrives only once the looper clock has advanced by its delay.
 * After unregistering, nothing more arrives and the session stays set.
 */
package com.symetor.ecpmobile.ecpbase.base;

import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpineTest {

    /** The bus started by APP hands each message to every listener's handleMessage, on the main looper, until removed. */
    @Test
    public void busDeliversToHandleMessageUntilRemoved() {
        final List<Object> got = new ArrayList<>();
        ChunkFileManager.MessageListener listener = new ChunkFileManager.MessageListener() {
            @Override
            public void handleMessage(Message msg, boolean isMainLooper) {
                // Records what, obj and the looper flag as one string, so both order and content
                // can be compared.
                got.add(msg.what + ":" + msg.obj + ":" + isMainLooper);
            }
        };
        ChunkFileManager bus = ChunkFileManager.getInstance();
        bus.registerListener(listener);
        bus.sendResult(true, 0, 91256, "success");
        // The 100 here holds this message back: it is missing after idle() and present after 100
        // ms more of looper time.
        bus.sendDataMessage(true, 100, 91246, 3, 3, "later");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got.size());
        assertEquals("91256:success:true", got.get(0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertEquals("91246:later:true", got.get(1));

        bus.unregisterListener(listener);
        bus.sendEvent(true, 0, 91243);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, got.size());
        assertTrue(bus.getCurrentSession() != null);
    }
}
