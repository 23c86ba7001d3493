/*
 * Shows one fragment per url, each an ImageView filled through ImagePlayer.display and zoomed by
 * changing the view's scaleX and scaleY rather than an image matrix. While an image is zoomed, its
 * touch listener asks the pager not to intercept, so a one-finger drag pans the image instead of
 * turning the page; at 1x, swipes go to the pager as usual.
 */
package com.lorsator.imageplayer

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

/**
 * Pages of images, one per url, that pinch to zoom (up to 4x) and drag while zoomed.
 */
class PhotoViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    fun init(urls: List<String>, index: Int, fm: FragmentManager) {
        // Only the visible page is resumed, and off-screen pages may be destroyed with their state
        // saved; each page gets the url in its arguments so that a recreated fragment finds its
        // url again.
        adapter = object : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount() = urls.size
            override fun getItem(position: Int): Fragment =
                PhotoFragment().apply { arguments = Bundle().apply { putString("url", urls[position]) } }
        }
        // ViewPager clamps an index that is out of range into the page range.
        currentItem = index
    }

    /**
     * A pinch that lifts one finger can leave ViewPager without the pointer it tracks; that
     * gesture is dropped rather than crashing.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = try {
        super.onInterceptTouchEvent(ev)
    } catch (e: IllegalArgumentException) {
        false
    }

    class PhotoFragment : Fragment() {
        @SuppressLint("ClickableViewAccessibility")
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val image = ImageView(inflater.context)
            image.scaleType = ImageView.ScaleType.FIT_CENTER
            ImagePlayer.display(image, requireArguments().getString("url", ""))
            val scaler = ScaleGestureDetector(inflater.context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
                override fun onScale(detector: ScaleGestureDetector): Boolean {
                    // The factor multiplies the current scale and is kept between 1 and 4, e.g.
                    // scale 3.5 and factor 1.5 give 5.25, stored as 4.
                    val scale = (image.scaleX * detector.scaleFactor).coerceIn(1f, 4f)
                    image.scaleX = scale
                    image.scaleY = scale
                    // Back at 1x the pan offset is cleared, so the image returns to the centre.
                    if (scale == 1f) {
                        image.translationX = 0f
                        image.translationY = 0f
                    }
                    return true
                }
            })
            var lastX = 0f
            var lastY = 0f
            image.setOnTouchListener { _, ev ->
                scaler.onTouchEvent(ev)
                val zoomed = image.scaleX > 1f
                // While zoomed the pager may not take the gesture, so moves pan the image; at 1x
                // it may, so a swipe still changes page.
                image.parent?.requestDisallowInterceptTouchEvent(zoomed)
                // Panning only with one finger keeps a pinch from moving the image as well; the
                // step is the raw movement since the last event, e.g. rawX 300 after 280 moves the
                // image 20 px right.
                if (ev.actionMasked == MotionEvent.ACTION_MOVE && zoomed && ev.pointerCount == 1) {
                    image.translationX += ev.rawX - lastX
                    image.translationY += ev.rawY - lastY
                }
                // The last position is stored on every event, including ACTION_DOWN, so the first
                // move is measured from the touch-down point.
                lastX = ev.rawX
                lastY = ev.rawY
                // Returning true on ACTION_DOWN claims the gesture, so later events, a second
                // finger among them, keep reaching this listener.
                zoomed || ev.pointerCount > 1 || ev.actionMasked == MotionEvent.ACTION_DOWN
            }
            return image
        }
    }
}
