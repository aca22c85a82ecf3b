// Stand-in for the frp library (the native code behind jallerel.Jallerel), which nothing served
// provides: a Robolectric shadow, registered in src/test/resources/robolectric.properties, that
// runs in place of Jallerel's native methods. A run reads the config file (a file it cannot read
// fails, as the library does), marks that kind as running, reports a line through the log
// listener and returns at once, as the library runs frp in the background; it starts no frp.
package com.tools.frp.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import jallerel.FrpLogListener;
import jallerel.Jallerel;

@Implements(Jallerel.class)
public class ShadowJallerel {

    private static final Set<String> running = ConcurrentHashMap.newKeySet();
    private static volatile FrpLogListener listener;

    // No native library to load or initialise.
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    public static void setFrpLogListener(FrpLogListener frpLogListener) {
        listener = frpLogListener;
    }

    @Implementation
    public static void runFrpc(String versionStr, String config) {
        run("frpc", versionStr, config);
    }

    @Implementation
    public static void runFrps(String versionStr, String config) {
        run("frps", versionStr, config);
    }

    @Implementation
    public static void stopFrpc(String versionStr) {
        stop("frpc", versionStr);
    }

    @Implementation
    public static void stopFrps(String versionStr) {
        stop("frps", versionStr);
    }

    @Implementation
    public static boolean isFrpcRunning(String versionStr) {
        return running.contains("frpc");
    }

    @Implementation
    public static boolean isFrpsRunning(String versionStr) {
        return running.contains("frps");
    }

    private static void run(String kind, String version, String config) {
        try {
            Files.readAllBytes(Paths.get(config));
        } catch (IOException e) {
            throw new RuntimeException("open " + config + ": " + e.getClass().getSimpleName());
        }
        running.add(kind);
        report(kind + " " + version + " start with config " + config);
    }

    private static void stop(String kind, String version) {
        running.remove(kind);
        report(kind + " " + version + " stop");
    }

    private static void report(String line) {
        FrpLogListener frpLogListener = listener;
        if (frpLogListener != null) {
            frpLogListener.log(line);
        }
    }
}
