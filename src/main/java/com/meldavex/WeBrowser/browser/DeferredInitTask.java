package com.meldavex.WeBrowser.browser;

/**
 * Runs checkVersion off the UI thread. ProgressChromeClient starts it once.
 */
final class DeferredInitTask implements Runnable
{
	final ProgressChromeClient parent;

	DeferredInitTask(final ProgressChromeClient onProgressChangedCallback)
	{
		parent = onProgressChangedCallback;
	}

	@Override
	public final void run()
	{
		parent.browser.checkVersion();
	}
}
