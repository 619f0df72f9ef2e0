/*
 * Calls each registered callback every 100 ms on the thread of the static Handler's looper. A
 * Timer thread posts a message carrying callbackList, and handleMessage walks that list with
 * CustomList.forEach and passes the fixed tick length. Because of this, a schedule added or
 * removed inside onSchedule takes effect after the current tick.
 */
package com.pelviro.story.core;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class Scheduler {
    private Timer timer;
    private CustomList<Callback> callbackList;
    private static int dt = 100;

    public interface Callback {
        void onSchedule(int dt);
    }

    public static Scheduler getInstance() {
        return Scheduler.SingletonInstance.inst;
    }

    private Scheduler() {
        timer = new Timer();
        callbackList = new CustomList<>();

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.obj = callbackList;
                message.what = 1;
                handler.sendMessage(message);
            }
        };

        // The first tick comes after dt ms, and later ticks follow every dt ms on fixed delay.
        timer.schedule(task, dt, dt);
    }

    @SuppressLint("HandlerLeak")
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CustomList<Scheduler.Callback> list = (CustomList<Scheduler.Callback>)msg.obj;
            list.forEach(new CustomList.Func<Scheduler.Callback>() {
                @Override
                public void onCall(Scheduler.Callback data) {
                    data.onSchedule(dt);
                }
            });
        }
    };

    public void addSchedule(String key, Callback callback) {
        callbackList.add(callback);
        Log.d("Scheduler","=======addSchedule========" + callback + "  "+ callbackList.toString());
    }

    public void delSchedule(String key, Callback callback) {
        callbackList.remove(callback);
        Log.d("Scheduler","=======delSchedule========" + callback+ "  "+ callbackList.toString());
    }

    private static class SingletonInstance {
        private static final Scheduler inst = new Scheduler();
    }
}
