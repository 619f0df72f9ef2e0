/*
 * Shows a book's route entries in one of three modes chosen by the "type" bundle value. Types 1
 * and 2 ask BookData for a history list (1 with label 0, 2 with the given label), and type 3 asks
 * for an example list. The layer listens on three event sources only while attached, and the list
 * arrives later as a BookData RouteList event. When voice is on, a route's map type picks a config
 * key and StoryData is asked for it. The StoryConfig reply for that key then plays a tip under the
 * "routeTip" tag, which onDetached stops.
 */
package com.pelviro.story.layer;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelviro.story.R;
import com.pelviro.story.adapter.ListAdapter;
import com.pelviro.story.core.Events;
import com.pelviro.story.core.UI;
import com.pelviro.story.data.BookData;
import com.pelviro.story.data.CRoute;
import com.pelviro.story.data.StoryData;
import com.pelviro.story.manager.AudioPlayer;
import com.pelviro.story.manager.CUtils;
import com.pelviro.story.provider.RouteItemProvider;
import com.pelviro.story.view.BaseActivity;
import com.pelviro.story.view.CustomView;

import java.util.ArrayList;
import java.util.Locale;

public class RouteLayer extends CustomView implements Events.Callback {

    private ImageView imgTitle;
    private RecyclerView recyclerView;
    private TextView txtEmpty;
    private ListAdapter<CRoute, RouteItemProvider.ItemHoder> mAdapter;

    /**
     * Holds 1, 2 or 3 from setup; any other value leaves the title unset and requests no list, but
     * still builds a help key from the number.
     */
    private int _typeId;
    private long _bookId, _labelId;
    private boolean _voice;
    /**
     * Config key requested for the tip audio, reset to empty at the start of each RouteList event
     * so a key from an earlier list is not replayed.
     */
    private String _voiceKey;


    public RouteLayer(BaseActivity context) {
        super(context, null, R.layout.qjkjstory_story_route_layer);
    }

    @Override
    public void onAttached() {
        initEvents();
    }

    @Override
    public void setup(Bundle data) {
        // Every key has a default, so a missing extra falls back to type 0, ids 0 and no voice.
        _typeId =  data.getInt("type", 0);
        _bookId = data.getLong("bookId", 0);
        _labelId = data.getLong("labelId", 0);
        _voice = data.getBoolean("voice", false);
        switch (_typeId) {
            case 1:
                imgTitle.setImageResource(R.drawable.qjkjstory_txt_lsjl_title);
                BookData.getInstance().getHistoryList(_bookId, 0);
                break;
            case 2:
                imgTitle.setImageResource(R.drawable.qjkjstory_txt_wdjl_title);
                BookData.getInstance().getHistoryList(_bookId, _labelId);
                break;
            case 3:
                imgTitle.setImageResource(R.drawable.qjkjstory_txt_gl_title);
                BookData.getInstance().getExampleList(_bookId, _labelId);
                break;
        }
    }

    @Override
    public void onDetached() {
        clearEvents();
        AudioPlayer.getInstance().stopByTag("routeTip");
    }

    @Override
    protected int[] getClicks() {
        return new int[]{R.id.img_help};
    }

    @Override
    public void onClick(View v) {
        if(!CUtils.click(v)) return;
        if(v.getId() == R.id.img_help){
            // For example, type 2 gives the key "help.route2"; Locale.US keeps the digits ASCII
            // whatever the device locale.
            UI.openHelpTip(String.format(Locale.US,"help.route%d", _typeId));
        }
    }

    protected void initView(View rootView){
        imgTitle = rootView.findViewById(R.id.img_title);
        txtEmpty = rootView.findViewById(R.id.txt_empty);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new ListAdapter<>(new RouteItemProvider());
        recyclerView.setAdapter(mAdapter);
    }

    private void initEvents() {
        StoryData.getInstance().events.on(this);
        BookData.getInstance().events.on(this);
        Events.getInstance().on(this);
    }

    private void clearEvents(){
        StoryData.getInstance().events.off(this);
        BookData.getInstance().events.off(this);
        Events.getInstance().off(this);
    }

    public void onEvent(Object event, Object extra) {
        if (event == BookData.Event.RouteList) {
            // The extra is cast to Long and used as the key for fetching the list, so this event
            // must carry that id.
            ArrayList<CRoute> list = BookData.getInstance().getRouteList((Long) extra);
            _voiceKey = "";
            for (int i = 0; i < list.size(); i++) {
                CRoute route = list.get(i);
                int clickType = 0;
                // Example routes (type 3) all get -1, and in mode 1 only the last route gets 1.
                // Every other route gets 0, so a three-route list in mode 1 gives 0, 0, 1, and
                // mode 2 leaves all at 0.
                if(_typeId == 3) clickType = -1;
                else if(_typeId == 1 && i == list.size()-1) clickType = 1;
                route.setClickType(clickType);
                // The loop overwrites the key on each match, so the last route with map type 3 or
                // 4 decides which tip is requested; other map types leave it unchanged.
                if(_voice){
                    if(route.getMapType() == 3){
                        _voiceKey = "history.tips.voice";
                    }else if(route.getMapType() == 4){
                        _voiceKey = "history.tips.voice.continue";
                    }
                }
            }
            if (!_voiceKey.isEmpty()) {
                StoryData.getInstance().storyConfig(_voiceKey);
            }
            mAdapter.setItemList(list);
            // The empty text shows only for an empty example list; both history modes keep it
            // hidden.
            txtEmpty.setVisibility(!list.isEmpty() || _typeId != 3 ? View.GONE : View.VISIBLE);
            if(_typeId == 1 || _typeId == 2){
                // Non-empty history lists get a trailing hint row from CRoute.emptyRoute, with one
                // text for a single route and another for more, appended at the adapter's end.
                if(!list.isEmpty()) {
                    String text = list.size() == 1 ? "点击【开头】按钮，开始你的故事的探险吧" : "点击上面的选项，可从该选项重新开始新的历程";
                    mAdapter.addItem(CRoute.emptyRoute(text), mAdapter.getItemCount());
                }
            }
            if(_typeId == 1){
                // Scrolls to the final adapter position, which for a non-empty list is the
                // appended hint row.
                recyclerView.scrollToPosition(mAdapter.getItemCount()-1);
            }
        } else if (event == Events.Event.CloseUI) {
            // CloseUI carries a Class, and the layer closes only when it names this layer's own
            // class.
            if(getClass().equals(extra)) mContext.backClose();
        } else if (event == StoryData.Event.StoryConfig && _voiceKey.equals(extra)) {
            String url = StoryData.getInstance().getConfig(_voiceKey);
            if (!url.isEmpty()) {
                AudioPlayer.getInstance().playAsync(url, "routeTip", 0);
            }
        }
    }
}
