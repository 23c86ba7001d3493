// Stand-in for the chat UI kit (TUICore): group avatars, drawn once per group into the app's cache folder.
package com.tencent.qcloud.tuicore.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.tencent.qcloud.tuicore.ServiceInitializer;

import java.io.File;
import java.io.FileOutputStream;

public class ImageUtil {
    /** The path of the group's avatar file (a plain tile in a colour of the group id), written if absent. */
    public static String getGroupConversationAvatar(String groupId) {
        File file = new File(ServiceInitializer.getAppContext().getCacheDir(), "group_avatar_" + groupId + ".png");
        if (!file.exists()) {
            Bitmap bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
            float[] hsv = {Math.abs(groupId.hashCode() % 360), 0.5f, 0.8f};
            bitmap.eraseColor(Color.HSVToColor(hsv));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception ignored) {
            }
        }
        return file.getAbsolutePath();
    }
}
