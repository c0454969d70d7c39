/*
 * Declares an Activity subclass that adds no behavior of its own.
 */
package com.tordero.ui;

import android.app.Activity;

public class FaBiaoActivity extends Activity{
}
