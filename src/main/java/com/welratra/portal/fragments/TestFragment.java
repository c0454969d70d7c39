/*
 * Shows the string passed to newInstance in a TextView and logs each lifecycle callback to trace
 * the fragment's order of events.
 */
package com.welratra.portal.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welratra.sjmeishi.R;

public class TestFragment extends Fragment {

	private static final String TAG = "TestFragment";

	/**
	 * Static, so it holds the value from the most recent newInstance call across all instances,
	 * not necessarily this fragment's own.
	 */
	private static String latestValue;
	public static TestFragment newInstance(String s) {
		TestFragment f = new TestFragment();

		// Supply the string as an argument.
		Bundle args = new Bundle();
		args.putString("hello", s);
		f.setArguments(args);
		latestValue = s;
		Log.d(TAG,TAG+"-----初始化--"+latestValue);
		return f;
	}
	private String hello;
	private String defaultHello = "default value";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, TAG+"-----onCreate--"+latestValue);
		Bundle args = getArguments();
		// Falls back to "default value" only when there is no arguments bundle; a bundle without
		// the "hello" key yields null.
		hello = args != null ? args.getString("hello"):defaultHello;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG,TAG+"-----onCreateView--"+latestValue);
		RelativeLayout view = (RelativeLayout) inflater.inflate(
				R.layout.text, container, false);
		TextView viewhello = (TextView) view.findViewById(R.id.text);
		viewhello.setText(hello);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d(TAG,TAG+"-----onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		Log.d(TAG,TAG+"-----onStart");
		super.onStart();
	}

	@Override
	public void onResume() {
		Log.d(TAG,TAG+"-----onResume");
		super.onResume();
	}

	@Override
	public void onPause() {
		Log.d(TAG,TAG+"-----onPause");
		super.onPause();
	}

	@Override
	public void onStop() {
		Log.d(TAG,TAG+"-----onStop");
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		Log.d(TAG,TAG+"-----onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG,TAG+"-----onDestroy");
	}
}
