/*
 * Adapts Android SharedPreferences to the KeyValueStorer interface. Every put goes into one lazily
 * created editor and reaches the preferences only when save calls apply, so reads made before save
 * still return the old values. Reads go straight to the SharedPreferences. After clear, every
 * getter returns its default and getAll returns null until save runs.
 */
package com.amap.location.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.amap.location.device.ContextHolder;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.storage.KeyValueStorer;

import java.util.Map;

public class SharedPreferencesKeyValueStorer implements KeyValueStorer {

  private SharedPreferences sharedPreferences;
  private SharedPreferences.Editor editor;
  /**
   * Set by clear and reset by save; while it is true, reads ignore stored values.
   */
  private volatile boolean mCleared;

  public SharedPreferencesKeyValueStorer(String name) {
    sharedPreferences = ContextHolder.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
  }

  /**
   * Creates the shared editor once; it stays null only while sharedPreferences is null, and in
   * that case every write is silently skipped.
   */
  private synchronized void ensureEditor() {
    if (editor == null && sharedPreferences != null) {
      editor = sharedPreferences.edit();
    }
  }

  @Override
  public synchronized void putString(String key, String value) {
    ensureEditor();
    if (editor == null) {
      return;
    }
    editor.putString(key, value);
  }

  @Override
  public synchronized void putInt(String key, int value) {
    ensureEditor();
    if (editor == null) {
      return;
    }
    editor.putInt(key, value);
  }

  @Override
  public synchronized void putLong(String key, long value) {
    ensureEditor();
    if (editor == null) {
      return;
    }
    editor.putLong(key, value);
  }

  @Override
  public synchronized void putFloat(String key, float value) {
    ensureEditor();
    if (editor == null) {
      return;
    }
    editor.putFloat(key, value);
  }

  @Override
  public synchronized void putDouble(String key, double value) {
    ensureEditor();
    if (editor == null) {
      return;
    }
    // Doubles are written with putFloat, so only float precision is kept; getDouble reads the same
    // key back as a float.
    editor.putFloat(key, (float) value);
  }

  @Override
  public synchronized void putBoolean(String key, boolean value) {
    ensureEditor();
    if (editor == null) {
      return;
    }
    editor.putBoolean(key, value);
  }

  @Override
  public synchronized String getString(String key, String defaultValue) {
    if (mCleared || sharedPreferences == null) {
      return defaultValue;
    }
    return sharedPreferences.getString(key, defaultValue);
  }

  @Override
  public synchronized int getInt(String key, int defaultValue) {
    if (mCleared || sharedPreferences == null) {
      return defaultValue;
    }
    return sharedPreferences.getInt(key, defaultValue);
  }

  @Override
  public synchronized long getLong(String key, long defaultValue) {
    if (mCleared || sharedPreferences == null) {
      return defaultValue;
    }
    return sharedPreferences.getLong(key, defaultValue);
  }

  @Override
  public synchronized float getFloat(String key, float defaultValue) {
    if (mCleared || sharedPreferences == null) {
      return defaultValue;
    }
    return sharedPreferences.getFloat(key, defaultValue);
  }

  @Override
  public synchronized double getDouble(String key, double defaultValue) {
    if (mCleared || sharedPreferences == null) {
      return defaultValue;
    }
    // Reads the float written by putDouble and widens it, so a value like 0.1 comes back with
    // float rounding.
    return sharedPreferences.getFloat(key, (float) defaultValue);
  }

  @Override
  public synchronized boolean getBoolean(String key, boolean defaultValue) {
    if (mCleared || sharedPreferences == null) {
      return defaultValue;
    }
    return sharedPreferences.getBoolean(key, defaultValue);
  }

  @Override
  public void remove(String key) {
    ensureEditor();
    if (editor == null) {
      return;
    }
    editor.remove(key);
  }

  @Override
  public synchronized Map<String, ?> getAll() {
    if (!mCleared && sharedPreferences != null) {
      try {
        // Errors from getAll are logged and reported as null, which is the same result as a
        // cleared store.
        return sharedPreferences.getAll();
      } catch (Exception e) {
        ALLog.e("LocationKeyValue", e);
        return null;
      }
    }
    return null;
  }

  @Override
  public synchronized void clear() {
    ensureEditor();
    if (editor != null) {
      editor.clear();
    }
    // The flag is set immediately, so reads report defaults even before save applies the queued
    // clear.
    mCleared = true;
  }

  @Override
  public synchronized void save() {
    if (editor != null) {
      // apply updates the in-memory preferences at once and writes them to disk in the background.
      editor.apply();
    }
    // The cleared flag is reset even when no editor exists, so reads resume returning stored
    // values.
    mCleared = false;
  }
}
