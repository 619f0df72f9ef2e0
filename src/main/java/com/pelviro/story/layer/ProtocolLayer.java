/*
 * Shows the user agreement screen. Two text links open the agreement and privacy layouts as
 * separate layers. The confirm button records agreement in storage, hides this view and starts
 * login on the host AppActivity.
 */
package com.pelviro.story.layer;

import android.view.View;

import com.pelviro.story.AppActivity;
import com.pelviro.story.R;
import com.pelviro.story.core.Storage;
import com.pelviro.story.core.UI;
import com.pelviro.story.manager.CUtils;
import com.pelviro.story.view.BaseActivity;
import com.pelviro.story.view.CustomView;

public class ProtocolLayer extends CustomView {

    public ProtocolLayer(BaseActivity context) {
        super(context, null, R.layout.qjkjstory_story_protocol);
    }

    @Override
    protected int[] getClicks() {
        // These ids are the views that get click handling; onClick below dispatches on the same
        // three.
        return new int[]{R.id.txt_xy, R.id.txt_ys, R.id.btn_confirm};
    }

    @Override
    public void onClick(View vs) {
        // CUtils.click gates all three buttons; when it returns false the click is dropped.
        if(!CUtils.click(vs)) return;
        int id = vs.getId();
        if(id==R.id.txt_xy){
            UI.openLayer(R.layout.qjkjstory_story_protocol_xy);
        } else if(id==R.id.txt_ys){
            UI.openLayer(R.layout.qjkjstory_story_protocol_ys);
        } else if(id==R.id.btn_confirm){
            // The agreement flag is written before login starts, so it is already stored by the
            // time login runs.
            Storage.set("_agree_protocol_", "true");
            // The view is only hidden, not closed, before login runs; the cast below requires the
            // host activity to be an AppActivity.
            mView.setVisibility(View.INVISIBLE);
            ((AppActivity)mContext).login();
        }
    }
}
