package com.mivorio.dev620048.app720768;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of every screen: applies the detail style on detail screens, sets the screen's content and
 * shows the action bar with Up to the parent screen (the manifest's parentActivityName).
 */
public abstract class MivorioActivity extends AppCompatActivity {

    /**
     * Tells whether the app runs under the named theme: the manifest theme's style name.
     */
    public static class ThemeChecker {
        public boolean isThemeEnabled(Context context, String themeName) {
            return themeName.equals(context.getResources().getResourceEntryName(AppStateHelper.getThemeResId(context)));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The style goes over the theme before any view is made.
        if (isDetailActivity())
            getTheme().applyStyle(getDetailOverridesResId(), true);

        super.onCreate(savedInstanceState);
        setContentView();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (isToolbarEnabled())
                actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
            else
                actionBar.hide();
        }
    }

    /**
     * Sets the screen's content view.
     */
    protected abstract void setContentView();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected final void setToolbarTitle(int resId) {
        setTitle(resId);
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected boolean isParentReachable() {
        return false;
    }

    protected boolean isDetailActivity() {
        return false;
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    /**
     * The class names of the screens listed beside this one on its parent screen.
     */
    public String[] getParentClassNamesArray() {
        return new String[0];
    }

    /**
     * Called to load the screen's ads again; screens that show ads override it.
     */
    public void onDelayedAdLoad() {
    }
}
