/*
 * Holds a row's header text and the nested grid for GridViewAdapter.
 */
package com.tordero.adapter;

import android.widget.GridView;
import android.widget.TextView;

class GridHolders {
	public TextView header;
	public GridView gridview;

}
