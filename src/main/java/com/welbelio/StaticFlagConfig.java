/*
 * Supplies a fixed enabled flag, set at construction, to the isEnabled check inherited from
 * WifiRecord.
 */
package com.welbelio;

public class StaticFlagConfig extends WifiRecord {
   private boolean enabled;
   public StaticFlagConfig(boolean enabled) {
      this.enabled = enabled;
   }
   @Override
   protected boolean isEnabled() {
      return enabled;
   }
}
