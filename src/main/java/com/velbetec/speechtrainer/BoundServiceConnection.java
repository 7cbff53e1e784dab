/*
 * Counts live bound-service connections by raising OriginOfLifeService.keepAliveCount on each
 * connect callback and lowering it on each disconnect callback, logging the new count both times.
 */
package com.velbetec.speechtrainer;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.logging.LogKt;

class BoundServiceConnection implements ServiceConnection {
    @Override
    public void onServiceConnected(final ComponentName name, final IBinder service) {
        ++OriginOfLifeService.keepAliveCount;
        LogKt.debugWithTag("OriginOfLifeService", "onConnected to BoundService Now have" + OriginOfLifeService.keepAliveCount + "bound objects.");
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        --OriginOfLifeService.keepAliveCount;
        LogKt.debugWithTag("OriginOfLifeService", "onDisconnected from BoundService. Now have" + OriginOfLifeService.keepAliveCount + "bound objects.");
    }
}
