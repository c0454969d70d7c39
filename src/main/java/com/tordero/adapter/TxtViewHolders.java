/*
 * Caches the four TextViews of a TxtStyleAdapter row for view reuse.
 */
package com.tordero.adapter;

import android.widget.TextView;

class TxtViewHolders {
	public TextView title_2left;
	public TextView context_2left;
	public TextView collect_2left;
	public TextView comment_2left;
}
