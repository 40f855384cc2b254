// Stand-in for a piece of the GroMore mediation SDK (com.bytedance.msdk / openadsdk mediation), an ad service not served here.
package com.bytedance.msdk.api.info;

public class MediationResult {
    public final int type;
    public final String message;

    public MediationResult(int type, String message) {
        this.type = type;
        this.message = message;
    }
}
