/*
 * Shows a QR code of a given type. For "vip" and "pay" it also watches for the membership end time
 * to change, so the layer can close once payment succeeds. setup stores the type, title and
 * description. onAttached subscribes to PlayerInfo, starts a scheduler tick for those two types,
 * and asks for the code. The QRCode event either renders the code or, for "vip" with no code,
 * switches to PurchaseLayer. PlayerInfo events compare the member time with the value captured on
 * attach.
 */
package com.pelviro.story.layer;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelviro.story.LayerActivity;
import com.pelviro.story.R;
import com.pelviro.story.core.Events;
import com.pelviro.story.core.Scheduler;
import com.pelviro.story.core.UI;
import com.pelviro.story.data.PlayerInfo;
import com.pelviro.story.data.StoryData;
import com.pelviro.story.ox.zxing.ZXingUtils;
import com.pelviro.story.view.BaseActivity;
import com.pelviro.story.view.CustomView;

public class QRCodeLayer extends CustomView implements Events.Callback, Scheduler.Callback{

    private ImageView imgQrcode;
    private TextView tvDesc;
    private TextView tvTitle;
    private String type;

    public QRCodeLayer(BaseActivity context) {
        super(context, null, R.layout.qjkjstory_story_qrcode);
    }

    @Override
    public void setup(Bundle bundle) {
        // setup writes to views that initView finds, so initView must have run before setup.
        type = bundle.getString("type");
        tvTitle.setText(bundle.getString("title"));
        tvDesc.setText(bundle.getString("desc"));
        // The description stays hidden until a code image is actually shown.
        tvDesc.setVisibility(View.GONE);
    }

    private void initEvents(){
        PlayerInfo.getInstance().events.on(this);
    }
    private void clearEvents(){
        PlayerInfo.getInstance().events.off(this);
    }

    /**
     * Countdown measured in the same units as the scheduler's dt; each time it passes below zero,
     * fresh player info is requested.
     */
    private int checkTime = 1000;
    /**
     * Member end time captured on attach; any later difference is treated as a successful
     * purchase.
     */
    private String endTime = "";
    /**
     * Set only for "vip" and "pay", so PlayerInfo events never close the layer for other types.
     */
    private boolean inCheck = false;
    @Override
    public void onAttached() {
        initEvents();

        if("vip".equals(type) || "pay".equals(type)) {
            inCheck = true;
            Scheduler.getInstance().addSchedule(getClass().getName(), this);
            endTime = PlayerInfo.getInstance().getMemberTime();

            //预加载会员成功提示语
            StoryData.getInstance().storyConfig("pay.success.text");
        }
        PlayerInfo.getInstance().checkQRCode(type);
    }

    @Override
    public void onDetached() {
        clearEvents();
        Scheduler.getInstance().delSchedule(getClass().getName(), this);
    }

    @Override
    protected void initView(View v) {
        imgQrcode = v.findViewById(R.id.qrcode_img);
        tvDesc = v.findViewById(R.id.txt_desc);
        tvTitle = v.findViewById(R.id.txt_title);
    }
    @Override
    public void onSchedule(int dt) {
        // Example: with dt 16 the counter first drops below zero on the 63rd tick (1000 - 1008 =
        // -8). It then resets to 1000, discarding the overshoot, and the requested player info
        // comes back as a PlayerInfo event.
        checkTime -= dt;
        if(checkTime<0){
            checkTime = 1000;
            PlayerInfo.getInstance().playerInfo();
        }
    }

    @Override
    public void onEvent(Object key, Object data) {
        if(key==PlayerInfo.Event.QRCode){
            // The event data carries the type the code was fetched for, so replies for other types
            // are ignored.
            if(data.equals(type)){
                String url = PlayerInfo.getInstance().getQRCode(type);
                if(null==url || url.isEmpty()){
                    // Only the "vip" type hosted in a LayerActivity swaps to the purchase grid;
                    // other types leave the image blank.
                    if(type.equals("vip") && (mContext instanceof LayerActivity)){
                        ((LayerActivity) mContext).initWithLayer(PurchaseLayer.class);
                    }
                    return;
                }
                final Bitmap qrImage = ZXingUtils.createQRCode(url);

                imgQrcode.setImageBitmap(qrImage);
                tvDesc.setVisibility(View.VISIBLE);
            }
        } else if(key== PlayerInfo.Event.PlayerInfo){
            String ed = PlayerInfo.getInstance().getMemberTime();
            // The layer closes as soon as the end time differs from the value captured on attach.
            // The toast is shown only when the preloaded text is non-empty.
            if(inCheck && !endTime.equals(ed)){
                String txt = StoryData.getInstance().getConfig("pay.success.text");
                if(!txt.isEmpty()) UI.showToastShort(txt);

                mContext.backClose();
            }
        }
    }
}
