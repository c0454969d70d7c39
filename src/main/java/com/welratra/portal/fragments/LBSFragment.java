/*
 * Screen with a keyword search box and a grid of nine fixed place categories; a typed keyword or a
 * tapped category name is sent as the "keyWord" extra to SearchResultActivity. onCreateView builds
 * the search box and the grid, then onActivityCreated takes over the host activity's right
 * title-bar button to show or hide the search box. The inner adapter reads the icons and tags
 * arrays by the same index.
 */
package com.welratra.portal.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welratra.portal.activity.SearchResultActivity;
import com.welratra.portal.utils.DensityUtil;
import com.welratra.sjmeishi.R;
import com.welratra.szyoujiao.GlobalValues;

import org.apache.commons.lang3.StringUtils;

public class LBSFragment extends Fragment {
	private LinearLayout jll_searchLayout;
	private LinearLayout jll_menuPart;
	private EditText jet_searchKey;
	/**
	 * Paired with tags by index. Both arrays must keep the same length and order, because getCount
	 * uses tags.length while getView reads icons[position].
	 */
	private int[] icons = new int[]{R.drawable.dinner,R.drawable.ktv,R.drawable.hotel,R.drawable.bar,R.drawable.cafe,R.drawable.cinema,R.drawable.mall
			,R.drawable.scenic,R.drawable.takeout};
	private String[] tags = new String[]{"美食","KTV","旅馆","酒吧","咖啡","电影","超市","景点","外卖"};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_lbs, container,
				false);
		jll_searchLayout = (LinearLayout)rootView.findViewById(R.id.jll_searchLayout);
		jet_searchKey = (EditText)rootView.findViewById(R.id.jet_searchKey);
		ImageView jiv_search = (ImageView)rootView.findViewById(R.id.jiv_search);
		jiv_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty box only shows a toast; otherwise the box is cleared before the search
				// starts, so it is empty when the user comes back to this screen.
				String searKey = jet_searchKey.getText().toString();
				if(StringUtils.isEmpty(searKey)){
					Toast.makeText(getActivity(), "请输入要搜索的关键字", Toast.LENGTH_SHORT).show();
				}else{
					jet_searchKey.setText(""); 
					Intent intent = new Intent();
					intent.putExtra("keyWord", searKey);
					intent.setClass(getActivity(), SearchResultActivity.class);
					getActivity().startActivity(intent);
				}
			}
		});
		jll_menuPart = (LinearLayout)rootView.findViewById(R.id.jll_menuPart);
		GridView jgv_menuItem = (GridView)rootView.findViewById(R.id.jgv_menuItem);
		LBSMenuAdapter lbsMenuAdapter = new LBSMenuAdapter();
		jgv_menuItem.setAdapter(lbsMenuAdapter);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This button lives in the activity's layout, not the fragment's; onActivityCreated runs
		// after the host activity's onCreate, so the activity's own views are in place here.
		Button showSearch = (Button)getActivity().findViewById(R.id.jvt_title_right);
		showSearch.setVisibility(View.VISIBLE);
		showSearch.setBackgroundResource(R.drawable.icon_title_search);
		showSearch.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Each toggle shifts the menu part's scroll position by 45dp converted to pixels,
				// positive when hiding and negative when showing, so a hide followed by a show
				// returns it to where it was.
				if(jll_searchLayout.isShown()){
					jll_searchLayout.setVisibility(View.GONE);
					jll_menuPart.scrollBy(0, DensityUtil.dip2px(getActivity(), 45));
				}else{
					jll_searchLayout.setVisibility(View.VISIBLE);
					jll_menuPart.scrollBy(0, -1 * DensityUtil.dip2px(getActivity(), 45));
				}
				
			}
			
		});
	}
	
	/**
	 * Grid adapter over the nine category names; an item is its tag string and its id is just the
	 * position.
	 */
	private class LBSMenuAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return tags.length;
		}

		@Override
		public Object getItem(int position) {
			return tags[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// A view passed back in is reused, and its icon, label and click listener are set
			// again for the new position.
			if(view == null){
				view = View.inflate(getActivity(), R.layout.lbs_menu_item, null);
			}
			ImageButton jiv_lbsMenuIcon = (ImageButton)view.findViewById(R.id.jiv_lbsMenuIcon);
			jiv_lbsMenuIcon.setBackgroundResource(icons[position]);
			TextView jtv_lbsTag = (TextView)view.findViewById(R.id.jtv_lbsTag);
			jtv_lbsTag.setText(tags[position]);
			jiv_lbsMenuIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A tapped category starts a search only while GlobalValues.cur_city holds a
					// non-empty value; before that the tap does nothing and shows no message.
					if (!StringUtils.isEmpty(GlobalValues.cur_city)) {
						Intent jIntent = new Intent();
						jIntent.putExtra("keyWord", tags[position]);
						jIntent.setClass(getActivity(), SearchResultActivity.class);
						getActivity().startActivity(jIntent);

					}
				}
			});
			return view;
		}
		
	}
}
