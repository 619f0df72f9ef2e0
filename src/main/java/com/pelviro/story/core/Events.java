/*
 * Provides one process-wide event bus: every callback registered with on receives each emit with
 * its key and data and picks out the keys it handles. Registrations live in a CustomList, so on or
 * off called from inside a callback takes effect once the current emit finishes.
 */
package com.pelviro.story.core;

import android.util.Log;

public class Events {

  public enum Event {
    CodeExpire,
    CheckIntent,
    RefreshIndex,
    PlayQuestion,
    NeedBuy,
    PlayBar,
    RefreshPlay,
    PlayComplete,
    PlayState,
    NeedRest,
    FocusLoss,
    ClosePlay,
    ServiceEvent,
    CloseService,
    CheckSleep,
    ShareStory,
    StartPlay,
    CloseBuy,
    StartRecord,
    ListenRecord,
    ListenComment,
    CloseUI
  }

  public interface Callback{
    void onEvent(Object key, Object data);
  }

  private CustomList<Callback> list = new CustomList<>();

  public static Events getInstance() {
    return SingletonInstance.inst;
  }

  public void clear() {
    this.list.clear();
  }

  public void on(Callback callback) {
    list.add(callback);
    Log.d("EVENTS", this+"events on =====" + callback.toString() + "  "+list.toString());
  }

  public void off(Callback callback) {
    list.remove(callback);
    Log.d("EVENTS", "events off =====" + callback.toString() + "  "+list.toString());
  }

  public void emit(Object key, Object d) {
    list.forEach(new CustomList.Func<Callback>() {
      @Override
      public void onCall(Callback data) {
        data.onEvent(key, d);
      }
    });
  }

  /**
   * The holder class builds the instance the first time getInstance is called.
   */
  private static class SingletonInstance {
    private static final Events inst = new Events();
  }

}
