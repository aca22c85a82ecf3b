package com.tools.frp.annotation;

/**
 * Marks an int that holds an frp type: 0 is frpc and 1 is frps.
 */
public @interface FrpType {
}
