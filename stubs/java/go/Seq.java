// Stand-in for the gomobile runtime (go.Seq) that the binding package jallerel loads. The frp
// library itself is not here (see stubs/host/com/tools/frp/host/ShadowJallerel.java), so there is
// no native library to load; the reference calls keep count of the Java proxies by Go refnum.
package go;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Seq {

    private static final Map<Integer, Integer> goRefs = new ConcurrentHashMap<>();

    // Loads the native library: nothing to load here.
    public static void touch() {
    }

    // One more Java reference to the Go object refnum.
    public static void incGoRef(int refnum, Proxy proxy) {
        goRefs.merge(refnum, 1, Integer::sum);
    }

    // A new proxy for the Go object refnum.
    public static void trackGoRef(int refnum, Proxy proxy) {
        goRefs.merge(refnum, 1, Integer::sum);
    }

    // A Java proxy of a Go object.
    public interface Proxy {
        int incRefnum();
    }
}
