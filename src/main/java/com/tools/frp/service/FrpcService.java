/*
 * Runs frpc through Jallerel for the version named in the start intent, under notification id 1000
 * and channel "FRPC". A stop halts the native client only once it has reached Running, then
 * releases startFrp's latch and reports state 3.
 */
package com.tools.frp.service;

import android.content.Intent;
import android.os.Message;

import jallerel.Jallerel;

public class FrpcService extends FrpService {

    public FrpcService() {
        super("Frpc");
        serviceType = 0; // frpc
    }

    @Override
    protected void runNative(String frpConfig) {
        Jallerel.runFrpc(version, frpConfig);
    }

    @Override
    protected void stopFrp() {
        try {
            // The native stop is skipped while the state is Creating, because Running is set only
            // after runNative returns.
            if (state == ServiceState.Running) {
                Jallerel.stopFrpc(version);
            }
            if (stopLatch != null && stopLatch.getCount() > 0) {
                stopLatch.countDown();
            }

            state = ServiceState.Stop;
            sendToClient(Message.obtain(null, 3));
        } catch (Exception e) {
        }

        // Cleared even when a step above throws, so a later stopFrp finds no latch.
        stopLatch = null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing extra gives null, which VERSIONS does not contain, so it falls back to
        // "0.30.0" like any unknown version.
        version = intent.getStringExtra("version");
        if (!VERSIONS.contains(version)) {
            version = "0.30.0";
        }
        startFrp();
    }

    @Override
    protected int getNotificationId() {
        return 1000;
    }

    @Override
    public String getChannelName() {
        return "FRPC";
    }
}
