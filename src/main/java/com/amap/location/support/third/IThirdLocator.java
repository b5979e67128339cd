package com.amap.location.support.third;

/**
 * A locator an outside caller hands in through AmapContext.initThirdLocator / initThirdIndoorLocator.
 */
public interface IThirdLocator {
}
