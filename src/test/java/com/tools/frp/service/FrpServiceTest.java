/*
 * Tests the frpc and frps services as driven from their tabs, with AppTestSupport standing in for
 * the system's part in binding and starting. A start follows fixed steps: prepare the service so
 * bindService reaches it, click the tab's button, deliver the start command, then poll until the
 * button shows the running colour and stop icon. Library state is checked through Jallerel's
 * isFrpcRunning and isFrpsRunning for the default version. The tests cover the picked version, the
 * notification and its stop action, the checks on the stop broadcast, a stop that arrives while
 * frpc is still starting, a failed start, and returning to a running service.
 */
package com.tools.frp.service;

import static com.tools.frp.AppTestSupport.deliverStart;
import static com.tools.frp.AppTestSupport.fab;
import static com.tools.frp.AppTestSupport.idleUntil;
import static com.tools.frp.AppTestSupport.prepareService;
import static com.tools.frp.AppTestSupport.running;
import static com.tools.frp.AppTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.MenuItem;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.tools.frp.AppTestSupport;
import com.tools.frp.R;
import com.tools.frp.activities.MainActivity;
import com.tools.frp.config.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import jallerel.Jallerel;

@RunWith(RobolectricTestRunner.class)
public class FrpServiceTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetProcess();
        activity = AppTestSupport.launch().get();
    }

    private boolean stopped(int tab) {
        // The stopped look is the accent colour with the send icon, the counterpart of running.
        return AppTestSupport.shows(fab(activity, tab), R.color.colorAccent, R.drawable.ic_send_black_24dp);
    }

    private MenuItem editItem() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The edit action's enabled state shows whether the activity treats frpc as running.
        return toolbar.getMenu().findItem(R.id.action_edit);
    }

    private Notification notification(int id) {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Notifications are looked up by the id the service posted them under.
        return shadowOf(manager).getNotification(id);
    }

    @Test
    public void pickedVersionGoesToTheServiceAndIsSaved() throws Exception {
        // The spinner is looked up from the root view of tab 0's page.
        Spinner spinner = fab(activity, 0).getRootView().findViewById(R.id.version_spinner);
        // The assertions below expect position 2 to hold version 0.28.2.
        spinner.setSelection(2);
        FrpcService service = prepareService(FrpcService.class);
        // Runs the looper once so the selection takes effect before the click reads it.
        idleUntil(() -> true);
        fab(activity, 0).performClick();

        // The start intent carries the picked version, and the choice is saved for type 0 at the
        // same time.
        assertEquals("0.28.2", deliverStart().getStringExtra("version"));
        assertEquals("0.28.2", AppConfig.getInstance().getFrpVersion(0));
        idleUntil(() -> running(activity, 0));
        // The service itself uses the version it received.
        assertEquals("0.28.2", service.version);
    }

    @Test
    public void frpcStartsFromItsTab() throws Exception {
        start(activity, FrpcService.class, 0);

        // The library reports the default frpc, 0.30.0, as running.
        assertTrue(Jallerel.isFrpcRunning("0.30.0"));
        // Editing is disabled while frpc runs.
        assertFalse(editItem().isEnabled());
        Notification notification = notification(1000);
        assertEquals(app.getString(R.string.frp_running),
                notification.extras.getString(Notification.EXTRA_TEXT));
        // The first action of the running notification is the stop action.
        assertEquals(app.getString(R.string.title_stop_action), notification.actions[0].title);
    }

    @Test
    public void frpcStopsFromItsTab() throws Exception {
        start(activity, FrpcService.class, 0);
        fab(activity, 0).performClick();
        idleUntil(() -> stopped(0));

        assertFalse(Jallerel.isFrpcRunning("0.30.0"));
        assertTrue(editItem().isEnabled());
        // Stopping makes the activity unbind its one service connection.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    // Its stop ends the process, so no test stops frps.
    @Test
    public void frpsStartsFromItsTab() throws Exception {
        ((ViewPager) activity.findViewById(R.id.mViewPager)).setCurrentItem(1);
        // Tab 1's page exists only after the pager has moved to it, which the line above does.
        start(activity, FrpsService.class, 1);

        assertTrue(Jallerel.isFrpsRunning("0.30.0"));
        // Starting frps leaves the Frpc tab showing stopped.
        assertTrue(stopped(0));
        // The frps notification uses its own id, separate from frpc's.
        assertEquals(app.getString(R.string.frp_running),
                notification(1001).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void stoppingFrpcLeavesFrpsRunning() throws Exception {
        ViewPager pager = activity.findViewById(R.id.mViewPager);
        start(activity, FrpcService.class, 0);
        // The pager is moved to each tab so that tab's page exists before its button is used.
        pager.setCurrentItem(1);
        start(activity, FrpsService.class, 1);
        pager.setCurrentItem(0);
        fab(activity, 0).performClick();
        idleUntil(() -> stopped(0));

        // Stopping frpc must not touch frps; both the tab and the library still show it running.
        assertTrue(running(activity, 1));
        assertTrue(Jallerel.isFrpsRunning("0.30.0"));
    }

    @Test
    public void stopWhileFrpcStartsEndsItOnceItRuns() throws Exception {
        // A pipe as the config holds the library's start until the test writes the text into it.
        File config = new File(AppConfig.getInstance().getFrpPath(), "frpc.ini");
        // The default config must exist before it can be swapped for a pipe.
        idleUntil(config::exists);
        byte[] text = Files.readAllBytes(config.toPath());
        assertTrue(config.delete());
        // The mkfifo tool must be present on the host; an exit status of 0 means the pipe was
        // created.
        assertEquals(0, new ProcessBuilder("mkfifo", config.getPath()).start().waitFor());
        FrpcService service = prepareService(FrpcService.class);
        // The service's worker looper thread is read by reflection and joined at the end to prove
        // that the start returns.
        Thread worker = ((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).getThread();
        fab(activity, 0).performClick();
        deliverStart();
        // Creating means the start is under way and held on the pipe.
        idleUntil(() -> service.state == FrpService.ServiceState.Creating);
        // A message with what 0 reaches the service's messenger; the next wait shows that it makes
        // the service stop itself.
        service.messenger.send(Message.obtain(null, 0));
        idleUntil(() -> shadowOf(service).isStoppedBySelf());
        // Writing the saved text into the pipe releases the held start.
        Files.write(config.toPath(), text);
        worker.join(2000);

        // The worker must finish within the 2000 ms join.
        assertFalse(worker.isAlive());
        // Once the delayed start completes, frpc is ended and the tab shows stopped.
        idleUntil(() -> !Jallerel.isFrpcRunning("0.30.0") && stopped(0));
    }

    @Test
    public void notificationStopActionStopsFrpc() throws Exception {
        FrpcService service = start(activity, FrpcService.class, 0);
        // Sends the stop action's PendingIntent, as a tap on the notification would.
        notification(1000).actions[0].actionIntent.send();
        idleUntil(() -> stopped(0));

        assertFalse(Jallerel.isFrpcRunning("0.30.0"));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void stopBroadcastWithWrongTypeOrTokenIsIgnored() throws Exception {
        FrpcService service = start(activity, FrpcService.class, 0);
        // The valid token is taken from the intent saved in the stop action's PendingIntent.
        String token = shadowOf(notification(1000).actions[0].actionIntent).getSavedIntent()
                .getStringExtra("token");
        // Three broadcasts are sent: the right token with type 1, type 0 with a wrong token, and
        // type 0 with no token; none may stop frpc.
        app.sendBroadcast(new Intent("stop_frp").putExtra("type", 1).putExtra("token", token));
        app.sendBroadcast(new Intent("stop_frp").putExtra("type", 0).putExtra("token", "x"));
        app.sendBroadcast(new Intent("stop_frp").putExtra("type", 0));
        // Runs the looper once so the broadcasts are delivered before the checks.
        idleUntil(() -> true);

        assertTrue(Jallerel.isFrpcRunning("0.30.0"));
        assertFalse(shadowOf(service).isStoppedBySelf());
        assertTrue(running(activity, 0));
    }

    @Test
    public void comingBackShowsTheRunningService() throws Exception {
        start(activity, FrpcService.class, 0);
        activity.finish();
        // A new main activity is launched while the service keeps running.
        MainActivity again = AppTestSupport.launch().get();

        // The new activity shows frpc as running without a new start being delivered.
        idleUntil(() -> running(again, 0));
    }

    @Test
    public void failedStartToastsAndShowsStopped() throws Exception {
        File config = new File(AppConfig.getInstance().getFrpPath(), "frpc.ini");
        idleUntil(config::exists);
        // A directory in place of the config file makes the start fail.
        assertTrue(config.delete() && config.mkdir());
        FrpcService service = prepareService(FrpcService.class);
        fab(activity, 0).performClick();
        deliverStart();
        // A failed start stops the service and returns the tab to the stopped look.
        idleUntil(() -> shadowOf(service).isStoppedBySelf() && stopped(0));

        // The toast names the config path that failed.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(config.getPath()));
        assertFalse(Jallerel.isFrpcRunning("0.30.0"));
    }

    @Test
    public void startWhileRunningOnlyRepeatsRunning() throws Exception {
        FrpcService service = start(activity, FrpcService.class, 0);
        // Calls startFrp again on its own thread while frpc is already running.
        Thread again = new Thread(service::startFrp);
        again.start();
        again.join(2000);

        // The repeated call must return within 2 seconds instead of blocking.
        assertFalse(again.isAlive());
        assertEquals(FrpService.ServiceState.Running, service.state);
        idleUntil(() -> running(activity, 0));
    }

    @Test
    public void unknownVersionFallsBackToTheDefault() throws Exception {
        // 9.9.9 is not a version the service knows.
        Intent intent = new Intent(app, FrpcService.class).putExtra("version", "9.9.9");
        // The service is built and started directly, with no activity or binding involved.
        FrpcService service = Robolectric.buildService(FrpcService.class, intent)
                .create().startCommand(0, 1).get();
        idleUntil(() -> service.state == FrpService.ServiceState.Running);

        // An unknown version falls back to the default 0.30.0.
        assertEquals("0.30.0", service.version);
        // Stops frpc directly, because nothing else in this test does.
        service.stopFrp();
    }
}
