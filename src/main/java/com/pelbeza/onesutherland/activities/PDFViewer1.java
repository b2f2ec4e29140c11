package com.pelbeza.onesutherland.activities;

import android.os.Bundle;

/**
 * Shows the remote PDF at extra "url" under the extra "title": PDFViewer, with the URL handed on
 * as its "document_url".
 */
public class PDFViewer1 extends PDFViewer {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("document_url", getIntent().getStringExtra("url"));
        super.onCreate(savedInstanceState);
    }
}
