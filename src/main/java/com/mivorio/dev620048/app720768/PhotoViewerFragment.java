package com.mivorio.dev620048.app720768;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * One gallery page: a photo from the app's assets, with its title and caption in a SlidingPanel.
 */
public class PhotoViewerFragment extends Fragment {

    private SlidingPanel captionPanel;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
                                                  boolean captionsVisible, PhotoSettings settings) {
        Bundle args = new Bundle();
        args.putString("assetPath", assetPath);
        args.putString("title", title);
        args.putString("caption", caption);
        args.putBoolean("captionsVisible", captionsVisible);
        args.putSerializable("settings", settings);

        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_page, container, false);

        ((TextView) view.findViewById(R.id.title)).setText(args.getString("title"));
        ((TextView) view.findViewById(R.id.caption)).setText(args.getString("caption"));
        captionPanel = view.findViewById(R.id.panel);
        captionPanel.setPanelShown(args.getBoolean("captionsVisible"), false);

        // Decoded at most at the settings' size, in whole steps; the ImageView fits it on screen.
        PhotoSettings settings = (PhotoSettings) args.getSerializable("settings");
        Glide.with(this)
                .load(Uri.parse("file:///android_asset/" + args.getString("assetPath")))
                .asBitmap()
                .atMost()
                .override(settings.maxWidth, settings.maxHeight)
                .dontTransform()
                .into((ImageView) view.findViewById(R.id.photo));
        return view;
    }

    /**
     * Shows or hides the caption, sliding it when animate is set. A page without its view yet
     * takes the state when it is made.
     */
    public void showCaption(boolean show, boolean animate) {
        getArguments().putBoolean("captionsVisible", show);
        if (captionPanel != null)
            captionPanel.setPanelShown(show, animate);
    }
}
