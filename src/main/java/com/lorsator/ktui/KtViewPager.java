/*
 * Gates both touch hooks with canMove, so a locked pager neither starts nor continues a swipe,
 * while page changes made from code still go through. setFragItems builds a FragmentPagerAdapter
 * over a copy of the item list, and findFragmentManager picks the host fragment's child manager
 * when this view sits inside a fragment, or the activity's manager when it doesn't.
 */
package com.lorsator.ktui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lorsator.ktui.util.KtFragItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A ViewPager whose swiping can be switched off (canMove) and whose pages are fragments
 * (setFragItems). The pages live in the fragment manager of the fragment that holds this view,
 * or of the activity when no fragment does.
 */
public class KtViewPager extends ViewPager {
    private boolean canMove = true;

    public KtViewPager(@NonNull Context context) {
        super(context);
    }

    public KtViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean getCanMove() {
        return canMove;
    }

    public void setCanMove(boolean canMove) {
        this.canMove = canMove;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When canMove is false super isn't called at all, so ViewPager never begins tracking a
        // drag.
        return canMove && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canMove && super.onTouchEvent(ev);
    }

    public void setFragItems(KtFragItem... items) {
        setFragItems(Arrays.asList(items), null);
    }

    public void setFragItems(List<KtFragItem> items) {
        setFragItems(items, null);
    }

    public void setFragItems(List<KtFragItem> items, @Nullable FragmentManager fm) {
        FragmentManager manager = fm != null ? fm : findFragmentManager();
        // The copy keeps later changes to the caller's list from changing the page count the
        // adapter reports.
        final List<KtFragItem> pages = new ArrayList<>(items);
        // This adapter needs the pager to have a view id. It keeps each fragment in the manager
        // under a tag made from that id and the position, and calls getItem only for a position
        // that has no such fragment yet.
        setAdapter(new FragmentPagerAdapter(manager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return pages.get(position).getFragment();
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        });
    }

    private FragmentManager findFragmentManager() {
        try {
            // findFragment throws IllegalStateException until this view is inside a fragment's
            // view tree; in that case the context must be a FragmentActivity, or the cast fails.
            return FragmentManager.findFragment(this).getChildFragmentManager();
        } catch (IllegalStateException e) {
            return ((FragmentActivity) getContext()).getSupportFragmentManager();
        }
    }
}
