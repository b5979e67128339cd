/*
 * Extends LocationService with a shared EMPTY controller whose overridden methods all do nothing,
 * usable wherever a controller is required but no location work should happen.
 */
package com.welbelio;

import android.os.Bundle;

import com.amap.api.location.AMapLocationClientOption;

public interface LocationController extends LocationService {
	public static LocationController EMPTY = new LocationController() {
		
		@Override
		public void stopLocation() {
		}
		
		@Override
		public void handleExtraCommand(Bundle bundle) {
			
		}
		
		@Override
		public void sendExtraCommand(Bundle bundle) {
			
		}
		
		@Override
		public void applyLocationOption(AMapLocationClientOption opts) {
			
		}

		@Override
		public void setLocationOption(AMapLocationClientOption opts) {
		}
		
	};
}
