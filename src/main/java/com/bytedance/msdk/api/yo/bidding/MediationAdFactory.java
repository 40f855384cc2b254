package com.bytedance.msdk.api.yo.bidding;

import android.util.SparseArray;

import com.bytedance.msdk.api.info.MediationResult;
import com.bytedance.msdk.core.bridge.FunctionHolder;
import com.bytedance.sdk.openadsdk.mediation.api.error.MediationError;

import java.util.function.Function;

public class MediationAdFactory {

    // Registers the function, then builds a result from the type and the error's message.
    public static MediationResult create(int type, MediationError error, Function<SparseArray<Object>, Object> function) {
        // When error is null nothing is registered on the shared FunctionHolder and null is
        // returned, so callers must null-check.
        if (error != null) {
            FunctionHolder.getInstance().setFunction(function);
            return new MediationResult(type, error.getMessage());
        }
        return null;
    }
}
