/*
 * Error value that extends AdError with a slot id and a reason string; both are set once in the
 * constructor and have getters but no setters.
 */
package com.bytedance.msdk.api.extra;

import com.bytedance.msdk.api.AdError;

public class AdErrorDetail extends AdError {

   private String slotId;
   private String reason;

   public AdErrorDetail(int code, String message, String slotId, String reason) {
      super(code, message);
      this.slotId = slotId;
      this.reason = reason;
   }

   public String getSlotId() {
      return slotId;
   }

   public String getReason() {
      return reason;
   }
}
