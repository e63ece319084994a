/*
 * An Android service whose constructor, message handler, onBind, onCreate and onStartCommand each
 * pass their receiver, arguments and a fixed integer tag to a static native bridge; the Java side
 * keeps no state of its own.
 */
package com.evdetra.zeus.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.bangcle.andJni.JniLib1623898157;

public class ZeusService extends Service
{
    public ZeusService() {
        new Messenger(new MessageHandler());
    }

    public class MessageHandler extends Handler{
        @Override
        public void handleMessage(Message message) {
            JniLib1623898157.cV(this, message, 99);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The bridge's result is cast to IBinder, so a value of any other type throws
        // ClassCastException here.
        return (IBinder)JniLib1623898157.cL(this, intent, 101);
    }

    @Override
    public void onCreate() {
        JniLib1623898157.cV(this, 102);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The returned int becomes the service's start mode, taken as-is from the bridge.
        return JniLib1623898157.cI(this, intent, flags, startId, 103);
    }
}
