/*
 * A span that passes its clicks to a View.OnClickListener and draws its text range with a fixed
 * colour and a fixed underline choice.
 */
package com.veltevio.flplatform.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable part of a text, drawn in its own colour, underlined or not.
 */
public class TextViewWithPartialClickable extends ClickableSpan {
    private final int mColor;
    private final boolean mUnderline;
    private final View.OnClickListener mListener;

    public TextViewWithPartialClickable(int color, boolean underline, View.OnClickListener listener) {
        mColor = color;
        mUnderline = underline;
        mListener = listener;
    }

    @Override
    public void onClick(View widget) {
        mListener.onClick(widget);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Overriding without calling super replaces the default link styling, so the span takes
        // neither the link colour nor an underline unless mUnderline asks for one.
        ds.setColor(mColor);
        ds.setUnderlineText(mUnderline);
    }
}
