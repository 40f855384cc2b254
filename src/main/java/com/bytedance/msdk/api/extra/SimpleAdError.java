/*
 * AdError subtype that adds no state and passes the code and message straight to the superclass.
 */
package com.bytedance.msdk.api.extra;

import com.bytedance.msdk.api.AdError;

public class SimpleAdError extends AdError {
   public SimpleAdError(int code, String message) {
       super(code, message);
   }
}
