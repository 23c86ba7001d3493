/*
 * Keeps the source strings and options that the ui builders set, and applies two of them in the
 * view's own hooks: the pressed fade in dispatchSetPressed and the ratio-based height in
 * onMeasure. Null sources are stored as empty strings, so getDisplayString can test isEmpty
 * without null checks.
 */
package com.lorsator.ktui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import kotlin.jvm.functions.Function2;

/**
 * An image view that remembers where its picture came from: a local path (file:) or a url.
 * The shown source is the path when one is set, else the url. With open set, a tap hands the
 * shown source to KtUi.onImageOpen. With rate set, the height follows width * rate.
 */
public class KtImageView extends AppCompatImageView {
    private String urlString = "";
    private String pathString = "";
    private double rate = 0;
    private boolean isAlphaClick = false;

    public KtImageView(@NonNull Context context) {
        super(context);
    }

    public KtImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public KtImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public String getUrlString() {
        return urlString;
    }

    public void setUrlString(String urlString) {
        this.urlString = urlString == null ? "" : urlString;
    }

    public String getPathString() {
        return pathString;
    }

    public void setPathString(String pathString) {
        this.pathString = pathString == null ? "" : pathString;
    }

    /**
     * E.g. with an empty path and a set url, the url is shown; with both empty the result is "".
     */
    public String getDisplayString() {
        return pathString.isEmpty() ? urlString : pathString;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
        // The layout request makes onMeasure run again, so the new rate takes effect.
        requestLayout();
    }

    public void setOpen(boolean open) {
        if (open) {
            setOnClickListener(v -> {
                // The handler is read at tap time, not when setOpen runs, so one set later still
                // applies; with no handler a tap does nothing.
                Function2<KtImageView, String, kotlin.Unit> onOpen = KtUi.INSTANCE.getOnImageOpen();
                if (onOpen != null) {
                    onOpen.invoke(this, getDisplayString());
                }
            });
        } else {
            // Setting a click listener had made the view clickable, so turning open off clears
            // that too; calling setOpen(false) after setAlphaClick(true) therefore leaves the view
            // unclickable.
            setOnClickListener(null);
            setClickable(false);
        }
    }

    public void setAlphaClick(boolean alphaClick) {
        isAlphaClick = alphaClick;
        setClickable(alphaClick);
    }

    @Override
    protected void dispatchSetPressed(boolean pressed) {
        if (isAlphaClick) {
            // A disabled view also stays at 0.75, whether pressed or not.
            setAlpha(pressed || !isEnabled() ? 0.75f : 1f);
        }
        super.dispatchSetPressed(pressed);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super runs first so that the measured width is known; a rate of 0 or less keeps the
        // height that super chose.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (rate > 0) {
            int width = getMeasuredWidth();
            // The cast truncates, e.g. width 301 and rate 1.5 give 451.5, stored as 451.
            setMeasuredDimension(width, (int) (width * rate));
        }
    }
}
