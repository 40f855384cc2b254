/*
 * Read-only view of metadata: an enabled flag, a float score, a name and an extras map.
 */
package com.bytedance.msdk.api.meta;

import java.util.Map;

public interface AdMetaData {

    boolean isEnabled();

    float getScore();

    String getName();

    Map<String, Object> getExtras();
}
