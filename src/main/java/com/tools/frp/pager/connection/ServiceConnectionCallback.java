package com.tools.frp.pager.connection;

import android.content.ComponentName;
import android.os.IBinder;

/**
 * Callback mirroring the platform service connection events.
 */
public interface ServiceConnectionCallback {
    /**
     * Called when a connection to the service has been established.
     *
     * @param name    The component name of the connected service.
     * @param service The IBinder of the service's communication channel.
     */
    void onServiceConnected(ComponentName name, IBinder service);

    /**
     * Called when a connection to the service has been lost.
     *
     * @param name The component name of the disconnected service.
     */
    void onServiceDisconnected(ComponentName name);
}
