// Stand-in for Baidu's BMapManager: the map engine handle. Every key is accepted, so the listener
// never hears of a permission or network error; start/stop/destroy have nothing to run.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	public BMapManager(Context context) {
	}

	public boolean init(String key, MKGeneralListener listener) {
		return true;
	}

	public boolean start() {
		return true;
	}

	public boolean stop() {
		return true;
	}

	public void destroy() {
	}
}
