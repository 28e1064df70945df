package com.mivorio.dev620048.app720768;

import android.content.Context;

/**
 * A home screen entry that is not a screen of its own, such as a link that opens elsewhere.
 */
public interface IntentRunner {

    void runIntent(Context context);
}
