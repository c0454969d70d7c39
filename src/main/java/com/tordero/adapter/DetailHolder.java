/*
 * Caches the single image view of a DetaileAdapter row.
 */
package com.tordero.adapter;

import android.widget.ImageView;

class DetailHolder {

	ImageView mImage;
}
