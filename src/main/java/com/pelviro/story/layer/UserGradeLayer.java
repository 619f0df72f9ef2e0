/*
 * Grade picker: a vertical ScrollPickView lists the grade names from CUtils and starts at the
 * saved grade. Each scroll stores the tag of the reported item. Close saves that name's index in
 * the grade list, and skip saves -1. The layer reacts only when PlayerInfo reports SaveGrade: it
 * then runs the account check on an AppActivity host or closes itself with backClose.
 */
package com.pelviro.story.layer;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.pelviro.story.AppActivity;
import com.pelviro.story.R;
import com.pelviro.story.adapter.ScrollPickAdapter;
import com.pelviro.story.core.Events;
import com.pelviro.story.core.UI;
import com.pelviro.story.data.PlayerInfo;
import com.pelviro.story.manager.AudioPlayer;
import com.pelviro.story.manager.CUtils;
import com.pelviro.story.provider.TextItemProvider;
import com.pelviro.story.view.BaseActivity;
import com.pelviro.story.view.CustomView;
import com.pelviro.story.view.ScrollPickView;

import java.util.Arrays;
import java.util.List;

public class UserGradeLayer extends CustomView implements Events.Callback, ScrollPickAdapter.OnScrollListener {

    /**
     * Grade name from the last onScrolled call. It is null until the picker first reports a view;
     * close then finds no match and saves nothing.
     */
    private String selected;
    private TextView mSkip;
    private String voice;

    public UserGradeLayer(BaseActivity context) {
        super(context, R.layout.qjkjstory_story_user_grade);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        mSkip = view.findViewById(R.id.skip);
        ScrollPickView pickerView = view.findViewById(R.id.grade_picker);
        pickerView.setVertical();
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        pickerView.setLayoutManager(layoutManager);
        View mSelectView = view.findViewById(R.id.pick_select);
        int idx = 0;
        String grade = PlayerInfo.getInstance().getGrade();
        if (grade!=null&&!grade.isEmpty()){
            // Negative saved grades, such as the -1 from skip, clamp to 0, so the picker opens on
            // the first grade.
            idx=Math.max(Integer.parseInt(grade),0);
        }
        List<String> list = Arrays.asList(CUtils.getGradeList());
        ScrollPickAdapter.ScrollPickAdapterBuilder<String> builder = new ScrollPickAdapter.ScrollPickAdapterBuilder<>();
        ScrollPickAdapter<String> adapter = builder
                .setDataList(list)
                .setFirstIndex(idx)
                .setSelectView(mSelectView)
                .setOnScrolledListener(this)
                .setItemViewProvider(new TextItemProvider())
                .build();
        pickerView.setAdapter(adapter);
    }

    @Override
    public void setup(Bundle bundle) {
        // onAttached plays this clip when it is non-null and non-empty.
        voice = bundle.getString("voice");
    }

    @Override
    public void onScrolled(View v) {
        selected = (String) v.getTag();
    }

    private void initEvents() {
        PlayerInfo.getInstance().events.on(this);
    }

    private void clearEvents() {
        PlayerInfo.getInstance().events.off(this);
    }

    @Override
    protected int[] getClicks() {
        return new int[]{R.id.close, R.id.skip};
    }

    @Override
    public void onAttached() {
        initEvents();
        PlayerInfo info = PlayerInfo.getInstance();
        // Skip shows only when no grade has been stored (null or empty); a stored -1 counts as set
        // and hides it.
        mSkip.setVisibility(info.getGrade() == null || info.getGrade().isEmpty() ? View.VISIBLE : View.GONE);
        if (voice != null && !voice.isEmpty()) {
            AudioPlayer.getInstance().stop();
            AudioPlayer.getInstance().playAsync(voice, "gradeTip", 0);
        }
    }

    @Override
    public void onDetached() {
        clearEvents();
        AudioPlayer.getInstance().stopByTag("gradeTip");
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.close) {
            List<String> list = Arrays.asList(CUtils.getGradeList());
            // The tag must equal an entry of the grade list; indexOf turns it back into the index
            // that is saved.
            int index = list.indexOf(selected);
            if (index != -1) {
                PlayerInfo.getInstance().saveUserGrade(index);
            }
        } else if (vId == R.id.skip) {
            PlayerInfo.getInstance().saveUserGrade(-1);
        }
    }

    @Override
    public void onEvent(Object key, Object data) {
        if (key == PlayerInfo.Event.SaveGrade) {
            // After a save, an AppActivity host runs UI.checkAccount; any other host simply closes
            // this layer with backClose.
            if (mContext instanceof AppActivity){
                UI.checkAccount((AppActivity) mContext);
            }else {
                mContext.backClose();
            }
        }
    }
}
