/*
 * Shows a minus/plus stepper that adjusts either the system volume (type 1) or the screen-off
 * delay (type 2), chosen by the "type" value passed to setup. setup loads the starting value,
 * onResume draws the level text and progress bar, and each tap moves one step, writes the new
 * value out and redraws. Volume goes through CUtils. The delay is kept in Storage under
 * "_wake_time_" as one of six second counts, and the activity is told to reload it. Any other type
 * leaves the text unset and makes the buttons do nothing.
 */
package com.pelviro.story.layer;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelviro.story.R;
import com.pelviro.story.core.Storage;
import com.pelviro.story.manager.CUtils;
import com.pelviro.story.view.BaseActivity;
import com.pelviro.story.view.CustomView;

import java.util.Arrays;
import java.util.Locale;

public class VolumeLayer extends CustomView {
    /**
     * 1 is volume and 2 is screen-off delay; any other value turns every switch below into a
     * no-op.
     */
    private int _typeId;
    private TextView txtTitle;
    private TextView txtDesc;
    private ProgressBar volProgress;

    private int currVol;
    private int maxVol;

    /**
     * Index into wakeList, clamped by nextWake to 0 through length - 1.
     */
    private int wakeIdx;
    /**
     * Starts empty rather than null; setup fills it with the six choices.
     */
    private String[] wakeList = new String[0];
    public VolumeLayer(BaseActivity context)
    {
        super(context, null, R.layout.qjkjstory_story_volume);
    }

    @Override
    protected void initView(View v)
    {
        super.initView(v);
        txtTitle = v.findViewById( R.id.txt_title);
        txtDesc = v.findViewById(R.id.txt_desc);
        volProgress = v.findViewById(R.id.progressBar);
    }

    public void setup(Bundle bundle) {
        _typeId = bundle.getInt("type", 0);

        // Fixed choices in seconds, shortest first, so the progress bar maps index 0 to 0 percent
        // and index 5 to 100 percent.
        wakeList = "15,30,45,60,90,120".split(",");

        // initLayer writes the title view, so initView must already have run.
        initLayer();
    }

    private void initLayer()
    {
        switch (_typeId)
        {
            case 1:
            {
                currVol = CUtils.getCurrentVolume();
                maxVol = CUtils.getMaxVolume();
                txtTitle.setText("音量调整");
                break;
            }
            case 2:
            {
                txtTitle.setText("息屏设置");

                String wakeTime = Storage.get("_wake_time_");
                if( wakeTime == null ) wakeTime = "" ;
                // the list is not sorted as strings, so search it linearly
                wakeIdx = Arrays.asList(wakeList).indexOf(wakeTime);
                // An unset or unknown stored value falls back to index 0, the 15-second choice.
                if( wakeIdx < 0 )
                {
                    wakeIdx = 0;
                }
                break;
            }
        }
    }

    @Override
    protected int[] getClicks() {
        return new int[] {
                R.id.lay_sub,
                R.id.lay_add
        };
    }

    private void refreshVol()
    {
        // One displayed level spans step raw volume steps. For example, maxVol 150 gives a step of
        // 10, and currVol 45 shows ceil(4.5) = 5.
        int step = (maxVol + 2) / 15;
        double level = Math.ceil( currVol * 1.f /step);
        txtDesc.setText(String.format(Locale.US, "%d档", (int)level));

        if( volProgress != null ) {
            // The bar shows percent of maxVol: currVol 45 of 150 gives 4500 / 150 = 30.
            volProgress.setProgress( 100 * currVol /maxVol);
        }
    }

    private void refreshWake()
    {
        txtDesc.setText(String.format(Locale.US, "%s秒后息屏", wakeList[wakeIdx]));
        if( volProgress != null ) {
            // Index 2 of six choices fills 100 * 2 / 5 = 40 percent.
            volProgress.setProgress( 100 * wakeIdx /(wakeList.length - 1));
        }
    }

    private void refreshLayer()
    {
        switch (_typeId)
        {
            case 1:
            {
                refreshVol();
                break;
            }
            case 2:
            {
                refreshWake();
                break;
            }
        }
    }

    private  void nextVol( int offset)
    {
        // Uses the same step as refreshVol, so one tap moves one displayed level. With step 10, a
        // tap from 45 gives 55 or 35, and the result is clamped to 0 through maxVol before it is
        // applied.
        int step = (maxVol + 2) / 15;
        currVol += (step * offset);
        currVol = Math.min( maxVol , Math.max( 0 , currVol) );

        CUtils.setSystemVolume(currVol);
        refreshVol();
    }

    private void nextWake( int offset)
    {
        wakeIdx += offset;
        if( wakeIdx < 0 ) {
            wakeIdx = 0;
        }
        else if( wakeIdx >= wakeList.length )
        {
            wakeIdx = wakeList.length -1;
        }

        // Saves the chosen seconds first, so the activity's refreshWakeTime reads the new value.
        Storage.set("_wake_time_", String.format(Locale.US, "%s", wakeList[wakeIdx]) );
        mContext.refreshWakeTime();

        refreshWake();
    }

    private void nextPec(int offset)
    {
        switch (_typeId)
        {
            case 1:
            {
                nextVol(offset);
                break;
            }
            case 2:
            {
                nextWake(offset);
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshLayer();
    }

    @Override
    public void onClick(View v) {
        // When CUtils.click returns false the tap is ignored.
        if( !CUtils.click(v)) return;

        int id = v.getId();
        if( id == R.id.lay_sub ) {
            nextPec( -1);
        }
        else if( id == R.id.lay_add ) {
            nextPec(1);
        }
    }
}
