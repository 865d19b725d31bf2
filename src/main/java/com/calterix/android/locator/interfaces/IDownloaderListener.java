package com.calterix.android.locator.interfaces;

/**
 * Progress of a bundle download and its extraction.
 */
public interface IDownloaderListener {

	public void onDownloadedBytesChanged(int bytesSinceLastNotification);

	public void onExtractedChanged(int numExtractedBytes, int numCompressedBytesSinceLastNotification);
}
