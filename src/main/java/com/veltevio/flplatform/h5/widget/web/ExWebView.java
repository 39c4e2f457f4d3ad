/*
 * Concrete web view that passes each constructor straight to the matching base constructor and
 * answers the base class's product hooks with fixed values.
 */
package com.veltevio.flplatform.h5.widget.web;

import android.content.Context;
import android.util.AttributeSet;

public class ExWebView extends ExBaseWebView {
    private static final String TAG = "ExWebView";

    public ExWebView(Context context) {
        super(context);
    }

    public ExWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected String getProductVersion() {
        // Returned unchanged on every call, so all instances give the base class the same version.
        return "1.0.0.0";
    }

    @Override
    protected int getProductId() {
        return 0;
    }

    @Override
    protected String getExtraAgentString() {
        return "";
    }
}
