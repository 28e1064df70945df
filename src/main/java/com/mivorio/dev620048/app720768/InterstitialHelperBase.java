/*
 * Runs a caller's action around an interstitial ad at the moment the subclass picks through
 * getShowTiming: before showing, after showing, when the ad closes, or when it closes or fails.
 * showAd stores the action, and runPendingAction runs it at most once because it clears the action
 * afterwards. Subclasses report the ad outcome through onAdClosed and onAdFailed, and each path
 * tells AdLoader the interstitial is done. The nested receiver keeps a pending audio item in
 * static fields that all instances share.
 */
package com.mivorio.dev620048.app720768;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

	public abstract class InterstitialHelperBase
	{
		/**
		 * Only intents passing the action check reach state parsing. A Paused state that arrives
		 * while waitingForPause is set stores the intent's audio item and clears the flag. valueOf
		 * throws for a null or unknown state name.
		 */
		public static class AudioServiceReceiver extends BroadcastReceiver
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				if (intent != null)
				{
					// Get the current action
					String action = intent.getAction();

					if (!"".equals(action))
					{
						return;
					}
					else
					{
						// Get the new state, bundled as an extra.
						String stateName = intent.getStringExtra("");

						// Get the state enum based on the name
						AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
						switch (state)
						{
							case Paused:
								if (waitingForPause)
								{
									// Get the pending audio item
									pendingAudioItem = intent.getParcelableExtra("");

									// Unset the pausing flag
									waitingForPause = false;
								}
								break;

							case Preparing:
								break;

							case Stopped:
								break;

							case Playing:
								break;

							default:
								// --> Do nothing.
								break;
						}
					}
				}
			}
		}

		protected abstract boolean canShowOn(Activity activity);

		protected abstract boolean isClosed();
		protected abstract boolean isLoaded();

		/**
		 * Clearing the action after it runs means a later call, such as a second check in showAd,
		 * does nothing.
		 */
		final private void runPendingAction()
		{
			if (pendingAction != null)
			{
				pendingAction.run();
				pendingAction = null;
			}
		}

		boolean runAfterShow = true;

		private Runnable pendingAction;
		@SuppressWarnings("unused")
		static Context appContext;
		@SuppressWarnings("unused")
		static boolean waitingForPause;
		@SuppressWarnings("unused")
		static AudioItem pendingAudioItem;
		@SuppressWarnings("unused")
		static AudioServiceReceiver audioReceiver;

		protected abstract boolean hasAd();
		
		/**
		 * With RUN_BEFORE_SHOWING the action runs first and, if an ad exists, true is returned
		 * with nothing left pending. With RUN_ON_CLOSED and an ad loaded, the action waits for
		 * onAdClosed. With no ad, any timing runs the action right away.
		 */
		public final boolean showAd(Runnable action)
		{			
			pendingAction = action;
			
			boolean hasAd = false;
			
			if (getShowTiming() == AdShowTiming.RUN_BEFORE_SHOWING)
			{
				runPendingAction();
				
				AdLoader.onInterstitialDone();
			}
			
			hasAd = hasAd();
			
			if (!hasAd || getShowTiming() == AdShowTiming.RUN_AFTER_SHOWING)
			{
				runPendingAction();
				
				AdLoader.onInterstitialDone();
			}
			
			return hasAd;
		}

		protected abstract AdShowTiming getShowTiming();

		protected abstract void loadAd();

		protected void onAdShown()
		{
		}

		protected final void onAdClosed()
		{
			// Both close timings run the action here. For the other timings it already ran in
			// showAd, so the call does nothing.
			if (getShowTiming() == AdShowTiming.RUN_ON_CLOSED || getShowTiming() == AdShowTiming.RUN_ON_CLOSED_OR_FAILED)
			{
				runPendingAction();
			}
			AdLoader.onInterstitialDone();
		}

		protected final void onAdFailed()
		{
			// Only RUN_ON_CLOSED_OR_FAILED runs the action on failure. Under RUN_ON_CLOSED it
			// stays pending until the next showAd replaces it.
			if (getShowTiming() == AdShowTiming.RUN_ON_CLOSED_OR_FAILED)
			{
				runPendingAction();
			}
			AdLoader.onInterstitialDone();
		}
	}
