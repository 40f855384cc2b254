// Stand-in for a piece of the GroMore mediation SDK (com.bytedance.msdk / openadsdk mediation), an ad service not served here.
package com.bytedance.msdk.api;

public class AdError {
    public final int code;
    public final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
