/*
 * Keeps the process alive by holding bindings to this service. keepAlive binds with
 * BIND_AUTO_CREATE, which creates the service if needed, and returns the new ServiceConnection as
 * an opaque token. releaseKeepAlive unbinds that token and stops the service. Both static entry
 * points are synchronized on the class, so binds and releases do not interleave.
 */
package com.velbetec.speechtrainer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;

import app.logging.LogKt;
import app.logging.Logger;

/**
 * Service that callers bind to in order to keep the process alive.
 */
public class OriginOfLifeService extends Service {

    static int keepAliveCount = 0;

    /*
     * Provides the interface that clients use to communicate with
     * the service.
     */
    private final IBinder binder = new LocalBinder();

    /**
     * @return obj to send to releaseKeepAlive
     */
    public static Object keepAlive(Context context) {
        return bindKeepAlive(context, -1,-1, null, null);
    }

    private static synchronized Object bindKeepAlive(Context origin, int placementType, int titleIdNumber, String placementUri, String jsonProduct) {
        LogKt.debugWithTag(TAG, "keepMeAlive called");
        // Each call makes a new connection, so each caller holds its own binding and releases only
        // that one.
        ServiceConnection serviceConnection=createServiceConnection();
        // BIND_NOT_FOREGROUND keeps this binding from raising the service's process to foreground
        // priority. The bind result is only logged, and the token is returned either way.
        boolean openResult = origin.bindService(new Intent(origin, OriginOfLifeService.class), serviceConnection, BIND_AUTO_CREATE | BIND_NOT_FOREGROUND);
        LogKt.debugWithTag(TAG, "?: Did `bindService` call return success: "+openResult);
        return serviceConnection;
    }

    public static synchronized void releaseKeepAlive(Context origin,Object serviceConnection) {
        Logger.debug(TAG, "noNeedToKeepMeAlive called.");
        // Needs the object returned by keepAlive; anything else fails the cast.
        origin.unbindService((ServiceConnection) serviceConnection);
        // While other auto-create bindings remain, stopService ends only the started state. The
        // service is destroyed once no binding or start is left.
        origin.stopService(new Intent(origin,OriginOfLifeService.class));
    }

    private static ServiceConnection createServiceConnection() {
        return new BoundServiceConnection();
    }

    @Override
    public void onCreate() {
        Logger.debug(TAG,"Created!");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info(TAG, "Received start id " + startId + ": " + intent);

        // Keep service running until explicitly stopped.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.debug(TAG,"onBind: "+intent);
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.debug(TAG,"onUnbind: "+intent);
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG,"Destroy!");
    }

    /**
     * Inner helper classes
     */

    private class LocalBinder extends Binder {
    }

    private static final String TAG = "OriginOfLifeService";
}
