/*
 * Cancels every LoadImageTask in the given set, letting running ones be interrupted, then empties
 * the set.
 */
package com.welratra.portal.utils;

import java.util.Iterator;
import java.util.Set;

public class DownloadTaskUtil {

	public DownloadTaskUtil() {
	}
	
	public static void clearTask(Set<LoadImageTask> taskCollection) {
		Iterator<LoadImageTask> iter = taskCollection.iterator();
		while(iter.hasNext()) {
			LoadImageTask task = iter.next();
			task.cancel(true);
		}
		taskCollection.clear();
	}
	
}
