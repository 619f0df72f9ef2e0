/*
 * Settings panel whose text links open three protocol layers and an ICP page, and which fills in
 * the ICP filing line when the view is set up.
 */
package com.pelviro.story.layer;

import android.view.View;
import android.widget.TextView;

import com.pelviro.story.R;
import com.pelviro.story.core.UI;
import com.pelviro.story.manager.CUtils;
import com.pelviro.story.view.BaseActivity;
import com.pelviro.story.view.CustomView;

public class SettingLayer extends CustomView {


    public SettingLayer(BaseActivity context) {
        super(context, null, R.layout.qjkjstory_story_setting);
    }

    protected void initView(View convertView){
        super.initView(convertView);
        TextView txtIcp = convertView.findViewById(R.id.txt_icp);
        String icpNo = "浙ICP备2024070396号-2A";
        // The ICP line is hidden when the number string is empty, otherwise shown with a label on
        // the line above it.
        if(icpNo.isEmpty()){
            txtIcp.setVisibility(View.GONE);
        }else{
            txtIcp.setVisibility(View.VISIBLE);
            txtIcp.setText("ICP备案号\n" + icpNo);
        }
    }

    @Override
    protected int[] getClicks(){
        return new int[]{R.id.txt_xy, R.id.txt_ys, R.id.txt_etys, R.id.txt_icp};
    }

    @Override
    public void onClick(View v) {
        // CUtils.click gates each tap; when it returns false the click is dropped before any layer
        // opens.
        if(!CUtils.click(v)) return;
        int id = v.getId();
        if (id == R.id.txt_xy){
            // Each protocol link opens a layer identified by its layout resource.
            UI.openLayer(R.layout.qjkjstory_story_protocol_xy);
        }else if(id == R.id.txt_ys){
            UI.openLayer(R.layout.qjkjstory_story_protocol_ys);
        }else if(id == R.id.txt_etys){
            UI.openLayer(R.layout.qjkjstory_story_protocol_etys);
        }else if(id == R.id.txt_icp){
            UI.openICP();
        }
    }
}
