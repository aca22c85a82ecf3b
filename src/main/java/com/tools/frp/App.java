/*
 * Holds a process-wide reference to the application, sets up the toast and service helpers at
 * startup, and manages bindings to FrpService subclasses. bindFrpService binds to the service,
 * then also starts it (as a foreground service from Android O on), so the service can outlive the
 * binding. The connection is stored by service class so that unbindFrpService and
 * getServiceConnection can find it later. A class must be bound through bindFrpService before
 * unbindFrpService can succeed for it.
 */
package com.tools.frp;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import androidx.appcompat.app.AppCompatDelegate;

import com.tools.frp.pager.connection.ServiceConnectionCallback;
import com.tools.frp.service.FrpService;
import com.tools.frp.util.ServiceUtils;
import com.tools.frp.util.ToastUtils;

import java.net.BindException;
import java.util.HashMap;
import java.util.Map;

public class App extends Application {
    /**
     * Assigned in onCreate, so getInstance returns null until the application has been created.
     */
    private static App instance;
    /**
     * Holds one connection per service class; a later bind for the same class replaces the stored
     * entry.
     */
    private Map<Class<? extends FrpService>, ServiceConnection> serviceConnections = new HashMap<>();

    public static App getInstance() {
        return instance;
    }

    /**
     * The entry is removed only after unbindService returns normally, so after a failure the map
     * still holds it.
     */
    public void unbindFrpService(Class<? extends FrpService> frpService) throws BindException {
        ServiceConnection serviceConnection = serviceConnections.get(frpService);

        if (serviceConnection == null) {
            throw new BindException("service is not bind");
        } else {
            try {
                unbindService(serviceConnection);
                serviceConnections.remove(frpService);
            } catch (Exception e) {
                throw new BindException("service is not bind");
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the helpers are initialised, so code they trigger can already call
        // getInstance.
        instance = this;
        ServiceUtils.setContext(this);
        ToastUtils.setContext(this);
        // Lets AppCompat load vector drawables from resources on older API levels.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * The version string reaches the service as the "version" intent extra; callback may be null,
     * and the connection then ignores both events.
     */
    public ServiceConnection bindFrpService(Class<? extends FrpService> frpService, String version, ServiceConnectionCallback callback) throws BindException {
        Intent intent = new Intent(this, frpService);
        intent.putExtra("version", version);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (callback == null) return;
                callback.onServiceConnected(name, service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                if (callback == null) return;
                callback.onServiceDisconnected(name);
            }
        };
        // BIND_AUTO_CREATE creates the service if it is not running, and BIND_IMPORTANT raises its
        // priority while bound.
        boolean isBind = bindService(intent, connection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        // On a failed bind, nothing is started and nothing is stored.
        if (!isBind) throw new BindException("bind failed");
        // From Android O, startForegroundService is used, and the platform then expects the
        // service to call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
        // Stored only after the bind and start calls have returned.
        serviceConnections.put(frpService, connection);
        return connection;
    }

    /**
     * Returns null for a class that is not currently bound through this object.
     */
    public ServiceConnection getServiceConnection(Class<? extends FrpService> frpService) {
        return serviceConnections.get(frpService);
    }
}
