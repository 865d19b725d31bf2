/*
 * Collects bundle queries, then on a background thread asks the bundle web service which bundles
 * to fetch and downloads each one into rootDir/Location_<id>/<bundleName>. Queries are added with
 * add before startAsync, and loadBundles copies the list to an array when the worker thread
 * reaches that point. Each installed bundle folder holds one marker file whose name carries the
 * revision and version. A bundle is downloaded only when its exact marker is missing, and the
 * marker is written after a successful download. getInstalledBundles reads those markers back, and
 * every outcome of a run is reported through resultEvent as the string "done" or an error object.
 */
package com.calterix.android.locator.bundle;

import com.calterix.android.locator.base.FileDirs;
import com.calterix.android.locator.base.GOinAsyncResult;
import com.calterix.android.locator.base.GOinError;
import com.calterix.android.locator.base.GOinEvent;
import com.calterix.android.locator.base.GlobalDataLocator;
import com.calterix.android.locator.interfaces.IAsyncWorker;
import com.calterix.android.locator.interfaces.IDownloaderListener;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;

public class Bundle_Updater implements IAsyncWorker, IDownloaderListener {

	/**
	 * Receives each completion or error report from loadBundles, always with this updater as the
	 * sender.
	 */
	private final GOinEvent resultEvent;
	/**
	 * Parent of the Location_<id> folders; loadBundles stops with an error event when it is
	 * missing or not a directory.
	 */
	private File rootDir;
	private ArrayList<Bundle_Query> queries;

	final static String TAG = "BundleUpdater";

	/**
	 * Prefix of the marker file name; both MyFileFilter and the name parsing in
	 * getInstalledBundles depend on it.
	 */
	static final String BUNDLE_TAG_FILE = ".bundle";

	/**
	 * Service-reported size of the bundle currently being processed, used as the divisor for
	 * download progress; zero makes the progress callback return early.
	 */
	private int currentBundleSize = 0;

	public Bundle_Updater(GOinEvent resultEvent, File rootDir) {
		this.resultEvent = resultEvent;
		this.rootDir = rootDir;
		queries = new ArrayList<Bundle_Query>();
	}

	public GOinEvent getResultEvent() {
		return resultEvent;
	}

	public boolean isEmpty(){
		return (queries.size()==0);
	}

	public void clear(){
		queries.clear();
	}

	/**
	 * Only queues the query; nothing is sent until startAsync runs loadBundles.
	 */
	public void add(String bundleName, int bundleRevision, int bundleVersion) {
		Bundle_Query query = new Bundle_Query(bundleName, bundleRevision, bundleVersion);
		queries.add(query);
	}

	/**
	 * True only for a non-null path that exists and is a directory.
	 */
	private boolean testDirOk(File testDir) {
		if (testDir == null)
			return false;
		if (!testDir.exists())
			return false;
		if (!testDir.isDirectory())
			return false;
		return true;
	}

