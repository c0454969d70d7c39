// Stand-in for Baidu's map Overlay: the base of what a MapView carries (nothing is drawn here).
package com.baidu.mapapi.map;

public abstract class Overlay {
}
