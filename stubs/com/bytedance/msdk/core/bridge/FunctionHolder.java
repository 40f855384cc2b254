// Stand-in for a piece of the GroMore mediation SDK (com.bytedance.msdk / openadsdk mediation), an ad service not served here.
package com.bytedance.msdk.core.bridge;

import android.util.SparseArray;

import java.util.function.Function;

public class FunctionHolder {
    private static final FunctionHolder INSTANCE = new FunctionHolder();
    private Function<SparseArray<Object>, Object> function;

    public static FunctionHolder getInstance() {
        return INSTANCE;
    }

    public void setFunction(Function<SparseArray<Object>, Object> function) {
        this.function = function;
    }
}
