/*
 * A LinearLayout that slides up into view from the bottom of a RelativeLayout parent and slides
 * back down out of view. setPanelShown is the entry point: it ignores calls that do not change the
 * requested state. Showing pins the panel to the parent's bottom, makes it visible and can slide
 * it up from its own height. An animated hide slides it down with a fade, and hideListener sets
 * GONE when that animation ends. The slide duration comes from an XML attribute read in the
 * constructor.
 */
package com.mivorio.dev620048.app720768;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class SlidingPanel extends LinearLayout {

	/**
	 * Default slide duration in milliseconds; the constructor replaces it with the XML value.
	 */
	private int animationDuration = 300;
	/**
	 * The last requested state, which setPanelShown compares against so that repeated calls are
	 * dropped.
	 */
	private boolean shown = false;
    private Animation fadeAnimation = null;

    /**
     * Hiding is deferred to the end of the slide-out, so the panel stays drawn while it moves and
     * is set to GONE only afterwards.
     */
    Animation.AnimationListener hideListener = new Animation.AnimationListener() {
        public final void onAnimationStart(Animation animation) {
        }

        public final void onAnimationEnd(Animation animation) {
            SlidingPanel.this.setVisibility(View.GONE);
        }

        public final void onAnimationRepeat(Animation animation) {
        }
    };
    
    public SlidingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);

        // Duration falls back to 300 ms.
        animationDuration = a.getInt(R.styleable.SlidingPanel_animationDuration, 300);

        a.recycle();
        
        // Loaded once and added to the animation set only on the hide path.
        fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
	}
    
    public final void setPanelShown(boolean shown, boolean animated) {
    	
    	// Calling setPanelShown(false, true) twice starts only one slide-out.
    	if (shown == this.shown) return;
    	
        // This is false when no part of the panel is on screen; a hide then skips the animation
        // and goes straight to GONE.
        boolean isActuallyVisible = getLocalVisibleRect(new Rect());
        Animation animation = null;
        // Passing true makes the children share the set's interpolator, so the accelerate
        // interpolator set below drives both slide and fade.
        AnimationSet slideAndAlphaAnimation = new AnimationSet(true);
    	
        this.shown = shown;
    	
    	if(this.shown) {
            // These are RelativeLayout params, so the panel is placed full width at its parent's
            // bottom and expects a RelativeLayout parent.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            this.setLayoutParams(params);
    		setVisibility(View.VISIBLE);
    		if(animated) {
                // Starts offset downward by the panel's own height, for example 120 px for a 120
                // px panel, and slides to its resting place. Before layout, getHeight is 0 and the
                // slide covers no distance.
                animation = new TranslateAnimation(0.0f, 0.0f, getHeight(), 0.0f);
             }
    	}
    	else {
            if (animated && isActuallyVisible) {
                animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, getHeight());
                animation.setAnimationListener(hideListener);
                slideAndAlphaAnimation.addAnimation(fadeAnimation);
            } else {
                setVisibility(View.GONE);
            }
        }
    	
    	// The duration set on the AnimationSet is pushed to every child, so the fade uses
    	// animationDuration as well.
    	if(animated && animation != null) {
            slideAndAlphaAnimation.addAnimation(animation);
            slideAndAlphaAnimation.setDuration(animationDuration);
	        slideAndAlphaAnimation.setInterpolator(new AccelerateInterpolator(1.0f));
            startAnimation(slideAndAlphaAnimation);
        }
    }
    
    /**
     * Parcelable state holding one int. The Parcel constructor must read fields in the same order
     * that writeToParcel writes them.
     */
    static class SavedState extends BaseSavedState {
        int value;

        private SavedState(Parcel in) {
            super(in);
            
            this.value = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            
            out.writeInt(this.value);
        }
        
        //required field that makes Parcelables from a Parcel
        public static final Parcelable.Creator<SavedState> CREATOR =
            new Parcelable.Creator<SavedState>() {
                public SavedState createFromParcel(Parcel in) {
                    return new SavedState(in);
                }

                public SavedState[] newArray(int size) {
                    return new SavedState[size];
                }
            };
    }
}
