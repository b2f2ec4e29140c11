package com.pelbeza.onesutherland.adapter;

import android.app.Activity;

/**
 * The Security and HSE documents list: section headers and document rows, drawn and opened as in
 * GuidelinesAdapter (a row whose link ends in ".pdf" opens it in the PDF viewer).
 */
public class SecurityHSEAdapter extends GuidelinesAdapter {

    public SecurityHSEAdapter(Activity activity) {
        super(activity);
    }
}
