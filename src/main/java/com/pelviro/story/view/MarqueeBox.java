/*
 * Shows a list of HTML messages one after another in a TextView, driven by a java.util.Timer that
 * ticks once a second on its own thread. Each message gets six ticks: on a tick that is a multiple
 * of six, its text is set and it slides in from below; on the sixth tick, it slides up out of
 * view. View work is posted to the UI thread through the activity or the TextView. When the list
 * runs out, the timer stops itself and hides the box. The context must be an Activity.
 */
package com.pelviro.story.view;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MarqueeBox extends LinearLayout {

	private TextView mTextView;
	private List<String> mMsgList;
	/**
	 * Ticks since the current list was set; count / 6 is the message index and count % 6 is the
	 * tick within that message.
	 */
	private int count = 0;
	private Context mContext;
	private Timer mTimer;

	public MarqueeBox(Context context) {
		this(context, null);
	}

	public MarqueeBox(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		mContext = context;
	}

	public MarqueeBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTextView(TextView textView) {
		mTextView = textView;
	}

	/**
	 * The list and the TextView are read on the timer thread. Both must be set before
	 * startMarquee. A new list starts from its first message.
	 */
	public void setMsgList(List<String> msgList) {
		mMsgList = msgList;
		count = 0;
	}

	public void startMarquee() {
		// Stopping first prevents two timers from running at once. count is reset only by a new
		// list, so a restart resumes from the current tick.
		stopMarquee();
		if (mContext != null && !((Activity) mContext).isFinishing()) {
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setVisibility(View.VISIBLE);
				}
			});
		}
		// each message occupies 6 ticks of one second
		TimerTask task = new TimerTask() {
			public void run() {
				// Example: count 13 is the second tick of message 2. Count 17 (17 % 6 == 5) moves
				// it out. At count 18, message 3 is loaded, or, if the list has only three
				// messages, the marquee stops.
				int msgIndex = count / 6;
				if (mMsgList.size() > msgIndex) {
					if ((count % 6) == 5 && count != 0) {
						doMoveAnimate();
					}
					if ((count % 6) == 0) {
						final String msg = mMsgList.get(msgIndex);
						mTextView.post(new Runnable() {
							@Override
							public void run() {
								mTextView.setText(Html.fromHtml(msg));
							}
						});
						doBackAnimate();
					}
				} else {
					// Cancelling from inside its own task is allowed; this run still finishes, so
					// count is incremented once more.
					stopMarquee();
				}
				count++;
			}
		};
		mTimer = new Timer();
		// A zero delay makes the first tick fire at once, so the first message appears without
		// waiting.
		mTimer.schedule(task, 0, 1 * 1000);
	}

	public void stopMarquee() {
		if (mTimer != null) {
			// A cancelled Timer cannot be scheduled again, so startMarquee creates a new one each
			// time.
			mTimer.cancel();
			mTimer = null;
		}
		if (mContext != null && !((Activity) mContext).isFinishing()) {
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setVisibility(View.GONE);
				}
			});
		}
	}

	private void doMoveAnimate() {

		if (mContext == null || ((Activity)mContext).isFinishing()) return;

		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final TranslateAnimation translateAni = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
						TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, -1.0f);
				// Fill-after holds the text at its end position, so after moving up it stays out
				// of view until the next slide-in.
				translateAni.setDuration(500);
				translateAni.setFillEnabled(true);
				translateAni.setFillAfter(true);
				mTextView.startAnimation(translateAni);
			}
		});
	}

	private void doBackAnimate() {

		if (mContext == null || ((Activity)mContext).isFinishing()) return;

		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final TranslateAnimation translateAni = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
						TranslateAnimation.RELATIVE_TO_PARENT, 1.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
				translateAni.setDuration(500);
				translateAni.setFillEnabled(true);
				translateAni.setFillAfter(true);
				mTextView.startAnimation(translateAni);
			}
		});
	}
}
