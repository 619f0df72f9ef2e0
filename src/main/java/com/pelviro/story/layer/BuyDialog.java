/*
 * Confirms a shop purchase. It shows the item's name, source memo, memo, coin cost and icon, plus
 * a score icon whose URL comes from the "icon_jifen" config entry. setBuyItem must be called
 * before the view is built, because _refresh returns early without an item and leaves itemId at 0.
 * Confirming passes itemId to RecordData.getShopItem.
 */
package com.pelviro.story.layer;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import com.pelviro.story.R;
import com.pelviro.story.data.CShopItem;
import com.pelviro.story.data.RecordData;
import com.pelviro.story.data.StoryData;
import com.pelviro.story.manager.CUtils;
import com.pelviro.story.view.BaseActivity;
import com.pelviro.story.view.BaseDialog;

public class BuyDialog extends BaseDialog {
    private ImageView imgIcon;
    private ImageView imgScore;
    private TextView tvScore;
    private TextView tvName, tvDesc, tvType;

    public BuyDialog(BaseActivity context) {
        super(context, R.layout.qjkjstory_story_buy_dialog);
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        tvScore = rootView.findViewById(R.id.txt_score);
        tvName = rootView.findViewById(R.id.txt_title);
        tvDesc = rootView.findViewById(R.id.txt_desc);
        tvType = rootView.findViewById(R.id.txt_type);
        imgScore = rootView.findViewById(R.id.img_score);
        imgIcon = rootView.findViewById(R.id.img_icon);
        _refresh();
    }

    private void _refresh() {
        if (_item == null)
            return;
        // Captured here so that confirm does not depend on _item later.
        itemId = _item.getId();
        tvName.setText(_item.getName());
        tvDesc.setText(_item.getFromMemo());
        tvScore.setText(CUtils.limitNum(_item.getCoinValue()));
        tvType.setText(_item.getMemo());
        // The score icon URL comes from the config rather than from the item, so every item shows
        // the same score icon.
        String url = StoryData.getInstance().getConfig("icon_jifen");
        // Glide reports load failures asynchronously, so the catch covers only synchronous errors
        // such as Glide.with rejecting a destroyed activity; the dialog then stays open with the
        // images unset.
        try {
            // SIZE_ORIGINAL loads the image at its own size, and RESOURCE caches the decoded
            // result on disk.
            Glide.with(mContext).load(_item.getIcon())
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .into(imgIcon);
            Glide.with(mContext).load(url)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .into(imgScore);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only delegates to the base dialog; no schedule or audio is held here.
        super.onDismiss(dialog);
    }

    /**
     * Remains 0 when no item was set before the view was built.
     */
    private long itemId;

    @Override
    protected void onClickConfirm() {
        super.onClickConfirm();
        // Uses the id captured in _refresh rather than reading _item again.
        RecordData.getInstance().getShopItem(itemId);
    }

    private CShopItem _item;

    public void setBuyItem(CShopItem item) {
        this._item = item;
    }
}
