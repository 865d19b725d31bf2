/*
 * Downloads a zip over HTTP and streams it straight into the bundle folder, without saving the
 * archive first. A counting stream reports downloaded bytes to the listener, and each extracted
 * file reports its size. Directory entries are skipped and paths are flattened to the bare file
 * name, so the download returns true only if the response is HTTP 200 and every entry is extracted
 * without an IOException.
 */
package com.calterix.android.locator.bundle;

import com.calterix.android.locator.interfaces.IDownloaderListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Loads a bundle's zip and extracts its files flat into the bundle's folder.
 */
class Bundle_Downloader {

	private final File bundleDir;
	private final String downloadURL;
	private IDownloaderListener listener;

	public Bundle_Downloader(File bundleDir, String downloadURL) {
		this.bundleDir = bundleDir;
		this.downloadURL = downloadURL;
	}

	public void setDownloadListener(IDownloaderListener listener) {
		this.listener = listener;
	}

	/**
	 * @return true if the whole bundle was downloaded and extracted
	 */
	public boolean downLoad() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(downloadURL).openConnection();
			// Only the connect timeout is set; getResponseCode then performs the request.
			conn.setConnectTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return false;
			// The trailing separator makes the prefix check match whole folder names, so a sibling
			// folder like "bundleX" does not pass for "bundle".
			String basePath = bundleDir.getCanonicalPath() + File.separator;
			try (ZipInputStream zip = new ZipInputStream(new CountingStream(conn.getInputStream()))) {
				ZipEntry entry;
				byte[] buffer = new byte[8192];
				while ((entry = zip.getNextEntry()) != null) {
					if (entry.isDirectory())
						continue;
					// Only the last name component is kept, so "maps/a.dat" is written as
					// bundleDir/a.dat, and two entries with the same file name overwrite each
					// other.
					File target = new File(bundleDir, new File(entry.getName()).getName());
					if (!target.getCanonicalPath().startsWith(basePath))
						return false;
					int extracted = 0;
					try (OutputStream out = new FileOutputStream(target)) {
						int read;
						while ((read = zip.read(buffer)) > 0) {
							out.write(buffer, 0, read);
							extracted += read;
						}
					}
					// Reports the bytes extracted for this entry, which counts from zero again for
					// each entry, along with the entry's compressed size cast to int.
					if (listener != null)
						listener.onExtractedChanged(extracted, (int) entry.getCompressedSize());
				}
			}
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/** Reports the downloaded bytes to the listener. */
	private class CountingStream extends FilterInputStream {

		CountingStream(InputStream in) {
			super(new BufferedInputStream(in));
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			int read = super.read(b, off, len);
			// Only positive reads are reported, so end of stream (-1) and empty reads never reach
			// the listener.
			if (read > 0 && listener != null)
				listener.onDownloadedBytesChanged(read);
			return read;
		}
	}
}
