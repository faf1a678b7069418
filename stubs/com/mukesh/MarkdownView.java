package com.mukesh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import io.noties.markwon.Markwon;

/**
 * Stand-in for the MarkdownView widget, which no registry here serves: a TextView that shows its
 * markdown rendered by Markwon.
 */
public class MarkdownView extends TextView {

    public MarkdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMarkDownText(String markdown) {
        Markwon.create(getContext()).setMarkdown(this, markdown);
    }
}
