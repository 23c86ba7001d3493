package cn.jzvd;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's video view: the library's standard player, opened full screen over an activity.
 */
public class LoeVideoPlayer extends JzvdStd {

    public LoeVideoPlayer(Context context) {
        super(context);
    }

    public LoeVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Plays url full screen with title on top; loop starts it again at the end.
     */
    public static void play(Activity activity, String url, String title, boolean loop) {
        JZDataSource source = new JZDataSource(url, title);
        source.looping = loop;
        startFullscreenDirectly(activity, LoeVideoPlayer.class, source);
    }
}
