package com.mivorio.dev620048.app720768;

/**
 * The attributes the custom views read, by view.
 */
final class ResourceTable {

    private ResourceTable() {
    }

    static final class Styleables {
        static final int[] SlidingPanel = R.styleable.SlidingPanel;
        static final int[] TintableImageView = R.styleable.TintableImageView;

        private Styleables() {
        }
    }
}
