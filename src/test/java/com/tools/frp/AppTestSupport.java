package com.tools.frp;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.tools.frp.activities.MainActivity;
import com.tools.frp.config.AppConfig;
import com.tools.frp.database.LogDatabase;
import com.tools.frp.host.ShadowJallerel;
import com.tools.frp.pager.LogPagerAdapter;
import com.tools.frp.service.FrpService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Test helper: starts the app as the launcher does, and does for the services the part of
 * Android that Robolectric leaves out.
 */
public class AppTestSupport {

    private static final List<ServiceController<? extends FrpService>> services = new ArrayList<>();

    /**
     * The app keeps process-wide singletons; each test is a new process for them.
     */
    public static void resetProcess() throws Exception {
        for (Class<?> type : new Class<?>[]{AppConfig.class, LogDatabase.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Field running = ShadowJallerel.class.getDeclaredField("running");
        running.setAccessible(true);
        ((Set<?>) running.get(null)).clear();
        services.clear();
    }

    public static ActivityController<MainActivity> launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /**
     * The view of the tab's page, or null before the pager has made it.
     */
    public static View page(MainActivity activity, int tab) {
        ViewPager pager = activity.findViewById(R.id.mViewPager);
        return ((LogPagerAdapter) pager.getAdapter()).getItem(tab).getView();
    }

    public static FloatingActionButton fab(MainActivity activity, int tab) {
        return page(activity, tab).findViewById(R.id.fab);
    }

    public static boolean shows(FloatingActionButton fab, int color, int icon) {
        return fab.getBackgroundTintList().getDefaultColor() == ContextCompat.getColor(fab.getContext(), color)
                && fab.getDrawable() != null
                && shadowOf(fab.getDrawable()).getCreatedFromResId() == icon;
    }

    public static boolean running(MainActivity activity, int tab) {
        return shows(fab(activity, tab), R.color.runningColor, R.drawable.ic_stop_black_24dp);
    }

    /**
     * Starts the tab's service from its button and waits until the tab shows it running.
     */
    public static <T extends FrpService> T start(MainActivity activity, Class<T> type, int tab)
            throws InterruptedException {
        T service = prepareService(type);
        fab(activity, tab).performClick();
        deliverStart();
        idleUntil(() -> running(activity, tab));
        return service;
    }

    /**
     * Runs the main looper until the condition holds, letting the app's threads work meanwhile.
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            syncServices();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached");
    }

    /**
     * Creates the service that bindService reaches, as BIND_AUTO_CREATE does, and answers
     * bindService with the service's own binder.
     */
    public static <T extends FrpService> T prepareService(Class<T> type) {
        ServiceController<T> controller = Robolectric.buildService(type).create();
        ComponentName name = new ComponentName(RuntimeEnvironment.getApplication(), type);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                name, controller.get().onBind(new Intent()));
        services.add(controller);
        return controller.get();
    }

    /**
     * Delivers the start command of the intent that the app last started a service with, and lists
     * the service as running.
     */
    public static Intent deliverStart() {
        // The binding requested first reaches the app first.
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
        Intent intent = started.get(started.size() - 1);
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        for (ServiceController<? extends FrpService> controller : services) {
            if (controller.get().getClass().getName().equals(intent.getComponent().getClassName())) {
                controller.withIntent(intent).startCommand(0, 1);
            }
        }
        syncServices();
        return intent;
    }

    /**
     * A service that stopped itself is destroyed and leaves the list of running services.
     */
    private static void syncServices() {
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (ServiceController<? extends FrpService> controller : new ArrayList<>(services)) {
            FrpService service = controller.get();
            boolean started = shadowOf(service).getLastForegroundNotification() != null;
            if (shadowOf(service).isStoppedBySelf()) {
                services.remove(controller);
                controller.destroy();
            } else if (started) {
                ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                info.service = new ComponentName(service, service.getClass());
                running.add(info);
            }
        }
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setServices(running);
    }
}
