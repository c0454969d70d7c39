package com.tordero.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches the title, brief and image views of one BanarAdapter row.
 */
class BanarHolder {

	TextView mTitle;

	TextView mBrief;

	ImageView mImage;
}
