/*
 * Shows R.array.activity_000_titles in a plain list, where row n stands for entry n of
 * R.array.activity_000_classes. A click hands an action to the interstitial helper, and when the
 * helper runs it, the action starts that class by its simple name with no page.
 */
package com.mivorio.dev620048.app720768;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The launcher: lists the app's screens (R.array.activity_000_classes) under their titles and
 * opens the chosen one through the interstitial helper.
 */
public class HomeActivity extends MivorioActivity {

    /**
     * One helper per activity instance, shared by every row's click.
     */
    private final InterstitialHelperBase interstitialHelper = new InterstitialHelper();

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.app_name);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Home";
    }

    @Override
    protected void setContentView() {
        // The classes array is read by the same index as the titles, so it must hold at least as
        // many entries, in the same order.
        final String[] classNames = getResources().getStringArray(R.array.activity_000_classes);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.activity_000_titles)));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                interstitialHelper.showAd(new Runnable() {
                    @Override
                    public void run() {
                        // startScreen looks the name up in this package. An unknown name makes it
                        // return false, and nothing opens.
                        IntentUtils.startScreen(HomeActivity.this, classNames[position], null);
                    }
                });
            }
        });
        setContentView(list);
    }
}
