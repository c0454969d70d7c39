/*
 * Caches the image and four TextViews of a VedioAdapter row for view reuse.
 */
package com.tordero.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class VideoHolders {
	public ImageView imageChanpin;
	public TextView title_2left;
	public TextView context_2left;
	public TextView collect_2left;
	public TextView comment_2left;
}
