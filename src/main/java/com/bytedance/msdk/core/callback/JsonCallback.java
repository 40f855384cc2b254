/*
 * Declares a callback that receives a JSON object, a boolean flag, or both.
 */
package com.bytedance.msdk.core.callback;

import org.json.JSONObject;

public interface JsonCallback {
    void onJsonResult(JSONObject json);

    void onJsonResultWithFlag(JSONObject json, boolean flag);

    void onFlag(boolean flag);
}
