/*
 * Stand-in for the analysis framework's system variable value.
 */
package com.kingdee.bos.qing.common.systemvar;

import java.io.Serializable;

public class SystemVarValue implements Serializable {
    private final Object value;

    public SystemVarValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
