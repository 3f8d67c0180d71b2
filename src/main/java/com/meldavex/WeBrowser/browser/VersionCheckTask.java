/*
 * Runnable that calls the browser's checkVersion through the chrome client that created it.
 */
package com.meldavex.WeBrowser.browser;

final class VersionCheckTask implements Runnable
{
	final ProgressChromeClient parent;

	VersionCheckTask(final ProgressChromeClient client)
	{
		parent = client;
	}

	@Override
	public final void run()
	{
		parent.browser.checkVersion();
	}
}