	/**
	 * Compares canonical paths, so ".." segments and links are resolved before the check.
	 * Appending the separator keeps a sibling from matching: with base Location_1, the path
	 * Location_12 fails because it does not start with "Location_1/". The base itself also fails,
	 * and any IOException counts as outside.
	 */
	private static boolean isInsideDir(File baseDir, File file) {
		try {
			String basePath = baseDir.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			return filePath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Depth-first: each subdirectory is emptied and removed before its parent. With deleteMySelf
	 * false, only the contents go, so the bundle folder stays in place for the new download.
	 */
	private void deleteDir(File dir, boolean deleteMySelf) {
		String[] files = dir.list();
		for (int i = 0; i < files.length; i++) {
			File nextFile = new File(dir, files[i]);
			if (nextFile.isDirectory()) {
				deleteDir(nextFile, true);
			} else {
				nextFile.delete();
			}
		}
		if (deleteMySelf) {
			dir.delete();
		}
	}

	/**
	 * The name match ignores case and the version must be equal; the revision is not compared. An
	 * empty array gives false.
	 */
	public static boolean isBundleAlreadyInstalled(String bundleName, int bundleVersion, Bundle_InstalledBundle[] instBundles) {
		for (int i = 0; i < instBundles.length; i++) {
			Bundle_InstalledBundle currentBundle = instBundles[i];
			if (currentBundle.bundleName.equalsIgnoreCase(bundleName)) {
				if (currentBundle.bundleVersion == bundleVersion)
					return true;
			}
		}
		return false;
	}

	public static Bundle_InstalledBundle[] getInstalledBundles() {
		// Uses the location currently marked active in GlobalDataLocator.
		return getInstalledBundles(GlobalDataLocator.getInstance().getActiveLocationID());
	}

	/**
	 * A subfolder of the location directory counts as an installed bundle only when exactly one
	 * marker file matches, and the folder name becomes the bundle name. A missing location
	 * directory, or one that is a file, gives an empty array.
	 */
	public static Bundle_InstalledBundle[] getInstalledBundles(int forLocationID) {
		File tilesRootDir = FileDirs.getInstance().getLocationDir(forLocationID);
		if (!tilesRootDir.exists())
			return new Bundle_InstalledBundle[0];
		if (!tilesRootDir.isDirectory())
			return new Bundle_InstalledBundle[0];

		ArrayList<Bundle_InstalledBundle> ret = new ArrayList<Bundle_InstalledBundle>();

		String[] entries = tilesRootDir.list();
		for (int i = 0; i < entries.length; i++) {
			File nextFile = new File(tilesRootDir, entries[i]);
			if (nextFile.exists()) {
				if (nextFile.isDirectory()) {
					long timeStamp = nextFile.lastModified();
					FilenameFilter bundleFilter = new MyFileFilter();
					String[] bundleNameDir = nextFile.list(bundleFilter);
					// With zero markers or several, the install cannot be read unambiguously, so
					// the folder is skipped.
					if (bundleNameDir.length == 1) {
						Bundle_InstalledBundle nextBundle = new Bundle_InstalledBundle();

						// tag file name is ".bundle_Rev_<rev>_Ver_<ver>"
						String rawName = bundleNameDir[0].replace(BUNDLE_TAG_FILE + "_Rev_", ";");
						// Example: ".bundle_Rev_3_Ver_7" becomes ";3_Ver_7" and then ";3;7", so
						// rev is "3" and ver is "7".
						rawName = rawName.replace("_Ver_", ";");
						int firstSemicol = rawName.indexOf(';', 0);
						int secondSemicol = rawName.indexOf(';', firstSemicol + 1);
						String rev = rawName.substring(firstSemicol + 1, secondSemicol);
						String ver = rawName.substring(secondSemicol + 1);

						nextBundle.bundleName = entries[i];
						// A marker whose parts are not decimal integers makes the Integer
						// constructor throw NumberFormatException out of this method.
						nextBundle.bundleRevision = new Integer(rev);
						nextBundle.bundleVersion = new Integer(ver);
						nextBundle.timeStamp = timeStamp;
						ret.add(nextBundle);
					}
				}
			}
		}

		return ret.toArray(new Bundle_InstalledBundle[ret.size()]);
	}

	/**
	 * Returns at once; the results arrive through resultEvent on the worker thread, not on the
	 * caller's thread.
	 */
	public void startAsync() {
		Thread t = new Thread(loadRunnable);
		if (GlobalDataLocator.getInstance().isDebug())
			t.setName("BundleUpdater");
		t.start();
	}

	private Runnable loadRunnable = new Runnable() {
		public void run() {
			loadBundles();
		}
	};

	private void loadBundles() {

		// An empty queue skips the network call and still reports "done".
		if (queries.size() == 0) {
			// just return
			resultEvent.fireEvent(this, "done");
			return;
		}

		Bundle_WebService bws = new Bundle_WebService();
		if (!testDirOk(rootDir)) {
			GOinError errWrongRootDir = new GOinError("Fatal error", "RootDir invalid");
			resultEvent.fireEvent(this, errWrongRootDir);
			return;
		}


		Bundle_Query[] querys = new Bundle_Query[queries.size()];
		queries.toArray(querys);

		// Starts as OK and is filled in by the web call. A null result or a non-OK status is
		// reported as a no-connection result.
		GOinError bundleError = GOinError.genOK();
		Bundle_Infos infos = bws.getBundleInfos(querys, bundleError);

		if (infos==null || !bundleError.isOk()){
			resultEvent.fireEvent(this, new GOinAsyncResult(GOinError.genNoConnection()));
			return;
		}

		if (infos != null) {
			for (int i = 0; i < infos.getCount(); i++) {
				// ok lets load each bundle

				Bundle_Info nextInfo = infos.get(i);

				// Set before the validity check, so progress callbacks during this bundle's
				// download divide by this bundle's size.
				currentBundleSize = nextInfo.getBundleSize();

				if (!nextInfo.isValid())
					continue;
				if (!nextInfo.isValid())
					continue;

				int locationID = nextInfo.getLocationID();
				// Example: location 12 and bundle "Floor2" give rootDir/Location_12/Floor2.
				String locFolderString = "Location_" + new Integer(locationID).toString();
				File locDir = new File(rootDir, locFolderString);
				if (!testDirOk(locDir))
					locDir.mkdir();

				String bundleName = nextInfo.getBundleName();
				final File bundleDir = new File(locDir, bundleName);
				// The bundle name comes from the server response. A name that resolves outside the
				// location folder, such as "../x", is skipped.
				if (!isInsideDir(locDir, bundleDir))
					continue;
				if (!testDirOk(bundleDir))
					bundleDir.mkdir();

				// For revision 3 and version 7 the marker is ".bundle_Rev_3_Ver_7". Any other
				// revision or version leaves it absent and forces a fresh download.
				String bundleRevVer = BUNDLE_TAG_FILE + "_Rev_" + nextInfo.getBundleRevision() + "_Ver_" + nextInfo.getBundleVersion();
				File bundleTagFile = new File(bundleDir, bundleRevVer);

				if (!bundleTagFile.exists()) {
					// delete all files in Bundle
					deleteDir(bundleDir, false);

					// loadBundle
					Bundle_Downloader downloader = new Bundle_Downloader(bundleDir, nextInfo.getDownloadURL());
					downloader.setDownloadListener(this);

	                // A failed download ends the whole run. The remaining bundles are not
	                // attempted and "done" is not fired.
	                if (!downloader.downLoad()){
	                	String errorMsg = "Load Bundle Failed"+bundleName;
	                	GOinError downloadError = new GOinError("ErrLoadBundle", errorMsg);
	        			resultEvent.fireEvent(Bundle_Updater.this, downloadError);
	                	return;
	                }
					try {
						// Written only after the download succeeded, so a bundle whose download
						// did not complete has no marker and is fetched again on the next run.
						bundleTagFile.createNewFile();
					} catch (IOException e) {
						GOinError newErr = new GOinError("ReadFile", bundleName);
						newErr.setException(e);
						resultEvent.fireEvent(Bundle_Updater.this, newErr);
						return;
					}
				}

			}

		}

		// Reached only when every returned bundle was current, invalid, skipped, or downloaded and
		// tagged.
		resultEvent.fireEvent(Bundle_Updater.this, "done");

	}

	/**
	 * Downloader progress callback. The zero check prevents division by zero when the service gave
	 * no size.
	 */
	public void onDownloadedBytesChanged(int bytesSinceLastNotification) {
		if (currentBundleSize==0)
			return;
		
		int percentDown = bytesSinceLastNotification*100/currentBundleSize;
		if (percentDown<0)
			percentDown=0;
	}

	public void onExtractedChanged(int numExtractedBytes, int numCompressedBytesSinceLastNotification) {

	}

    /**
     * Accepts any name starting with ".bundle", which covers the marker files.
     */
    private static class MyFileFilter implements FilenameFilter {
        public boolean accept(File dir, String name) {
        	String searchKey = BUNDLE_TAG_FILE;
            return (name.startsWith(searchKey, 0));
        }
    }

}
