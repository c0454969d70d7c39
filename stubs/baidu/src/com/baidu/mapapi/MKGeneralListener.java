// Stand-in for Baidu's MKGeneralListener: key and network state callbacks of BMapManager.init.
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetPermissionState(int iError);

	void onGetNetworkState(int iError);
}
