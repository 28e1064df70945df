/*
 * Opens the URL held in a string resource through IntentUtils, doing nothing when the resource is
 * empty.
 */
package com.mivorio.dev620048.app720768;

import android.content.Context;

public class Website448010 implements IntentRunner {

	public void runIntent(Context context)
	{
		String metaUrl = context.getApplicationContext().getResources().getString(R.string.Website448010_webview_content);
		
		if (metaUrl == null || metaUrl.equals("")) return;

		IntentUtils.openUrl(context, metaUrl);
	}
}
