/*
 * Holds the image and text views of one ChanPinListAdapter row, so that each view is looked up
 * once when the row is inflated and reached again later through the row's tag.
 */
package com.tordero.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class AdminViewHolders {

	/**
	 * Gets the second line of text; which map key fills it depends on the row's category.
	 */
	public TextView addres;

	public ImageView imageChanpin;

	public TextView name;

	public ImageView callPhone;

}
