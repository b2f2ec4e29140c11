package com.pelbeza.onesutherland.customtab;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.pelbeza.onesutherland.activities.DocumentViewer;

/**
 * Opens the page in the app's own DocumentViewer, titled like the calling screen.
 */
public class WebviewFallback implements CustomTabActivityHelper.CustomTabFallback {

    @Override
    public void openUri(Activity activity, Uri uri) {
        Intent intent = new Intent(activity, DocumentViewer.class);
        intent.putExtra("document_url", uri.toString());
        intent.putExtra("title", String.valueOf(activity.getTitle()));
        activity.startActivity(intent);
    }
}
