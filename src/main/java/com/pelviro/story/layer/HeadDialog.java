/*
 * Lets the user pick an avatar from a horizontal scroll picker and saves the pick on confirm.
 * initView fills the picker from PlayerInfo's head list and starts it on the entry whose URL
 * matches the current head image. onScrolled records the tag of the item the picker reports, and
 * onClickConfirm passes that value to saveUserHead.
 */
package com.pelviro.story.layer;

import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelviro.story.R;
import com.pelviro.story.adapter.ScrollPickAdapter;
import com.pelviro.story.data.CHead;
import com.pelviro.story.data.PlayerInfo;
import com.pelviro.story.provider.HeadItemProvider;
import com.pelviro.story.view.BaseActivity;
import com.pelviro.story.view.BaseDialog;
import com.pelviro.story.view.ScrollPickView;

import java.util.ArrayList;

public class HeadDialog extends BaseDialog implements ScrollPickAdapter.OnScrollListener{
    /**
     * Tag of the last tagged item reported by onScrolled; null until such an item is reported.
     */
    private String selectHead;

    public HeadDialog(BaseActivity context) {
        super(context, R.layout.qjkjstory_story_user_head);
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        ScrollPickView view = rootView.findViewById(R.id.head_picker);
        LinearLayoutManager manager  = new LinearLayoutManager(mContext);
        manager.setOrientation(RecyclerView.HORIZONTAL);
        view.setLayoutManager(manager);

        ArrayList<CHead> heads = PlayerInfo.getInstance().getHeadList();
        // Stays 0, the first entry, when no head URL equals the current one, including when the
        // list is empty.
        int firstIdx = 0;
        String headUrl = PlayerInfo.getInstance().getHeadImg();
        for (int i = 0; i < heads.size(); i++) {
            if(heads.get(i).getHeadImgUrl().equals(headUrl)){
                firstIdx = i;
                break;
            }
        }
        ScrollPickAdapter.ScrollPickAdapterBuilder<CHead> builder = new ScrollPickAdapter.ScrollPickAdapterBuilder<CHead>()
                .setDataList(heads)
                .setFirstIndex(firstIdx)
                .setOnScrolledListener(this)
                .setItemViewProvider(new HeadItemProvider());
        ScrollPickAdapter<CHead> adapter = builder.build();
        view.setAdapter(adapter);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        super.onShow(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    protected void onClickConfirm() {
        super.onClickConfirm();
        PlayerInfo.getInstance().saveUserHead(selectHead);
    }

    @Override
    public void onScrolled(View currentItemView) {
        // Untagged views are skipped, so the previous choice is kept.
        if(currentItemView.getTag() == null) return;
        selectHead = (String) currentItemView.getTag();
    }
}
