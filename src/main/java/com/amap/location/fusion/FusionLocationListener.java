/*
 * Abstract location listener that also counts as a fusion listener and adds no members.
 */
package com.amap.location.fusion;

import com.amap.location.support.signal.gnss.AmapLocationListener;

public abstract class FusionLocationListener extends AmapLocationListener implements FusionListener{

}
