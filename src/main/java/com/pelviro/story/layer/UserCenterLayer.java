/*
 * Shows the player's profile panel: name, id, sex icon, grade, head image and VIP state, all read
 * from PlayerInfo. refreshPanel redraws everything from initView and on a PlayerInfo event, while
 * SaveSex, SaveGrade and SaveHead events redraw only their own part. Buttons open other layers,
 * the pay dialog or a head dialog. The layer stays subscribed to PlayerInfo only while it is
 * attached.
 */
package com.pelviro.story.layer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelviro.story.R;
import com.pelviro.story.core.Events;
import com.pelviro.story.core.UI;
import com.pelviro.story.data.PlayerInfo;
import com.pelviro.story.manager.CUtils;
import com.pelviro.story.view.BaseActivity;
import com.pelviro.story.view.CustomView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserCenterLayer extends CustomView implements Events.Callback {

    private ImageView mImgHead;
    private ImageView mImgSex;
    private TextView mTvGrade;
    private TextView mTvMemberTime;

    public UserCenterLayer(BaseActivity context) {
        super(context, null, R.layout.qjkjstory_story_user_center);
    }

    @Override
    public void onAttached() {
        initEvents();
    }

    @Override
    public void onDetached() {
        clearEvents();
    }

    private void initEvents() {
        PlayerInfo.getInstance().events.on(this);
    }

    private void clearEvents() {
        PlayerInfo.getInstance().events.off(this);
    }

    @Override
    protected int[] getClicks() {
        return new int[]{R.id.btn_info, R.id.btn_vip0, R.id.btn_vip1, R.id.btn_grade, R.id.btn_head};
    }

    private TextView mTvNickName;
    private TextView mTvId;
    private View mVip0;
    private View mVip1;

    @Override
    protected void initView(View view) {
        super.initView(view);
        mImgHead = view.findViewById(R.id.icon_head);
        mImgSex = view.findViewById(R.id.icon_sex);
        mVip0 = view.findViewById(R.id.btn_vip0);
        mVip1 = view.findViewById(R.id.btn_vip1);
        mTvMemberTime = view.findViewById(R.id.txt_memberTime);
        mTvGrade = view.findViewById(R.id.txt_grade);
        mTvNickName = view.findViewById(R.id.txt_title);
        mTvId = view.findViewById(R.id.txt_userId);
        refreshPanel();
    }

    @Override
    public void onClick(View v) {
        // When CUtils.click returns false, the tap is ignored.
        if (!CUtils.click(v)) {
            return;
        }
        int viewId = v.getId();
        if (viewId == R.id.btn_info) {
            UI.openLayer(UserHeadLayer.class, null);
        } else if (viewId == R.id.btn_vip1 || viewId == R.id.btn_vip0) {
            UI.openPayDialog();
        } else if (viewId == R.id.btn_grade) {
            UI.openLayer(UserGradeLayer.class, null);
        }else if (viewId == R.id.btn_head) {
            HeadDialog dialog = new HeadDialog(mContext);
            dialog.show();
        }
    }

    private void refreshSex() {
        // A sex value of 0 or below hides the icon with INVISIBLE, which keeps its space in the
        // layout; 1 shows the boy image and any other positive value shows the girl image.
        if (PlayerInfo.getInstance().getSex() <= 0) {
            mImgSex.setVisibility(View.INVISIBLE);
        } else {
            mImgSex.setVisibility(View.VISIBLE);
            mImgSex.setImageResource(PlayerInfo.getInstance().getSex() == 1 ? R.drawable.qjkjstory_sex_boy : R.drawable.qjkjstory_sex_girl);
        }
    }

    private void refreshGrade() {
        String grade = PlayerInfo.getInstance().getGrade();
        // Null, empty or negative, including the -1 saved by skip, shows "未设置". Otherwise grade
        // must be a decimal integer below the grade list length.
        if (grade == null || grade.isEmpty() || Integer.parseInt(grade) < 0) {
            mTvGrade.setText("未设置");
        } else {
            String[] list = CUtils.getGradeList();
            String gradeName = list[Integer.parseInt(grade)];
            mTvGrade.setText(gradeName);
        }
    }

    private void refreshHead() {
        UI.setHeadView(mImgHead, PlayerInfo.getInstance().getHeadImg());
    }

    private void refreshPanel() {
        mTvNickName.setText(PlayerInfo.getInstance().getUserName());
        mTvId.setText(String.format("ID：%s", PlayerInfo.getInstance().getUserId()));
        refreshSex();
        refreshGrade();
        refreshHead();
        // VIP players see mVip1 with the expiry line; everyone else sees mVip0, and the expiry
        // text is left unchanged.
        if (PlayerInfo.getInstance().isVip()) {
            mVip0.setVisibility(View.GONE);
            mVip1.setVisibility(View.VISIBLE);
            // Everything from the first digits-dash-digits-dash-digits run to the end of the
            // string is replaced by the three numbers joined with dots, so "7-8-9 extra" becomes
            // "7.8.9". Text before the match is kept, and a string with no match is shown as it
            // is.
            String p = "(\\d+)-(\\d+)-(\\d+).*";
            Pattern pattern = Pattern.compile(p);
            Matcher matcher = pattern.matcher(PlayerInfo.getInstance().getMemberTime());
            mTvMemberTime.setText(String.format("有效期至：%s", matcher.replaceAll("$1.$2.$3")));
        } else {
            mVip0.setVisibility(View.VISIBLE);
            mVip1.setVisibility(View.GONE);
        }
    }

    @Override
    public void onEvent(Object key, Object data) {
        if (key == PlayerInfo.Event.PlayerInfo) {
            // A PlayerInfo event redraws the whole panel; the Save events below touch only the
            // item that changed.
            refreshPanel();
        } else if (key == PlayerInfo.Event.SaveSex) {
            refreshSex();
        } else if (key == PlayerInfo.Event.SaveGrade) {
            refreshGrade();
        } else if (key == PlayerInfo.Event.SaveHead) {
            refreshHead();
        }
    }
}
