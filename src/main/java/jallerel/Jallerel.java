/*
 * Declares native entry points into a Go library through gomobile. They run, stop and query the
 * frps and frpc processes by version string, set and get a path for each listed version, report a
 * version for a platform, and install a log listener.
 */
package jallerel;

import go.Seq;

// Package Jallerel is a generated GoMobile binding package.
public abstract class Jallerel {

	public static native void runFrps(String versionStr, String config);

	public static native void stopFrps(String versionStr);

	public static native boolean isFrpsRunning(String versionStr);

	public static native void runFrpc(String versionStr, String config);

	public static native void stopFrpc(String versionStr);

	public static native boolean isFrpcRunning(String versionStr);

	public static native void setFrp0271(String path);

	public static native String getFrp0271();

	public static native void setFrp0282(String path);

	public static native String getFrp0282();

	public static native void setFrp0290(String path);

	public static native String getFrp0290();

	public static native void setFrp0300(String path);

	public static native String getFrp0300();

	public static native String version(String platform);

	public static native void setFrpLogListener(FrpLogListener listener);

	public static void touch() {}

	private static native void _init();

	static {
		// Any first use of the class runs this block, loading the native library before _init
		// registers the bindings; calling the empty touch() is enough to trigger it.
		Seq.touch(); // for loading the native library
		_init();
	}

	private Jallerel() {} // uninstantiable

	// proxyFrpLogListener is a proxy talking to a Go program implementing the FrpLogListener interface.
	private static final class proxyFrpLogListener implements Seq.Proxy, FrpLogListener {
		private final int refnum;

		@Override public final int incRefnum() {
			Seq.incGoRef(refnum, this);
			return refnum;
		}

		/**
		 * Seq.trackGoRef ties the Go-side reference number to this proxy, and incRefnum adds a Go
		 * reference each time the proxy is handed back to Go.
		 */
		proxyFrpLogListener(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

		@Override public native void log(String arg0);

		@Override public native String location();
	}

}
