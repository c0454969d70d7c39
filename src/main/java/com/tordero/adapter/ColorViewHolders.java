/*
 * Holds the image and two text views of one ColorfullStyleAdapter row, reached again through the
 * row's tag.
 */
package com.tordero.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ColorViewHolders {

	public TextView addres;

	public ImageView imageChanpin;

	public TextView name;

	public ImageView callPhone;

}
