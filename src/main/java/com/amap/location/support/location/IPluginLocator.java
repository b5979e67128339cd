/*
 * Contract for a plugin locator with a single init call returning a boolean.
 */
package com.amap.location.support.location;

public interface IPluginLocator {
    boolean init();
}
