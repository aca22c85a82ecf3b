/*
 * Runs one frp process per service type as a foreground IntentService and reports its state to a
 * bound client through Messenger messages. onStartCommand registers a "stop_frp" receiver and
 * posts the foreground notification. The subclass's onHandleIntent then calls startFrp, which
 * marks the state Creating, runs runNative on the shared thread pool, and blocks the worker thread
 * until stopFrp counts down stopLatch. The state becomes Running only after runNative returns, and
 * the notification then offers a stop action that carries the receiver's random token. Message 0,
 * that broadcast and a failed start all lead to stopFrp followed by stopSelf.
 */
package com.tools.frp.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.tools.frp.FrpConfigFiles;
import com.tools.frp.R;
import com.tools.frp.annotation.FrpType;
import com.tools.frp.config.AppConfig;
import com.tools.frp.database.LogDatabase;
import com.tools.frp.util.Logger;
import com.tools.frp.util.ThreadPool;
import com.tools.frp.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;

/**
 * FRP 服务抽象类
 */
public abstract class FrpService extends IntentService {

    /**
     * use for stop frp(on onHandleIntent() method)
     */
    protected CountDownLatch stopLatch = null;
    /**
     * Supported versions, newest first. Subclasses replace any version not in this list with
     * "0.30.0".
     */
    public static final List<String> VERSIONS = new ArrayList<>();

    static {
        VERSIONS.add("0.30.0");
        VERSIONS.add("0.29.0");
        VERSIONS.add("0.28.2");
        VERSIONS.add("0.27.1");
    }

    /**
     * frp type. default is frpc.
     */
    @FrpType
    protected int serviceType = 0;

    /**
     * frp version
     */
    protected String version = VERSIONS.get(0);

    /**
     * service state, default value is {@link ServiceState#Stop}
     */
    protected ServiceState state = ServiceState.Stop;

    /**
     * client's messenger.
     */
    protected Messenger clientMessenger;

