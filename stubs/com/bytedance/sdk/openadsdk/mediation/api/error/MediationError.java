// Stand-in for a piece of the GroMore mediation SDK (com.bytedance.msdk / openadsdk mediation), an ad service not served here.
package com.bytedance.sdk.openadsdk.mediation.api.error;

public interface MediationError {
    String getMessage();
}
