/*
 * Renders a person-card chat message as an avatar and a name, and opens that person's friend info
 * page when the bubble is tapped. The views are found once in the constructor and filled from the
 * bean on each bind.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder;

import android.view.View;
import android.widget.TextView;

import com.lorsator.ktui.KtImageView;
import com.tencent.qcloud.tuicore.BaseRouter;
import com.tencent.qcloud.tuicore.component.imageEngine.impl.GlideEngine;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.message.CustomPersonCardMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

public class CustomPersonCardMessageHolder extends MessageContentHolder {
    public static final String TAG = CustomPersonCardMessageHolder.class.getSimpleName();

    private KtImageView imageHead;
    private TextView textName;

    public CustomPersonCardMessageHolder(View itemView) {
        super(itemView);
        imageHead = itemView.findViewById(R.id.imageHead);
        textName = itemView.findViewById(R.id.textName);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.message_adapter_content_person_card;
    }

    @Override
    public void layoutVariableViews(final TUIMessageBean msg, final int position) {
        if (!(msg instanceof CustomPersonCardMessageBean)) {

            return;
        }

        final CustomPersonCardMessageBean bean = (CustomPersonCardMessageBean) msg;

        // The avatar is loaded from the bean's header value through GlideEngine, and the name goes
        // straight into the text view.
        GlideEngine.loadImage(imageHead,bean.getHeader());
        textName.setText(bean.getName());

        msgContentFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The page is opened by the IM user name, not by the displayed name, with false as
                // the third argument.
                BaseRouter.toFriendsInfo(msgContentFrame.getContext(),bean.getIMUserName(),false);
            }
        });

    }
}
