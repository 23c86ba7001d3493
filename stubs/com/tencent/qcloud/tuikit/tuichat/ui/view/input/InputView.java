// Stand-in for the chat UI kit (TUIChat): the input bar (text, send, and the "more" panel of actions).
package com.tencent.qcloud.tuikit.tuichat.ui.view.input;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qcloud.tuikit.tuichat.bean.InputMoreActionUnit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class InputView extends LinearLayout {
    public interface OnSendListener {
        void onSend(String text);
    }

    private final EditText editText;
    private final LinearLayout morePanel;
    private final List<InputMoreActionUnit> actions = new ArrayList<>();
    private OnSendListener onSendListener;

    public InputView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        editText = new EditText(context);
        bar.addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button more = new Button(context);
        more.setText("更多");
        bar.addView(more);
        Button send = new Button(context);
        send.setText("发送");
        bar.addView(send);
        addView(bar);
        morePanel = new LinearLayout(context);
        morePanel.setVisibility(GONE);
        addView(morePanel);
        more.setOnClickListener(v -> morePanel.setVisibility(morePanel.getVisibility() == VISIBLE ? GONE : VISIBLE));
        // Only typed text is sent; the kit's input bar also offers voice, emoji and picture input.
        send.setOnClickListener(v -> {
            String text = editText.getText().toString().trim();
            if (text.isEmpty() || onSendListener == null) return;
            onSendListener.onSend(text);
            editText.setText("");
        });
    }

    public void setOnSendListener(OnSendListener onSendListener) {
        this.onSendListener = onSendListener;
    }

    /** Adds an action to the "more" panel, ordered by priority. */
    public void addAction(InputMoreActionUnit action) {
        actions.add(action);
        Collections.sort(actions, Comparator.comparingInt(InputMoreActionUnit::getPriority));
        morePanel.removeAllViews();
        for (InputMoreActionUnit unit : actions) {
            TextView item = new TextView(getContext());
            item.setText(unit.getTitleId());
            item.setCompoundDrawablesWithIntrinsicBounds(0, unit.getIconResId(), 0, 0);
            item.setPadding(24, 12, 24, 12);
            item.setOnClickListener(v -> {
                morePanel.setVisibility(GONE);
                if (unit.getOnClick() != null) unit.getOnClick().call();
            });
            morePanel.addView(item);
        }
    }

    public List<InputMoreActionUnit> getActions() {
        return actions;
    }
}
