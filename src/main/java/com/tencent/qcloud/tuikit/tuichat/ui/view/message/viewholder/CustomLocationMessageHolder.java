/*
 * Renders a shared-location chat message as a description line over a map image placed at the
 * message's latitude and longitude. Tapping the bubble does one of two things. If the chat screen
 * was opened in selection mode, it returns that location to the screen's caller. Otherwise it
 * opens a full map page. Both paths send the same three extras: latitude, longitude and desc.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ld.library.selectlocation.MapImageView;
import com.ld.library.selectlocation.MapPositionActivity;
import com.tencent.qcloud.tuicore.ld.ConstKt;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.message.CustomLocationMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.ui.page.TUIC2CChatActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class CustomLocationMessageHolder extends MessageContentHolder {
    public static final String TAG = CustomLocationMessageHolder.class.getSimpleName();
    /**
     * itemView must already contain views with these ids; otherwise both fields stay null and the
     * first bind throws.
     */
    public CustomLocationMessageHolder(View itemView) {
        super(itemView);
        textDesc = itemView.findViewById(R.id.textDesc);
        mapImageView = itemView.findViewById(R.id.mapImageView);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.message_adapter_content_location;
    }

    private TextView textDesc;
    private MapImageView mapImageView;

    @Override
    public void layoutVariableViews(final TUIMessageBean msg, final int position) {
        // For a bean of another type, the views and the click listener keep whatever an earlier
        // bind set.
        if (!(msg instanceof CustomLocationMessageBean)) {

            return;
        }

        final CustomLocationMessageBean bean = (CustomLocationMessageBean) msg;
        textDesc.setText(bean.getDesc());
        mapImageView.setPosition(bean.getLatitude(),bean.getLongitude());

        msgContentFrame.setClickable(true);
        // The listener is set again on each bind, so it always captures the bean of the current
        // position.
        msgContentFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                ConstKt.limitFun(true, new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        Context context = textDesc.getContext();
                        // In selection mode, hand the location back to the caller instead of opening the map
                        if(context instanceof TUIC2CChatActivity){
                            TUIC2CChatActivity activity = (TUIC2CChatActivity) context;
                            if(activity.isSelect){
                                Intent intent=new Intent();
                                intent.putExtra("latitude",bean.getLatitude());
                                intent.putExtra("longitude",bean.getLongitude());
                                intent.putExtra("desc",bean.getDesc());

                                // The result and its extras go to the activity that started this
                                // screen for a result, and finish then closes the chat screen.
                                activity.setResult(Activity.RESULT_OK,intent);
                                activity.finish();
                                return null;
                            }
                        }

                        Intent intent=new Intent(context, MapPositionActivity.class);
                        intent.putExtra("latitude",bean.getLatitude());
                        intent.putExtra("longitude",bean.getLongitude());
                        intent.putExtra("desc",bean.getDesc());
                        context.startActivity(intent);
                        return null;
                    }
                });
            }
        });

    }
}
