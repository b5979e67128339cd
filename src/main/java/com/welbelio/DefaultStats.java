package com.welbelio;

/**
 * The statistics implementation used when the app sets none (StatsManager.ensureInitialized); the code calls no
 * member of it.
 */
public class DefaultStats {
}
