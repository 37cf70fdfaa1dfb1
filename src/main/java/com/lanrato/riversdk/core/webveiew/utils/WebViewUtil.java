/*
 * Opens a URL in whichever app handles ACTION_VIEW for it; openUrl is the same call under another
 * name.
 */
package com.lanrato.riversdk.core.webveiew.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class WebViewUtil {

    public static void openBrowser(Activity activity, String url) {
        // If no app can view the URL, startActivity throws ActivityNotFoundException.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void openUrl(Activity activity, String url) {
        openBrowser(activity, url);
    }
}
