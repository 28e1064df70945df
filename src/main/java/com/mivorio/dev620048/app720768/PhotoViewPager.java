package com.mivorio.dev620048.app720768;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The galleries' pager of photo pages.
 */
public class PhotoViewPager extends ViewPager {

    /**
     * A touch target the galleries clear when a page is selected.
     */
    View touchTarget;

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
