/*
 * A plain mutable holder whose fields default to empty text and unset ranges.
 */
package com.veltevio.flplatform.view;

/**
 * What the privacy dialog shows: a title, a tip and up to two linked ranges of the tip, each
 * opening its URL in the in-app browser.
 */
public class ShowUserPrivacySettings {
    public boolean mIsShowOnAppStart = false;
    public String mTitle = "";
    public String mTextTip = "";
    /**
     * start1 and end1 bound the first link inside mTextTip, and start2 and end2 bound the second;
     * -1 marks a range that is not set.
     */
    public int start1 = -1;
    public int end1 = -1;
    public String mUrl1 = "";
    public int start2 = -1;
    public int end2 = -1;
    public String mUrl2 = "";
}
