/*
 * Builds a title bar by inflating its layout into itself and keeping the three child views. The
 * setters then fill those views with the title, the image, the right-hand text and the click
 * listeners.
 */
package com.veltevio.flplatform.h5.widget.web;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltevio.ztk.R;

/**
 * Title bar of the in-app browser: an image on the left, the title, a text on the right.
 */
public class GPGameTitleBar extends FrameLayout {
    private final ImageView mLeftImg;
    private final TextView mTitle;
    private final TextView mRightText;

    public GPGameTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true puts the layout's views under this FrameLayout; the findViewById calls
        // below depend on that, and a missing id leaves its field null.
        LayoutInflater.from(context).inflate(R.layout.fla_game_widget_titlebar, this, true);
        mLeftImg = findViewById(R.id.left_img);
        mTitle = findViewById(R.id.mid_title);
        mRightText = findViewById(R.id.right_text);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setLeftImageRes(int resId, View.OnClickListener listener) {
        mLeftImg.setImageResource(resId);
        mLeftImg.setOnClickListener(listener);
    }

    public void setRightText(String text, View.OnClickListener listener) {
        mRightText.setText(text);
        mRightText.setOnClickListener(listener);
    }
}
