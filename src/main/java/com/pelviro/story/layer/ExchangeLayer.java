/*
 * Gift-code screen: the confirm button reads the text field and shows a toast asking for input
 * when it is empty, or passes the code to RecordData.codeExchange.
 */
package com.pelviro.story.layer;

import android.view.View;
import android.widget.EditText;

import com.pelviro.story.R;
import com.pelviro.story.core.UI;
import com.pelviro.story.data.RecordData;
import com.pelviro.story.manager.CUtils;
import com.pelviro.story.view.BaseActivity;
import com.pelviro.story.view.CustomView;

public class ExchangeLayer extends CustomView {

    private EditText txt_edit;

    public ExchangeLayer(BaseActivity context) {
        super(context, null, R.layout.qjkjstory_story_exchange);
    }

    @Override
    protected int[] getClicks() {
        return new int[]{R.id.btn_confirm};
    }

    @Override
    protected void initView(View rootView) {
        txt_edit = rootView.findViewById(R.id.txt_edit);
    }

    @Override
    public void onClick(View v) {
        // A false result from CUtils.click drops the click.
        if (!CUtils.click(v))
            return;

        if (v.getId() == R.id.btn_confirm)
        {
            String code = txt_edit.getText().toString();
            // The code is sent as typed, without trimming.
            if ((code == null) || code.isEmpty())
            {
                UI.showToastShort("请输入礼包码");
            }
            else
            {
                // 开启兑换
                RecordData.getInstance().codeExchange(code);
            }
        }
    }
}
