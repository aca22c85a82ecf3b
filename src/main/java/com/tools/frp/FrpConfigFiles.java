/*
 * Maps an FrpType value to its config file name: 0 gives frpc.ini, 1 gives frps.ini, and any other
 * value throws.
 */
package com.tools.frp;

import com.tools.frp.annotation.FrpType;

public class FrpConfigFiles {
    public static String getConfigFileName(@FrpType int type) {
        switch (type) {
            case 0:
                return "frpc.ini";
            case 1:
                return "frps.ini";
            default:
                throw new RuntimeException("no this type: type = " + type);
        }
    }
}
