/*
 * An ImageView that tints its drawable through a color filter, picking the color from a
 * ColorStateList for the current drawable state. Both constructors read the tint from XML through
 * loadAttributes and apply it at once. drawableStateChanged reapplies it when the list varies by
 * state. setTintList swaps the list and mode at runtime.
 */
package com.mivorio.dev620048.app720768;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.support.v7.widget.TintTypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TintableImageView extends ImageView {

    /**
     * With SRC_IN, the drawable's alpha shape is kept and its colors are replaced by the tint.
     */
    private PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_IN;
    private ColorStateList tintList;

    public TintableImageView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        loadAttributes(context, attributeSet, i);
    }

    public TintableImageView(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
        loadAttributes(context, attributeSet, 0);
    }

    /**
     * A null list clears any color filter. A non-null list is applied immediately for the current
     * state, with 0 used when no state matches.
     */
    public final void setTintList(ColorStateList colorStateList, PorterDuff.Mode mode) {
        tintList = colorStateList;
        tintMode = mode;
        if (tintList != null){
            super.setColorFilter(colorStateList.getColorForState(getDrawableState(), 0), mode);
            invalidate();
            return;
        }
        super.clearColorFilter();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Only stateful lists need reapplying on press or focus changes, because a fixed color
        // never differs between states.
        if (this.tintList != null && this.tintList.isStateful()) {
            applyTint();
        }
    }

    /**
     * The int is passed as the default style attribute when resolving the styleable.
     */
    private void loadAttributes(Context context, AttributeSet attributeSet, int i) {
        if (context != null)
            try {
                TintTypedArray array = TintTypedArray.obtainStyledAttributes(
                        context,
                        attributeSet,
                        R.styleable.TintableImageView,
                        i,
                        0);
                int resId = array.getResourceId(R.styleable.TintableImageView_tint, 0);
                // A tint resource id is resolved through the helper. Otherwise the
                // attribute is read as an inline color list.
                tintList = ( resId != 0 ) ? android.support.v7.content.res.AppCompatResources.getColorStateList(context, resId) : array.getColorStateList(R.styleable.TintableImageView_tint);
                array.recycle();
                applyTint();
            }
            catch (Resources.NotFoundException ex){
                // A missing resource ends loading without applying anything, leaving the view
                // untinted when called from a constructor.
                return;
            }
    }

    /**
     * Uses the stored mode and falls back to color 0 when the list has no entry for the current
     * state.
     */
    private  void applyTint() {
        if (this.tintList != null) {
            setColorFilter(
                    this.tintList.getColorForState(getDrawableState(), 0),
                    this.tintMode);
        }
    }
}
