/*
 * Drives one frp service, client or server as picked by mType, from the UI. It loads the config
 * file, binds the service and exchanges Message objects with it through Messengers, and publishes
 * the service's status codes through mWhatFrp. The service replies to mHandler, which unbinds when
 * it reports a stop. A static map from connection to service messenger lets a later instance
 * reattach in updateStatus. As a LifecycleObserver it reloads the config on start and refreshes
 * status on resume.
 */
package com.tools.frp.viewmodel;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.tools.frp.App;
import com.tools.frp.FrpConfigFiles;
import com.tools.frp.annotation.FrpType;
import com.tools.frp.annotation.FrpVersion;
import com.tools.frp.config.AppConfig;
import com.tools.frp.pager.connection.ServiceConnectionCallback;
import com.tools.frp.service.FrpService;
import com.tools.frp.service.FrpcService;
import com.tools.frp.service.FrpsService;
import com.tools.frp.util.Logger;
import com.tools.frp.util.ServiceUtils;
import com.tools.frp.util.StreamUtils;
import com.tools.frp.util.ThreadPool;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.util.HashMap;
import java.util.Map;

@Keep
public class FrpClientServerViewModel extends AndroidViewModel implements LifecycleObserver {
    /**
     * Static so that it outlives this ViewModel: an instance created after the service was bound
     * finds the service's Messenger here through the App's stored ServiceConnection. Entries are
     * added in onServiceConnected and removed when a stop message unbinds.
     */
    private static final Map<ServiceConnection, Messenger>
            sConnectionMessengerMap = new HashMap<>();
    private MutableLiveData<String> mConfigContent = new MutableLiveData<>();
    private MutableLiveData<Integer> mWhatFrp = new MutableLiveData<>();
    private MutableLiveData<String> mRunServiceFailed = new MutableLiveData<>();
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mWhatFrp.setValue(msg.what);
            // 3: the service has stopped
            if (msg.what == 3) {
                // A stop arriving when this instance holds no connection, or carrying arg1 of -1,
                // only updates the status and leaves any binding in place.
                if (mServiceConnection == null
                        || msg.arg1 == -1) {
                    return;
                }
                try {
                    ((App) getApplication()).unbindFrpService(getServiceClass());
                    sConnectionMessengerMap.remove(mServiceConnection);
                } catch (BindException e) {
                    Logger.logError(e.getMessage(), e);
                    mWhatFrp.postValue(3);
                } finally {
                    // Cleared even when unbinding throws, so a later startFrp finds no messenger
                    // and, once the service is no longer running, binds afresh.
                    mServiceConnection = null;
                    mServerMessenger = null;
                }
            }
        }
    };
    private Messenger mMessenger = new Messenger(mHandler);
    private Messenger mServerMessenger;
    private ServiceConnection mServiceConnection;
    @FrpType
    private int mType;
    @FrpVersion
    private String mVersion = "0.30.0";

    public FrpClientServerViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Maps mType to a service class: 1 gives FrpsService, 0 gives FrpcService, and any other value
     * throws. Because mType defaults to 0, a ViewModel whose setType was never called drives
     * FrpcService.
     */
    @NonNull
    private Class<? extends FrpService> getServiceClass() {
        switch (mType) {
            case 1:
                return FrpsService.class;
            case 0:
                return FrpcService.class;
        }
        throw new RuntimeException("not support type");
    }

    /**
     * When the service already runs, sends message 0 over the stored messenger instead of binding
     * again; if the connection has not yet delivered a messenger, the call does nothing. Otherwise
     * it binds with mVersion.
     */
    private void startFrp(Class<? extends FrpService> serviceClass) {
        if (ServiceUtils.isServiceRunning(serviceClass.getName())) {
            if (mServerMessenger != null) {
                try {
                    mServerMessenger.send(Message.obtain(null, 0));
                } catch (RemoteException e) {
                    Logger.logError(e.getMessage(), e);
                }
            }
        } else {
            try {
                mServiceConnection = ((App) getApplication()).bindFrpService(serviceClass,
                        mVersion, new ServiceConnectionCallback() {
                            @Override
                            public void onServiceConnected(ComponentName name, IBinder service) {
                                mServerMessenger = new Messenger(service);
                                // register this side's messenger with the service
                                Message msg = Message.obtain(null, -1);
                                msg.replyTo = mMessenger;
                                try {
                                    mServerMessenger.send(msg);
                                } catch (RemoteException e) {
                                    Logger.logError(e.getMessage(), e);
                                }
                                // Keyed by the connection returned from bindFrpService, so
                                // updateStatus in another instance can look this messenger up.
                                sConnectionMessengerMap.put(mServiceConnection, mServerMessenger);
                            }

                            @Override
                            public void onServiceDisconnected(ComponentName name) {
                                Logger.logDebug("onServiceDisconnected() called with: name = ["
                                        + name + "]");
                            }
                        });
                // Reached only when bindFrpService did not throw, so a failed bind leaves the
                // stored version for this type unchanged and instead posts the stopped code 3.
                AppConfig.getInstance().setFrpVersion(mType, mVersion);
            } catch (BindException e) {
                Logger.logError(e.getMessage(), e);
                mWhatFrp.postValue(3);
            }
        }
    }

    public MutableLiveData<String> getConfigContent() {
        return mConfigContent;
    }

    public MutableLiveData<String> getRunServiceFailed() {
        return mRunServiceFailed;
    }

    public MutableLiveData<Integer> getWhatFrp() {
        return mWhatFrp;
    }

    /**
     * Runs on the shared executor, hence postValue. When the config file is missing, it is first
     * created from the bundled asset named def_ plus the config file name, and that text is posted
     * directly; if copying throws, the code falls through and still tries to read the file.
     */
    public void loadConfigContent() {
        ThreadPool.getExecutor().execute(() -> {
            File file = new File(AppConfig.getInstance().getFrpPath(),
                    FrpConfigFiles.getConfigFileName(mType));
            if (!file.exists()) {
                try (InputStream asset = getApplication().getAssets()
                        .open("def_" + FrpConfigFiles.getConfigFileName(mType))) {
                    String backup = StreamUtils.readToString(asset, "utf-8");
                    FileUtils.write(file, backup, "utf-8");
                    mConfigContent.postValue(backup);
                    return;
                } catch (IOException e) {
                    Logger.logError("获取FRP默认数据失败", e);
                }
            }
            try {
                mConfigContent.postValue(FileUtils.readFileToString(file, "utf-8"));
            } catch (IOException e) {
                Logger.logError("获取FRP失败", e);
            }
        });
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        loadConfigContent();
    }

    public void setType(@FrpType int type) {
        this.mType = type;
    }

    public void setVersion(String version) {
        this.mVersion = version;
    }

    public void startOrStopServer() {
        startFrp(getServiceClass());
    }

    /**
     * Reattaches to an already running service by taking the App's stored connection, finding its
     * messenger in the static map and re-registering mMessenger with message -1, so status replies
     * reach this instance. If no messenger is mapped yet, it returns without touching mWhatFrp; if
     * the service is not running, it posts 3.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void updateStatus() {
        Class<? extends FrpService> service = getServiceClass();

        if (ServiceUtils.isServiceRunning(service.getName())) {
            mServiceConnection = ((App) getApplication()).getServiceConnection(service);
            mServerMessenger = sConnectionMessengerMap.get(mServiceConnection);
            if (mServerMessenger == null) {
                return;
            }
            try {
                Message msg = Message.obtain(null, -1);
                msg.replyTo = mMessenger;
                mServerMessenger.send(msg);
            } catch (RemoteException e) {
                Logger.logError(e.getMessage(), e);
            }
        } else {
            mWhatFrp.postValue(3);
        }
    }
}
