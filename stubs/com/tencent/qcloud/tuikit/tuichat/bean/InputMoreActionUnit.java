// Stand-in for the chat UI kit (TUIChat): an action of the input's "more" panel (onClick: the app's callback type).
package com.tencent.qcloud.tuikit.tuichat.bean;

import com.lorsator.http.callback.CallBack;

public class InputMoreActionUnit {
    private int iconResId;
    private int titleId;
    private int actionId;
    private int priority;
    private CallBack onClick;

    public int getIconResId() { return iconResId; }
    public void setIconResId(int iconResId) { this.iconResId = iconResId; }
    public int getTitleId() { return titleId; }
    public void setTitleId(int titleId) { this.titleId = titleId; }
    public int getActionId() { return actionId; }
    public void setActionId(int actionId) { this.actionId = actionId; }
    public int getPriority() { return priority; }
    public void setPriority(int priority) { this.priority = priority; }
    public CallBack getOnClick() { return onClick; }
    public void setOnClick(CallBack onClick) { this.onClick = onClick; }
}
