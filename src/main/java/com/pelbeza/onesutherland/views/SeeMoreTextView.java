/*
 * Shows text of up to TRIM_LENGTH characters as is, and longer text as its first TRIM_LENGTH
 * characters plus a marker. Each click on long text toggles between that and the whole text.
 * setContent always starts trimmed, and the click listener shares the expanded flag with
 * showContent.
 */
package com.pelbeza.onesutherland.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Shows a long text trimmed to TRIM_LENGTH characters with "... See more"; a click shows it whole,
 * another trims it again.
 */
public class SeeMoreTextView extends AppCompatTextView {

    private static final int TRIM_LENGTH = 150;
    private static final String SEE_MORE = "... See more";

    private String content = "";
    private boolean expanded;

    public SeeMoreTextView(Context context) {
        super(context);
    }

    public SeeMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContent(String content) {
        this.content = content == null ? "" : content;
        expanded = false;
        if (this.content.length() <= TRIM_LENGTH) {
            // Text of exactly TRIM_LENGTH characters is shown whole. The listener left from
            // earlier long text is cleared, and setClickable(false) comes after it because setting
            // any listener, even null, makes the view clickable.
            setOnClickListener(null);
            setClickable(false);
            setText(this.content);
            return;
        }
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expanded = !expanded;
                showContent();
            }
        });
        showContent();
    }

    private void showContent() {
        // This is reached only when the length exceeds TRIM_LENGTH, so the substring stays in
        // range; a 200-character text shows characters 0 to 149 followed by the marker.
        setText(expanded ? content : content.substring(0, TRIM_LENGTH) + SEE_MORE);
    }
}
