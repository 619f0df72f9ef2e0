/*
 * Keeps a Context in a static field and offers two string key-value stores over it. get and set
 * use a private SharedPreferences file, while getItem and setItem go through the ContentProvider
 * at CONTENT_URI. init must run before any of these calls, and after clear there is no Context
 * left for them.
 */
package com.pelviro.story.core;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;

public class Storage {
  private static Context mContext;
  public  static final Uri CONTENT_URI = Uri.parse("content://com.pelviro.story.data.provider/storage");

  public static void init(Context context) {
      mContext = context;
  }

  public static void clear() {
      mContext = null;
  }

  public static String get(String name) {
    SharedPreferences prefs = mContext.getSharedPreferences("qjkj_storage", Context.MODE_PRIVATE);
    String s = null;
    if(prefs != null) {
      s = prefs.getString(name, null);
    }
    return s;
  }

  public static void set(String key, String value) {
    SharedPreferences prefs = mContext.getSharedPreferences("qjkj_storage", Context.MODE_PRIVATE);
    prefs.edit().putString(key, value).apply();
  }

  public static void setItem(String key, String value) {
    // The calling identity is cleared so that the provider call runs as this process and not as a
    // remote Binder caller; it is restored after the try/catch.
    final long token = Binder.clearCallingIdentity();
    try {
      ContentValues values = new ContentValues();
      values.put("keyName", key);
      values.put("value", value);
      mContext.getContentResolver().insert(CONTENT_URI, values);
    } catch (Exception err) {
      err.printStackTrace();
    }
    Binder.restoreCallingIdentity(token);
  }

  public static String getItem(String key) {
    final long token = Binder.clearCallingIdentity();
    String value = null;
    Cursor cursor = null;

    try {
      // The key is passed as the projection, and the first row with a non-null value column wins;
      // the method returns null when the cursor is null, has no such row, or the query throws.
      cursor = mContext.getContentResolver().query(CONTENT_URI, new String[]{key}, null, null, null);
      if(cursor == null) {
        Binder.restoreCallingIdentity(token);
        return null;
      }

      while(cursor.moveToNext() && value == null) {
        value = cursor.getString(cursor.getColumnIndex("value"));
      }
      cursor.close();
    } catch (Exception err) {
      err.printStackTrace();
      if(cursor != null) {
        cursor.close();
      }
    }

    Binder.restoreCallingIdentity(token);
    return value;
  }
}
