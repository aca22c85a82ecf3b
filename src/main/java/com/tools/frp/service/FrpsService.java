/*
 * Runs frps through Jallerel for the version named in the start intent, under notification id 1001
 * and channel "FRPS". Its stop follows the same steps as FrpcService and also logs. It then ends
 * the whole process with System.exit(0), so no caller's code after stopFrp runs.
 */
package com.tools.frp.service;

import android.content.Intent;
import android.os.Message;

import com.tools.frp.util.Logger;

import jallerel.Jallerel;

/**
 * Frps server service.
 */
public class FrpsService extends FrpService {

    public FrpsService() {
        super("Frps");
        serviceType = 1; // frps
    }


    @Override
    protected void runNative(String frpConfig) {
        Jallerel.runFrps(version, frpConfig);
    }

    @Override
    protected void stopFrp() {
        try {
            if (state == ServiceState.Running) {
                // As in FrpcService, the native stop runs only once the state has reached Running.
                Jallerel.stopFrps(version);
                Logger.logInfo("Frp Service Stop");
            }
            if (stopLatch != null && stopLatch.getCount() > 0) {
                stopLatch.countDown();
            }

            state = FrpService.ServiceState.Stop;
            sendToClient(Message.obtain(null, 3));
        } catch (Exception e) {
            Logger.logError("stopFrp: " + e.getMessage(), e);
        }

        stopLatch = null;
        // Exits the process, which ends everything else running in it and skips the stopSelf that
        // callers issue next.
        System.exit(0);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        version = intent.getStringExtra("version");
        // A missing or unknown version falls back to "0.30.0".
        if (!VERSIONS.contains(version)) {
            version = "0.30.0";
        }
        startFrp();
    }

    @Override
    protected int getNotificationId() {
        return 1001;
    }

    @Override
    public String getChannelName() {
        return "FRPS";
    }
}