    /**
     * handler for message from client.
     */
    @SuppressLint("HandlerLeak")
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handler is built with the no-argument Handler constructor, so it runs on the
            // looper of the thread that creates the service. Replies carry state.ordinal() + 1,
            // the same codes startFrp sends: Creating 1, Running 2, Stop 3.
            switch (msg.what) {
                case -1: {   //client registers its messenger and asks for the state
                    // Only the latest registered client is kept; an earlier one stops receiving
                    // messages.
                    clientMessenger = msg.replyTo;
                    Message reply = Message.obtain(null, state.ordinal() + 1);
                    // arg1 echoes -1, so the reply to a registration differs from the reply to -2,
                    // whose arg1 stays 0.
                    reply.arg1 = msg.what;
                    sendToClient(reply);
                    break;
                }
                case -2: {   //client asks for the state
                    Message sendMsg = Message.obtain(null, state.ordinal() + 1);
                    sendToClient(sendMsg);
                    break;
                }
                case 0: {    //stop frp service.
                    // Stops frp first so the latch is released, then ends the service.
                    stopFrp();
                    stopSelf();
                    break;
                }
            }
        }
    };

    /**
     * messenger for communication of service and client.
     */
    protected Messenger messenger = new Messenger(handler);

    public FrpService(String name) {
        super(name);
        // Called on every construction of a service instance, frpc or frps.
        LogDatabase.startLogListener();
    }

    /**
     * send message to the client, if one is registered.
     */
    protected void sendToClient(Message message) {
        // Reads the field once, so the null check and the send use the same Messenger even if the
        // handler replaces the client meanwhile.
        Messenger client = clientMessenger;
        if (client == null) {
            return;
        }
        try {
            client.send(message);
        } catch (RemoteException e) {
            // A failed send is only logged; the state tracking goes on.
            Logger.logError(e.getMessage(), e);
        }
    }

    /**
     * start run frp server.
     * <p>messages to the client: 1 = starting, 2 = running, 3 = stopped.</p>
     */
    protected void startFrp() {
        final int frpType = serviceType; // current frp type. frpc or frps
        // A start while already Running only tells the client 2 and leaves the existing frp alone.
        if (state == ServiceState.Running) {  //running...
            if (clientMessenger != null) {
                sendToClient(Message.obtain(null, 2));
            }
            return;
        }

        // The latch exists before any stop can come, so a stopFrp at any later point releases it.
        CountDownLatch latch = stopLatch = new CountDownLatch(1);
        state = ServiceState.Creating;
        // Refreshes the notification without calling startForeground again; onStartCommand has
        // already done that.
        updateNotification(state, false);
        if (clientMessenger != null) {
            sendToClient(Message.obtain(null, 1));
        }

        // frp config file path.
        File frpConfig = new File(AppConfig.getInstance().getFrpPath(),
                FrpConfigFiles.getConfigFileName(frpType));
        // runNative runs on the shared cached pool, not on the IntentService worker. The worker
        // then waits on the future and the latch below.
        Future<Object> future = ThreadPool.getExecutor().submit(() -> {
            try {
                // frp start. native call!!!
                runNative(frpConfig.getAbsolutePath());
                Logger.logInfo("onHandleIntent: \u670d\u52a1\u5f00\u59cb");

                //start ok
                state = ServiceState.Running;
                // The state has just become Running, so this refresh adds the stop action to the
                // notification.
                updateNotification(state, false);
                sendToClient(Message.obtain(null, 2));
            } catch (Exception e) {
                Logger.logError("onHandleIntent: " + e.getMessage(), e);
                // Toasts are shown on the main looper, so the error text is posted there from this
                // pool thread.
                new Handler(Looper.getMainLooper()).post(() -> ToastUtils.showLong(e.getMessage()));

                // A failed start goes through message 0, so stopFrp releases the latch and the
                // worker below stops waiting.
                handler.sendMessage(Message.obtain(handler, 0));
            }
            return null;
        });

        // The task catches its own Exceptions, so this catch chiefly sees an interrupted wait or
        // an Error wrapped by the future.
        try {  //wait frp stopped.
            // future.get() returns once runNative has returned or failed.
            future.get();
            // Blocks until this service's stopFrp counts down.
            latch.await();
        } catch (Exception e) {
            Logger.logError("onHandleIntent: " + e.getMessage(), e);
            new Handler(Looper.getMainLooper()).post(() -> ToastUtils.showLong(e.getMessage()));
        } finally {
            Logger.logInfo("service end.");
        }


        // Once the latch opens, the client gets 3 and message 0 makes the handler run the
        // subclass's stopFrp and stopSelf once more.
        sendToClient(Message.obtain(null, 3));
        handler.sendMessage(Message.obtain(handler, 0));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding hands out the messenger, so bound clients talk to the service only through
        // handler messages.
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is created in onStartCommand, so a service that was only bound has none to
        // unregister.
        if (stopReceiver != null) {
            getBaseContext().unregisterReceiver(stopReceiver);
        }
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        // Registers once per instance. Later start commands reuse the receiver, which keeps its
        // token, and with it the notification's stop action, unchanged.
        if (stopReceiver == null) {
            stopReceiver = new StopReceiver();
            getBaseContext().registerReceiver(stopReceiver, new IntentFilter("stop_frp"));
        }
        // Every start command calls startForeground with the current state.
        updateNotification(state, true);
        // super queues the intent for onHandleIntent on the IntentService worker thread.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.logInfo("onUnbind() called with: intent = [" + intent + "]");
        return super.onUnbind(intent);
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        super.unbindService(conn);
        Logger.logInfo("unbindService() called with: conn = [" + conn + "]");
    }

    /**
     * get state message.
     *
     * @param state service state.
     */
    public String getStateText(@NonNull ServiceState state) {
        // Creating and Stop both show the creating text.
        switch (state) {
            case Running: {
                return getString(R.string.frp_running);
            }
            case Creating:
            case Stop:
            default: {
                return getString(R.string.creating_service);
            }
        }
    }

    /**
     * update notification for foreground service.
     *
     * @param state      service state.
     * @param foreground foreground service?
     */
    private void updateNotification(ServiceState state, boolean foreground) {
        // The channel id and the channel name are both the subclass's channel name, for example
        // "FRPC".
        String channelId = getChannelName();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 在API>=26的时候，必须要创建通知渠道
            String channelName = getChannelName();
            NotificationManager notificationManager =
                    getApplication().getSystemService(NotificationManager.class);
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);
            // The channel is created, at low importance, only when it does not exist yet.
            if (notificationChannel == null) {
                notificationManager.createNotificationChannel(new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW));
            }
        }

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(getBaseContext(), channelId);
        builder.setContentTitle(getChannelName());
        builder.setContentText(getStateText(state));
        builder.setSound(null);
        builder.setVibrate(null);
        builder.setLights(0, 0, 0);
        builder.setDefaults(8);
        builder.setOnlyAlertOnce(true);

        // Type 0 gets the frpc icon, type 1 the frps icon, and any other value the generic one.
        if (serviceType == 0) {  //frpc
            builder.setSmallIcon(R.drawable.ic_notication_frpc_small_icon);
        } else if (serviceType == 1) { //frps
            builder.setSmallIcon(R.drawable.ic_notication_frps_small_icon);
        } else {
            builder.setSmallIcon(R.drawable.ic_notication_small_icon);
        }

        // The stop action appears only while the service is Running. Every caller passes this same
        // field as the parameter, so the two values agree.
        if (this.state == ServiceState.Running) {
            // stop frp
            Intent stopFrpActionIntent = new Intent("stop_frp");
            // Restricted to this package, and carrying the type and token that StopReceiver
            // checks.
            stopFrpActionIntent.setPackage(getPackageName());
            stopFrpActionIntent.putExtra("type", serviceType);
            if (stopReceiver != null) {
                stopFrpActionIntent.putExtra("token", stopReceiver.token);
            }

            // The notification id also serves as the request code, so frpc and frps keep separate
            // PendingIntents. FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getBaseContext(), getNotificationId(),
                    stopFrpActionIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            builder.addAction(R.drawable.ic_stop_white_24dp,
                    getString(R.string.title_stop_action),
                    pendingIntent);
        }

        Notification notification = builder.build();
        // Posting under the same id replaces this service's previous notification rather than
        // adding another.
        NotificationManagerCompat.from(getBaseContext())
                .notify(getNotificationId(), notification);
        if (foreground) {
            startForeground(getNotificationId(), notification);
        }
    }

    /**
     * stop frp
     */
    protected abstract void stopFrp();

    /**
     * run frp. run native method!
     *
     * @param frpConfig frp config file path.
     */
    protected abstract void runNative(String frpConfig);

    /**
     * get notification id.
     */
    protected abstract int getNotificationId();

    /**
     * get notification channel name.
     */
    public abstract String getChannelName();

    /**
     * service state.
     */
    public enum ServiceState {
        /**
         * Order matters: ordinal() + 1 is the code sent to clients, so reordering the values
         * changes those numbers.
         */
        Creating,
        Running,
        Stop
    }

    /**
     * receiver for the "stop_frp" broadcast.
     */
    private StopReceiver stopReceiver;

    /**
     * Registered in onStartCommand on the base context. It stops frp only when the broadcast names
     * this service's type and carries the matching token.
     */
    private class StopReceiver extends BroadcastReceiver {

        /**
         * random value carried by the notification's stop action.
         */
        private final String token = UUID.randomUUID().toString();

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            if (action == null) {
                return;
            }

            switch (action) {
                case "stop_frp": {
                    // Both services listen for the same action. A broadcast for the other type, or
                    // one without a type (read as -1), is ignored.
                    if (serviceType != intent.getIntExtra("type", -1)) {
                        return;
                    }
                    // The token must equal this instance's random value, which the notification's
                    // stop action carries.
                    if (!token.equals(intent.getStringExtra("token"))) {
                        return;
                    }
                    stopFrp();
                    stopSelf();
                    break;
                }
            }
        }
    }
}
