/*
 * The system share sheet: an image goes through the gallery, so receivers get a content URI; a link goes as text.
 */
package org.cocos2dx.javascript.util;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;

public class ShareHelper {
    public static void androidNativeShareImage(Map map) {
        File file = new File(String.valueOf(map.get("imgUrl")));
        // A missing file skips the gallery insert; a null URI from either cause answers fail.
        Uri uri = file.exists() ? AppActivity.insertImage(file) : null;
        if (uri == null) {
            AppActivity.answer("NATIVE_SHARE_IMAGE", "找不到图片");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        AppActivity.app.startActivity(Intent.createChooser(intent, null));
    }

    public static void androidNativeShareLink(Map map) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, map.get("title") + " " + map.get("url"));
        AppActivity.app.startActivity(Intent.createChooser(intent, null));
    }
}
