/*
 * Caches the child views of one row for Image3LeftAdapter's view reuse.
 */
package com.tordero.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ImageHolders {
	public ImageView imageChanpin;
	public ImageView callPhone;
	public TextView name;
	public TextView addres;
}
