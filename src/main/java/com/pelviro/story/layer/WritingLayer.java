/*
 * Records a series of short voice clips and sends their file paths as a comment (type 1) or as a
 * piece of writing (type 2) on a topic. The screen moves through four panels: a help text loaded
 * from StoryData, a start panel, a live recording panel with a countdown and animated lines, and a
 * list of recorded clips. The list ends in a null entry, kept only while recording budget remains.
 * A shared budget of 180 seconds limits total recording, and each take lasts at most 60 seconds or
 * what is left of the budget. A take ends on cancel, when the countdown driven by Scheduler ticks
 * runs out, or on detach.
 */
package com.pelviro.story.layer;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelviro.story.R;
import com.pelviro.story.adapter.ListAdapter;
import com.pelviro.story.core.Events;
import com.pelviro.story.core.Scheduler;
import com.pelviro.story.data.BookData;
import com.pelviro.story.data.CVoice;
import com.pelviro.story.data.PlayerInfo;
import com.pelviro.story.data.StoryData;
import com.pelviro.story.manager.AudioPlayer;
import com.pelviro.story.manager.CUtils;
import com.pelviro.story.manager.VoiceLines;
import com.pelviro.story.provider.VoiceItemProvider;
import com.pelviro.story.view.BaseActivity;
import com.pelviro.story.view.CustomView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WritingLayer extends CustomView implements Events.Callback, Scheduler.Callback, AudioPlayer.CompleteFunc {
    private ViewGroup layRecord;
    private ViewGroup layInit;
    private ViewGroup layDesc;
    private ViewGroup layVoice;
    private ViewGroup laySend;
    private ViewGroup layConfirm;
    private ViewGroup layAdd;

    private TextView txtTitle;
    private TextView txtDesc;
    private TextView txtName;
    private TextView txtSec;
    private LinearLayout layLines;

    private RecyclerView recyclerView;
    private ListAdapter<CVoice, VoiceItemProvider.ItemHoder> mAdapter;
    private VoiceLines voiceLines;
    private ValueAnimator mAnimate;

    /**
     * True only between a successful recorder start and the next stopRecord; it gates the
     * countdown, and stopRecord does nothing while it is false.
     */
    private  boolean isRecordStart = false;
    /**
     * Milliseconds left in the current take, counted down by onSchedule.
     */
    private int timeNum = 30 * 1000;
    /**
     * Milliseconds of recording budget left across all clips; each kept take subtracts its whole
     * seconds.
     */
    private int maxTime = 180 * 1000;

    int[] flags = new int[] { 1,1,1,1,1,1,1,1,1,1,1,};

    /**
     * Clip being re-recorded, or null when a new clip is being added.
     */
    CVoice lastVoice;
    /**
     * Clip now playing, kept so its row can be redrawn when playback changes.
     */
    CVoice listenVoice;
    /**
     * Target file of the newest new-clip take; stopRecord reads its path when lastVoice is null.
     */
    File soundFile;
    private String mFileAmrName;

    /**
     * Config key of the help text; StoryConfig events for any other key are ignored.
     */
    private String _key = "";
    private int _type = 0;
    private String _topicName = "";
    private int _topicType = 0;

    MediaRecorder mRecorder;

    public WritingLayer(BaseActivity context)
    {
        super(context, null,R.layout.qjkjstory_story_writings);
    }

    @Override
    public void onAttached() {
        // Subscribes to events, audio completion and scheduler ticks, and onDetached undoes each
        // one. setup must run before this so that _type picks the help text; any other type sets
        // no title or text.
        initEvents();
        showPanel(1);
        AudioPlayer.getInstance().addCompleteFunc(this);
        Scheduler.getInstance().addSchedule(getClass().getName(),this);

        switch (_type)
        {
            case 1:
            {
                setComment();
                break;
            }
            case 2:
            {
                setWriting();
                break;
            }
        }
    }

    @Override
    public void onDetached() {
        clearEvents();
        // stopRecord acts only if a take is running. release then frees the recorder for good, so
        // startRecord builds a new one next time.
        stopRecord();
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
        AudioPlayer.getInstance().delCompleteFunc(this);
        Scheduler.getInstance().delSchedule(getClass().getName(),this);
        AudioPlayer.getInstance().stopByTag("comment");
    }

    @Override
    protected void initView(View v) {
        layRecord = v.findViewById(R.id.lay_record);
        recyclerView = layRecord.findViewById(R.id.recyclerView);
        laySend = layRecord.findViewById(R.id.btn_send);

        layInit = v.findViewById(R.id.lay_init);
        txtName = layInit.findViewById(R.id.txt_name);

        layDesc = v.findViewById(R.id.lay_desc);
        txtTitle = layDesc.findViewById(R.id.txt_title);
        txtDesc = layDesc.findViewById(R.id.txt_desc);
        layConfirm = layDesc.findViewById(R.id.btn_confirm);

        layVoice = v.findViewById(R.id.lay_voice);
        txtSec = layVoice.findViewById(R.id.txt_sec);
        layLines = layVoice.findViewById(R.id.lines);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new ListAdapter<>( new VoiceItemProvider() );
        recyclerView.setAdapter(mAdapter);
        // The list starts with one null entry; stopRecord counts it when it uses getItemCount - 1
        // as the position of a new clip.
        mAdapter.addItem(null,0);
    }

    @Override
    protected int[] getClicks() {
        return new int[] {
                R.id.btn_send,
                R.id.lay_add,
                R.id.btn_cancel,
                R.id.btn_confirm
        };
    }

    private void addRecord()
    {
        lastVoice = null;
        File dir = mContext.getFilesDir();
        // The file is named by the current item count: a list of two clips plus the null entry has
        // three items and gives record_3.amr.
        soundFile = new File( dir , File.separator + String.format(Locale.US, "record_%d.amr", mAdapter.getItemCount() ) );
        startRecord(soundFile.getAbsolutePath());
    }

    @Override
    public void onClick(View v) {
        if( !CUtils.click(v)) return;

        int id = v.getId();
        if( id == R.id.btn_confirm )
        {
            showPanel(2);
        }
        else if( id == R.id.lay_add )
        {
            addRecord();
        }
        else if( id == R.id.btn_cancel )
        {
            stopRecord();
        }
        else if( id == R.id.btn_send )
        {
            // Collects the paths of all clips, skips the null entry, and passes them to BookData
            // with the type and topic.
            List<CVoice> voices = mAdapter.getDataList();
            ArrayList<String> names = new ArrayList<String>();
            for( CVoice voice : voices)
            {
                if( voice == null ) continue;
                names.add( voice.getName());
            }

            // A nonzero topic type also records the "use10" click.
            if( _topicType != 0 ) {
                PlayerInfo.getInstance().saveClick("use10");
            }

            BookData.getInstance().uploadComment( _type, _topicName, _topicType, names);
        }
    }

    public void setup(Bundle bundle) {
        _type = bundle.getInt( "type", 0);
        _topicName = bundle.getString( "topicName", "");
        _topicType = bundle.getInt("topicType", 0);
    }

    private void setComment()
    {
        txtTitle.setText( "评论说明");
        _key = "help.comment";
        StoryData.getInstance().storyConfig(_key);

        ((ImageView)layConfirm.getChildAt(0)).setImageResource( R.drawable.qjkjstory_txt_kspl);
        ((ImageView)laySend.getChildAt(0)).setImageResource( R.drawable.qjkjstory_txt_fspl);
    }

    private void setWriting()
    {
        txtTitle.setText( "创作说明");
        _key = "help.writing";
        StoryData.getInstance().storyConfig(_key);

        ((ImageView)layConfirm.getChildAt(0)).setImageResource( R.drawable.qjkjstory_txt_kscz);
        ((ImageView)laySend.getChildAt(0)).setImageResource( R.drawable.qjkjstory_txt_fscz);
    }

    //1-说明 2-初始 3-录音中 4-录音结束
    private void showPanel(int flag)
    {
        layDesc.setVisibility( flag == 1 ? View.VISIBLE : View.GONE );
        layInit.setVisibility( flag == 2 ? View.VISIBLE : View.GONE );
        layVoice.setVisibility( flag == 3 ? View.VISIBLE : View.GONE );
        layRecord.setVisibility( flag == 4 ? View.VISIBLE : View.GONE );

        // Only panel 3 animates the lines. The first time, VoiceLines is built and its setup is
        // posted to the view's queue, so it runs after the current pass instead of inside it.
        if( flag == 3 )
        {
            if( layLines != null ) {
                if (voiceLines == null) {
                    voiceLines = new VoiceLines(layLines);
                    layLines.post(new Runnable() {
                        @Override
                        public void run() {
                            voiceLines.initLines();
                            voiceLines.startAnimate();
                        }
                    });
                } else {
                    voiceLines.startAnimate();
                }
            }
        }
    }

    private void initEvents()
    {
        Events.getInstance().on(this);
        StoryData.getInstance().events.on(this);
    }

    private void clearEvents()
    {
        Events.getInstance().off(this);
        StoryData.getInstance().events.off(this);
    }

    @Override
    public void onEvent(Object event, Object param) {
        if( event == Events.Event.StartRecord)
        {
            // A null param starts a new clip; a CVoice param re-records that clip at its own path.
            if( param == null )
            {
                addRecord();
            }
            else
            {
                lastVoice = (CVoice)param;
                // Re-recording overwrites the clip at its path, so its seconds go back into the
                // budget first, and come out again when nothing records.
                maxTime += lastVoice.getSec() * 1000;
                startRecord( lastVoice.getName());
                if( !isRecordStart ) maxTime -= lastVoice.getSec() * 1000;
            }
        }
        else if( event == StoryData.Event.StoryConfig)
        {
            // Fills in the help text only for the key requested by setComment or setWriting.
            if( _key.equals(param) ) {
                txtDesc.setText(StoryData.getInstance().getConfig(_key));
            }
        }
        else if( event == Events.Event.ListenRecord )
        {
            // The row of the clip that was playing is redrawn before the new one starts; rows are
            // addressed by using the clip's id as the adapter position.
            if( listenVoice != null )
            {
                mAdapter.notifyItemChanged( listenVoice.getId());
            }
            listenVoice = (CVoice)param;
            AudioPlayer.getInstance().play(listenVoice.getName(),"comment",0);
        }
        else if( event == Events.Event.CloseUI )
        {
            // Closes only when the event names this class.
            if( this.getClass().equals( param))
            {
                mContext.backClose();
            }
        }
    }

    @Override
    public void onSchedule(int dt) {
        // The lines step on every tick, even while no take is running.
        if( voiceLines != null)
        {
            voiceLines.stepLines();
        }

        if( !isRecordStart ) return;
        // dt is subtracted each tick and the shown seconds round up: 59,500 ms left shows 59,500 /
        // 1000 + 1 = 60.
        timeNum -= dt;
        if( timeNum < 0 )
        {
            txtSec.setText( "0");
            stopRecord();
        }
        else
        {
            txtSec.setText( String.format(Locale.US, "%d", timeNum/1000 + 1));
        }
    }

    private void startRecord( String path)
    {
        // Without microphone permission it only requests it, with request code 301, and returns;
        // nothing records and isRecordStart stays false.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.RECORD_AUDIO}, 301);
            return;
        }

        AudioPlayer.getInstance().stop();

        // One recorder is reused across takes and reset before it is configured again.
        try {
            if (mRecorder == null) {
                mRecorder = new MediaRecorder();
            }
            else {
                mRecorder.reset();
            }
        } catch (Exception ie) {
            ie.printStackTrace();
        }

        try {
            // Source, format and encoder are set in this order before the output file, then
            // prepare and start. Any failure leaves isRecordStart false and the panel unchanged.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile( path );
            mRecorder.prepare();
            mRecorder.start();

            isRecordStart = true;
            showPanel(3);
            // Each take gets at most 60 seconds, or less when the budget is smaller: with 45,000
            // ms left, timeNum starts at 45,000.
            timeNum = Math.min( 60 * 1000 , maxTime);
            txtSec.setText( String.format(Locale.US, "%d", timeNum/1000) );
        } catch (Exception ie) {
            ie.printStackTrace();
        }
    }

    private void stopRecord()
    {
        if( !isRecordStart  ) return;

        isRecordStart = false;
        if( voiceLines != null)
        {
            voiceLines.stopAnimate();
        }

        // The recorder stops before the UI is updated. A stop that throws captured nothing: no clip
        // is kept, and a re-recorded clip's seconds come out of the budget again.
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (Exception ie) {
               ie.printStackTrace();
               if( lastVoice != null ) maxTime -= lastVoice.getSec() * 1000;
               showPanel( mAdapter.getItemCount() > 1 ? 4 : 2 );
               return;
            }
        }

        showPanel(4);
        // maxTime has not changed since the take started, so used equals the take's starting
        // length. A 60,000 ms take stopped with 22,400 ms left gives (60,000 - 22,400) / 1000 = 37
        // seconds, and the budget drops by 37,000.
        int used = Math.min( maxTime , 60 * 1000) ;
        // A countdown that ran below zero counts as the full take.
        timeNum = Math.max( 0 , timeNum );
        int sec = (used - timeNum)/1000;

        maxTime -= ( sec * 1000 );

        // A new clip is inserted at the last position, ahead of the trailing entry, and its id is
        // that position; a re-recorded clip only gets its new length.
        if( lastVoice == null )
        {
            int idx = mAdapter.getItemCount() - 1;
            CVoice voice = new CVoice( soundFile.getAbsolutePath(), idx, sec);
            mAdapter.addItem(voice, idx );
        }
        else
        {
            lastVoice.setSec( sec );
            mAdapter.notifyItemChanged(lastVoice.getId());
        }

        // Once the budget is used up, the trailing null entry is removed; otherwise one is added
        // back if it is missing.
        if( maxTime <= 0 )
        {
            if( mAdapter.getItem( mAdapter.getItemCount() - 1) == null )
            {
                mAdapter.removeItem( mAdapter.getItemCount() - 1 );
            }
        }
        else
        {
            if( mAdapter.getItem( mAdapter.getItemCount() - 1) != null )
            {
                mAdapter.addItem(null,mAdapter.getItemCount());
            }
        }
    }

    @Override
    public void onAudioComplete(String key) {
        // Only the end of "comment" playback clears the listened clip, after its row is redrawn.
        if( listenVoice != null && key.equals("comment"))
        {
            mAdapter.notifyItemChanged( listenVoice.getId());
            listenVoice = null;
        }
    }
}
