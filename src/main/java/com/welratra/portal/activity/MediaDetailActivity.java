/*
 * Shows a swipeable pager of media items, taken from the shared GlobalValues.medias list and
 * opened at the index passed in the intent, with the title bar following the selected page. Each
 * page is built on demand by MediaPagerAdapter, which fills in counters and wires buttons for
 * viewing, commenting, favouriting and sharing. Three AsyncTasks fetch data in the background and
 * update the page views in onPostExecute: the current favourite status, a favourite toggle, and
 * the description text. State shared between the pages and these tasks is the per-position status
 * array, the pagerIndex of the selected page and the isReqFinished flag that allows one toggle at
 * a time.
 */
package com.welratra.portal.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welratra.portal.domain.MediaInfo;
import com.welratra.portal.utils.HttpClientUtil;
import com.welratra.portal.utils.LogUtil;
import com.welratra.portal.utils.PromptManager;
import com.welratra.portal.view.MyViewPager;
import com.welratra.sjmeishi.R;
import com.welratra.szyoujiao.GlobalValues;
import com.tordero.login.LoginActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class MediaDetailActivity extends Activity {
	private static final String ACTION_ADD = "add";
	private static final String ACTION_DEL = "del";
	/**
	 * Index of the page on screen; it starts from the intent and is then updated only by
	 * onPageSelected, and the comment and share buttons read it instead of their own page
	 * position.
	 */
	private int pagerIndex;
	private List<MediaInfo> medias;
	private TextView title_bar_text;
	/**
	 * Shared by every page, so while one favourite toggle is in flight, taps on any page's
	 * favourite button are ignored until onPostExecute sets it back to true.
	 */
	private boolean isReqFinished = true;
	// Favourite status of each page, by position: 1 favourited, 0 not (also before it is known).
	private SparseIntArray status = new SparseIntArray();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		init();
	}

	private void init() {
		initData();

		setContentView(R.layout.activity_media_detail);
		Button bt_back = (Button) findViewById(R.id.jbt_title_left);
		bt_back.setBackgroundResource(R.drawable.bg_bt_back);
		bt_back.setVisibility(View.VISIBLE);
		bt_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MediaDetailActivity.this.onBackPressed();
			}
		});
		title_bar_text = (TextView) findViewById(R.id.title_bar_text);
		// Set by hand because the page-change listener is attached after setCurrentItem, so no
		// callback fires for the first page.
		title_bar_text.setText(medias.get(pagerIndex).getTitle());
		MyViewPager jmvp_media_detail_pager = (MyViewPager) findViewById(R.id.jmvp_media_detail_pager);
		jmvp_media_detail_pager.setAdapter(new MediaPagerAdapter());
		jmvp_media_detail_pager.setCurrentItem(pagerIndex);
		jmvp_media_detail_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				title_bar_text.setText(medias.get(position).getTitle());
				pagerIndex = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private void initData() {
		pagerIndex = getIntent().getIntExtra("pagerIndex", 0);
		// The list is shared, not private to this screen, so favourite counts changed here are
		// written back into the same MediaInfo objects other screens read.
		medias = GlobalValues.medias;
	}

	private class MediaPagerAdapter extends PagerAdapter {
		/**
		 * Held for the whole adapter and reused by every page; once a click finds it empty it is
		 * reread from preferences, so logging in later takes effect without rebuilding the pages.
		 */
		private String username;

		@Override
		public int getCount() {
			return medias.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the inflated page view itself as the key object, so identity
			// comparison is enough.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		/**
		 * Called by the pager for each page it keeps alive, so every page it builds starts its own
		 * status and description requests.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View pagerltem = View.inflate(getApplicationContext(), R.layout.media_detail_pager, null);

			ImageView jiv_media_image = (ImageView) pagerltem.findViewById(R.id.jiv_media_image);
			final MediaInfo media = medias.get(position);

			TextView jtv_media_commentNum = (TextView) pagerltem.findViewById(R.id.jtv_media_commentNum);
			jtv_media_commentNum.setText(String.valueOf(media.getCommentNum()));
			final TextView jtv_media_favoriteNum = (TextView) pagerltem.findViewById(R.id.jtv_media_favoriteNum);
			jtv_media_favoriteNum.setText(String.valueOf(media.getFavoriteNum()));
			TextView jtv_media_shareNum = (TextView) pagerltem.findViewById(R.id.jtv_media_shareNum);
			jtv_media_shareNum.setText(String.valueOf(media.getShareNum()));

			jiv_media_image.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The MIME type comes only from the URL's extension; for example a URL ending
					// in .mp4 gives extension mp4 and type video/mp4, while a URL with no known
					// extension leaves mimeType null.
					String fileExtension = MimeTypeMap.getFileExtensionFromUrl(media.getMediaUrl());
					String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
					Intent mediaIntent = new Intent(Intent.ACTION_VIEW);
					mediaIntent.setDataAndType(Uri.parse(media.getMediaUrl()), mimeType);
					startActivity(mediaIntent);
				}
			});
			
			ImageButton jiv_media_comment = (ImageButton) pagerltem.findViewById(R.id.jiv_media_comment);
			jiv_media_comment.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), CommentActivity.class);
					intent.putExtra("id", medias.get(pagerIndex).getID());
					intent.putExtra("type", "video");
					startActivity(intent);
				}
			});
			
			final ImageButton jiv_media_favorite = (ImageButton) pagerltem.findViewById(R.id.jiv_media_favorite);
			
			SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
			username = sp.getString("username", null);
			// With no stored username the button keeps its default, unfavourited look and no
			// status request is sent.
			if (StringUtils.isEmpty(username)) {
				jiv_media_favorite.setBackgroundResource(R.drawable.selector_media_favorite);
			} else {
				setFavoriteStatus(username, position, jiv_media_favorite);
			}
			
			jiv_media_favorite.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Rechecks preferences on each tap, so after returning from the login screen
					// the stored name is picked up.
					if(StringUtils.isEmpty(username)){
						username = getSharedPreferences("config", Context.MODE_PRIVATE).getString("username", null);
					}
					
					if (StringUtils.isEmpty(username)) {
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(), LoginActivity.class);
						startActivity(intent);
					} else {
						if (isReqFinished) {
							// SparseIntArray.get returns 0 for a position not yet fetched, so an
							// unknown status is treated as not favourited and sends an add.
							String action = status.get(position) == 0 ? ACTION_ADD : ACTION_DEL;
							changeFavoriteStatus(username, position, action, jiv_media_favorite, jtv_media_favoriteNum);
						}						
					}
				}
			});
			
			ImageButton jiv_media_share = (ImageButton) pagerltem.findViewById(R.id.jiv_media_share);
			
			jiv_media_share.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String wxShareAppID = GlobalValues.WX_APP_ID;
					String wbShareAppKey = GlobalValues.WB_APP_KEY;
					// Sharing needs both app identifiers from GlobalValues; if either is empty
					// only a toast is shown and the share screen is not opened.
					if(StringUtils.isEmpty(wxShareAppID) || StringUtils.isEmpty(wbShareAppKey)){
						Toast.makeText(getApplicationContext(), R.string.function_share_connot_use, Toast.LENGTH_SHORT).show();
						return;
					}
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), ShareActivity.class);
					intent.putExtra("pid", medias.get(pagerIndex).getID());
					intent.putExtra("type", "video");
					startActivity(intent);
				}
			});
			
			TextView jtv_media_desc = (TextView) pagerltem.findViewById(R.id.jtv_media_desc);
			// The description is filled in later when its request completes; the returned value is
			// not used.
			loadMediaDesc(media.getID(), jtv_media_desc);

			container.addView(pagerltem);
			return pagerltem;
		}
	}

	/**
	 * Fetches whether this user has favourited the item at position, storing the answer in status
	 * and choosing the button background to match; an empty, null or non-zero error response
	 * leaves both unchanged.
	 */
	private void setFavoriteStatus(final String username, final int position, final ImageButton imageButton) {
		new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				
				Map<String, String> http_params = new HashMap<String, String>();
				
				http_params.put("tel", username); http_params.put("pid", medias.get(position).getID() + "");
				http_params.put("type", "video");
				
				return HttpClientUtil.httpClientGet(params[0], http_params);
			}
			
			@Override
			protected void onPostExecute(String responseStr) {				
				// The literal string null is checked as well as an empty body, both meaning no
				// usable reply.
				if (!StringUtils.isEmpty(responseStr) && !"null".equals(responseStr)) {
					JSONObject respJSON = JSON.parseObject(responseStr);
					int errCode = respJSON.getInteger("error");
					
					if (errCode == 0) {
						status.put(position, respJSON.getInteger("status"));
						if (status.get(position) == 1) {
							imageButton.setBackgroundResource(R.drawable.bg_favorited);
						} else {
							imageButton.setBackgroundResource(R.drawable.selector_media_favorite);
						}
					}
				}
			}
		}.execute("m=interface&a=getFavoriteStatus");
		
	}
	
	/**
	 * Sends an add or del request for the item and, on success, moves the counter by one, swaps
	 * the button image and flips status; isReqFinished stays false from here until the reply is
	 * handled.
	 */
	private void changeFavoriteStatus(final String username, final int position, final String action, final ImageButton imageButton, final TextView jtv_media_favoriteNum) {
		isReqFinished = false;
		new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				
				Map<String, String> http_params = new HashMap<String, String>();
				
				http_params.put("tel", username); 
				http_params.put("pid", medias.get(position).getID() + "");
				http_params.put("type", "video");
				http_params.put("action", action);
				
				return HttpClientUtil.httpClientGet(params[0], http_params);
			}
			
			@Override
			protected void onPostExecute(String responseStr) {				
				if (!StringUtils.isEmpty(responseStr) && !"null".equals(responseStr)) {
					JSONObject respJSON = JSON.parseObject(responseStr);
					int errCode = respJSON.getInteger("error");
					
					if (errCode == 0) {
						// The new count is worked out from the text on screen rather than the
						// model, so a shown 12 becomes 13 on add or 11 on del, and that result is
						// written to both the model and the view.
						int favoriteNum = Integer.parseInt(jtv_media_favoriteNum.getText().toString());
						if (ACTION_ADD.equals(action)) {
							GlobalValues.medias.get(position).setFavoriteNum(favoriteNum + 1);
							Toast.makeText(getApplicationContext(), R.string.favorite_succeed, Toast.LENGTH_SHORT).show();
							imageButton.setBackgroundResource(R.drawable.bg_favorited);
							jtv_media_favoriteNum.setText((favoriteNum + 1) + "");
							status.put(position, 1);
						} else {
							GlobalValues.medias.get(position).setFavoriteNum(favoriteNum - 1);
							Toast.makeText(getApplicationContext(), R.string.cancle_favorite, Toast.LENGTH_SHORT).show();
							imageButton.setBackgroundResource(R.drawable.selector_media_favorite);
							jtv_media_favoriteNum.setText((favoriteNum - 1) + "");
							status.put(position, 0);
						}
					}
				} else {
					Toast.makeText(getApplicationContext(), R.string.bad_network, Toast.LENGTH_SHORT).show();
				}
				// Reset on every reply path, so one failed request does not block later taps.
				isReqFinished = true;
			}
		}.execute("m=interface&a=changeFavorite");
		
	}

	/**
	 * 加载媒体描述
	 */
	private String loadMediaDesc(final int mediaID, final TextView tv) {
		// Requests the item by its ID and puts the description into the given TextView; a non-zero
		// error code shows a server-error dialog and an empty reply a network-error dialog.
		new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				Map<String, String> http_params = new HashMap<String, String>();
				http_params.put("id", mediaID+"");
				
				return HttpClientUtil.httpClientGet(params[0], http_params);
			}
			
			@Override
			protected void onPostExecute(String result) {
				if (!StringUtils.isEmpty(result) && !"null".equals(result)) {
					JSONObject resultJson = JSON.parseObject(result);
					int errCode = resultJson.getInteger("error");
					
					if (errCode == 0) {
						LogUtil.info(MediaDetailActivity.class, "data="+resultJson.getString("data"));
						// The data field comes back as a JSON string of its own, so it is parsed a
						// second time to reach description.
						JSONObject dataJson = JSONObject.parseObject(resultJson.getString("data"));
						tv.setText(dataJson.getString("description"));
					} else {
						PromptManager.showAlertNoExitDialog(MediaDetailActivity.this, getResources().getString(R.string.server_error));
					}
				} else {
					PromptManager.showAlertNoExitDialog(MediaDetailActivity.this, getResources().getString(R.string.bad_network));
				}
			}
			
		}.execute("m=Interface&a=videoList");
		// Always returns null, since the text arrives only after the background request finishes.
		return null;
	}

}
