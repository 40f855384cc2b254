// Stand-in for a piece of the GroMore mediation SDK (com.bytedance.msdk / openadsdk mediation), an ad service not served here.
package com.bytedance.msdk.api.ad.bidding.model;

public class AppInfo {
}
