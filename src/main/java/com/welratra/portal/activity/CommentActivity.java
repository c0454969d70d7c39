/*
 * Shows the comments attached to one parent item, identified by the "id" and "type" extras of the
 * starting intent, and lets a logged-in user post new comments and delete their own. Three
 * background requests (commentList, addComment and delComment) go through HttpClientUtil and get
 * back JSON holding an error code, a count and a data array. Each reply updates the shared
 * comments list, which is kept newest first, and the adapter then redraws it. Pull-to-refresh asks
 * for comments above the top item's ID, and pull-up asks for those below the bottom item's ID. The
 * count from the latest reply numbers the floors, and the stored username decides which rows get a
 * delete button.
 */
package com.welratra.portal.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welratra.portal.domain.Comment;
import com.welratra.portal.utils.HttpClientUtil;
import com.welratra.portal.utils.LoadImageTask;
import com.welratra.portal.utils.LogUtil;
import com.welratra.portal.utils.PromptManager;
import com.welratra.portal.utils.TimeUtil;
import com.welratra.portal.view.XListView;
import com.welratra.sjmeishi.R;
import com.tordero.login.LoginActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 评论界面
 * 
 */
public class CommentActivity extends Activity implements View.OnClickListener {

	/**
	 * Parent item ID from the intent; it falls back to 0 when the extra is absent.
	 */
	private int id;

	private String type;

	/**
	 * Comments in display order: refreshes and new posts are inserted at index 0, and older pages
	 * are appended at the end.
	 */
	private List<Comment> comments;

	private CommentListAdapter adapter;

	private XListView jxlv_commentList;

	private EditText jet_commentContent;

	private Button jbt_send;

	/**
	 * Stays true until the first commentList reply arrives, so the initial load shows no "no more
	 * data" or "newest data" toast.
	 */
	protected boolean isFirstGetData = true;

	/**
	 * The "count" of the most recent reply from any of the three requests; getView subtracts the
	 * row position from it to get the floor number.
	 */
	private int maxCommentId;

	/**
	 * Null when no one is logged in; getView compares each comment's owner against it.
	 */
	private String username;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		id = intent.getIntExtra("id", 0);
		type = intent.getStringExtra("type");
		init();
	}

	private void init() {
		comments = new ArrayList<>();
		// The request starts before initView assigns the list view and adapter, which is why
		// onPostExecute checks both for null. With maxID and minID both 0, the reply is treated as
		// a refresh.
		loadComments(id, type, 0, 0);
		//获取本地的用户名
		username = getSharedPreferences("config", MODE_PRIVATE).getString("username", null);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The user may have logged in from here: the delete buttons follow the current username.
		username = getSharedPreferences("config", MODE_PRIVATE).getString("username", null);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 加载评论数据
	 * @param id 父元素的id
	 * @param type 父元素的类型
	 */
	private void loadComments(final int id, final String type, final int maxID, final int minID) {
		new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				Map<String, String> http_params = new HashMap<>();
				http_params.put("pid", id + "");
				http_params.put("type", type);
				http_params.put("maxID", maxID + "");
				http_params.put("minID", minID + "");
				return HttpClientUtil.httpClientGet(params[0], http_params);
			}

			@Override
			protected void onPostExecute(String result) {
				if(jxlv_commentList != null) {	//关闭刷新
					onLoad(jxlv_commentList);
				}
				// An empty body and the literal text "null" are both handled as a network failure.
				if(!StringUtils.isEmpty(result) && !"null".equals(result)) {
					JSONObject jsonObject = JSON.parseObject(result);
					int errorCode = jsonObject.getInteger("error");
					maxCommentId = jsonObject.getInteger("count");
					if(errorCode == 0) {	//服务端成功处理请求
						String data = jsonObject.getString("data");
						LogUtil.info(CommentActivity.class, "data=" + data);
						if(data != null) {
							List<Comment> newComments = JSON.parseArray(data, Comment.class);
							if(newComments != null && newComments.size() != 0) {
								// Only onLoadMore sends maxID 0 with a positive minID, so only its
								// results are appended. Every other call prepends. For example,
								// onRefresh with top ID 57 sends (57, 0), and its results go above
								// the current list.
								if(maxID == 0 && minID > 0) {	//加载更多数据
									comments.addAll(newComments);
								}
								else {	//刷新
									comments.addAll(0, newComments);
								}
								if(adapter != null) {
									adapter.notifyDataSetChanged();
								}
							}
							else if(!isFirstGetData) {
								// The ID sent tells which pull produced the empty result: a
								// positive minID means pull-up, otherwise it was a refresh.
								if(minID > 0) {	//加载不到更多数据
									Toast.makeText(getApplicationContext(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
								}
								else {	//已经是最新数据
									Toast.makeText(getApplicationContext(), R.string.newest_data, Toast.LENGTH_SHORT).show();
								}
							}
						}
						else if(!isFirstGetData) {
							if(minID > 0) {	//加载不到更多数据
								Toast.makeText(getApplicationContext(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
							}
							else {	//已经是最新数据
								Toast.makeText(getApplicationContext(), R.string.newest_data, Toast.LENGTH_SHORT).show();
							}
						}
					}
					else if(errorCode == 1) {	//给服务端发送的参数有错
						PromptManager.showAlertNoExitDialog(CommentActivity.this, getString(R.string.params_error));
					}
					else if(errorCode == 2) {	//服务端有错
						PromptManager.showAlertNoExitDialog(CommentActivity.this, getString(R.string.server_error));
					}
					else {	//未知错误
						PromptManager.showAlertNoExitDialog(CommentActivity.this, getString(R.string.unknown_error));
					}
				}
				else {	//网络不好
					PromptManager.showAlertNoExitDialog(CommentActivity.this, getResources().getString(R.string.bad_network));
				}
				// Cleared after any reply, including errors, so later empty results always produce
				// a toast.
				isFirstGetData = false;
			}
		}.execute("m=interface&a=commentList");
	}

	private void initView() {
		setContentView(R.layout.activity_comment_list);

		Button jbt_back = (Button) findViewById(R.id.jbt_title_left);
		jbt_back.setBackgroundResource(R.drawable.bg_bt_back);
		jbt_back.setVisibility(View.VISIBLE);
		jbt_back.setOnClickListener(this);
		TextView jtv_titleBarText = (TextView) findViewById(R.id.title_bar_text);
		jtv_titleBarText.setText(R.string.title_comment_list);

		jxlv_commentList = (XListView) findViewById(R.id.jxlv_commentList);
		// Both pull directions go to the listener below. It turns each pull into an ID bound taken
		// from the ends of the comments list.
		jxlv_commentList.setPullLoadEnable(true);
		jxlv_commentList.setPullRefreshEnable(true);
		jxlv_commentList.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				if(comments != null && comments.size() > 0) {
					// The top comment's ID becomes maxID, so the request asks for comments newer
					// than the newest one shown. With an empty list it falls back to a plain first
					// load.
					loadComments(id, type, comments.get(0).getID(), 0);
				}
				else {
					loadComments(id, type, 0, 0);
				}
				// 刷新时间
				jxlv_commentList.setRefreshTime(new StringBuilder(DateFormat.getDateFormat(getApplicationContext()).format(System.currentTimeMillis()).toString())
					.append("\t").append(DateFormat.getTimeFormat(getApplicationContext()).format(System.currentTimeMillis()).toString()).toString());
			}

			@Override
			public void onLoadMore() {
				if(comments != null && comments.size() > 0) {
					loadComments(id, type, 0, comments.get(comments.size() - 1).getID());
				}
				else {
					// With nothing shown there is no bottom ID to page from, so the spinner is
					// stopped here. Without this, the footer would keep spinning, because no
					// request would finish to stop it.
					onLoad(jxlv_commentList);	//评论为0条, 无须加载更多，关闭刷新
				}
			}
		});
		adapter = new CommentListAdapter();
		jxlv_commentList.setAdapter(adapter);

		jet_commentContent = (EditText) findViewById(R.id.jet_commentContent);
		jbt_send = (Button) findViewById(R.id.jbt_send);
		jbt_send.setOnClickListener(this);
	}

	/**
	 * 关闭刷新
	 * @param mListView 需要关闭刷新的列表控件
	 */
	private void onLoad(XListView mListView) {
		// Both indicators are stopped because the caller does not record which pull started the
		// request.
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.jbt_send:
			// Read fresh from preferences instead of the field, so a login finished in another
			// screen counts at once.
			String username = getSharedPreferences("config", MODE_PRIVATE).getString("username", null);
			// A user who is not logged in is sent to the login screen, and the text stays in the
			// box for a retry.
			if(StringUtils.isEmpty(username)) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(intent);
				return;
			}
			String commentContent = jet_commentContent.getText().toString();
			if(StringUtils.isEmpty(commentContent)) {
				Toast.makeText(getApplicationContext(), R.string.input_comment_content, Toast.LENGTH_SHORT).show();
				return;
			}
			commitComment(username, commentContent);
			break;
		case R.id.jbt_title_left:
			onBackPressed();
		}
	}

	/**
	 * 发表评论
	 */
	private void commitComment(final String username, final String commentContent) {
		// Read here on the UI thread, which alone changes the list.
		final int maxID = comments != null && comments.size() > 0 ? comments.get(0).getID() : 0;
		new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				Map<String, String> http_params = new HashMap<>();
				http_params.put("tel", username);
				http_params.put("type", type);
				http_params.put("pid", id + "");
				http_params.put("maxID", maxID + "");
				http_params.put("minID", 0 + "");
				http_params.put("content", commentContent);
				// The content and user go out as request parameters of an HTTP GET.
				return HttpClientUtil.httpClientGet(params[0], http_params);
			}

			@Override
			protected void onPostExecute(String result) {
				if(!StringUtils.isEmpty(result)) {
					JSONObject jsonObject = JSON.parseObject(result);
					int errorCode = jsonObject.getInteger("error");
					maxCommentId = jsonObject.getInteger("count");
					if(errorCode == 0) {
						Toast.makeText(getApplicationContext(), R.string.comment_succeed, Toast.LENGTH_SHORT).show();
						String data = jsonObject.getString("data");
						LogUtil.info(CommentActivity.class, "data=" + data);
						if(data != null) {
							List<Comment> newComments = JSON.parseArray(data, Comment.class);
							// The input box is cleared only after a successful reply with data, so
							// a failed send keeps the user's text.
							comments.addAll(0, newComments);
							adapter.notifyDataSetChanged();
							jet_commentContent.setText("");
						}
					}
					else if(errorCode == 1) {	//给服务端发送的参数有错
						PromptManager.showAlertNoExitDialog(CommentActivity.this, getString(R.string.params_error));
					}
					else if(errorCode == 2) {	//服务端有错
						PromptManager.showAlertNoExitDialog(CommentActivity.this, getString(R.string.server_error));
					}
					else {	//未知错误
						Toast.makeText(getApplicationContext(), R.string.commit_comment_failed, Toast.LENGTH_SHORT).show();
					}
				}
				else {	//网络不好
					PromptManager.showAlertNoExitDialog(CommentActivity.this, getResources().getString(R.string.bad_network));
				}
			}
		}.execute("m=interface&a=addComment");
	}

	/**
	 * 删除评论
	 * @param position 删除评论的位置
	 */
	private void deleteComment(final int position) {
		// The comment tapped; its index may change before the answer arrives.
		final Comment comment = comments.get(position);
		new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				Map<String, String> http_params = new HashMap<>();
				http_params.put("type", type);
				http_params.put("pid", id + "");
				http_params.put("comId", comment.getID() + "");
				return HttpClientUtil.httpClientGet(params[0], http_params);
			}

			@Override
			protected void onPostExecute(String result) {
				if(!StringUtils.isEmpty(result)) {
					JSONObject jsonObject = JSON.parseObject(result);
					int errorCode = jsonObject.getInteger("error");
					maxCommentId = jsonObject.getInteger("count");
					if(errorCode == 0) {
						Toast.makeText(getApplicationContext(), R.string.delete_succeed, Toast.LENGTH_SHORT).show();
						// Removed by object, not by index, so the right row goes even if refreshes
						// shifted the list meanwhile.
						comments.remove(comment);
						adapter.notifyDataSetChanged();
					}
					else if(errorCode == 1) {	//给服务端发送的参数有错
						PromptManager.showAlertNoExitDialog(CommentActivity.this, getString(R.string.params_error));
					}
					else if(errorCode == 2) {	//服务端有错
						PromptManager.showAlertNoExitDialog(CommentActivity.this, getString(R.string.server_error));
					}
					else {	//未知错误
						Toast.makeText(getApplicationContext(), R.string.delete_comment_failed, Toast.LENGTH_SHORT).show();
					}
				}
				else {	//网络不好
					PromptManager.showAlertNoExitDialog(CommentActivity.this, getResources().getString(R.string.bad_network));
				}
			}
		}.execute("m=interface&a=delComment");
	}

	/**
	 * 评论列表适配器
	 */
	private class CommentListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return comments.size();
		}

		@Override
		public Object getItem(int position) {
			return comments.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the ID, so IDs follow list order rather than comment
			// identity.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null) {
				// A new row is inflated only when there is no recycled view. The holder stored in
				// its tag spares later bindings the findViewById lookups.
				convertView = View.inflate(getApplicationContext(), R.layout.comment_list_item, null);
				holder = new ViewHolder();
				holder.jiv_posterIcon = (ImageView) convertView.findViewById(R.id.jiv_posterIcon);
				holder.jtv_posterName = (TextView) convertView.findViewById(R.id.jtv_posterName);
				holder.jtv_floor = (TextView) convertView.findViewById(R.id.jtv_floor);
				holder.jtv_commentContent = (TextView) convertView.findViewById(R.id.jtv_commentContent);
				holder.jtv_postTiem = (TextView) convertView.findViewById(R.id.jtv_postTiem);
				holder.jiv_delComment = (ImageView) convertView.findViewById(R.id.jiv_delComment);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The default head image is set first, so a recycled row doesn't keep the previous
			// comment's picture while its own loads.
			holder.jiv_posterIcon.setImageResource(R.drawable.mc_forum_head);
			String icomUrl = comments.get(position).getIconUrl();
			// The URL is stored in the ImageView's tag, and the same view is passed to the loader.
			holder.jiv_posterIcon.setTag(icomUrl);
			LoadImageTask task = new LoadImageTask(holder.jiv_posterIcon);
			task.execute(icomUrl);
			holder.jtv_posterName.setText(new StringBuilder(String.valueOf(comments.get(position).getNickname())).toString());
			// Floors count down from the server's count. For example, with count 10 the top row
			// (position 0) shows 10, and position 3 shows 7.
			holder.jtv_floor.setText(new StringBuilder(String.valueOf(maxCommentId - position)).append(getString(R.string.floor)).toString());	//显示楼层
			holder.jtv_commentContent.setText(comments.get(position).getContent());
			// The timestamp is multiplied by 1000 to give milliseconds, and the long literal keeps
			// that product in long arithmetic.
			holder.jtv_postTiem.setText(TimeUtil.getTimeDuration(getApplicationContext(), comments.get(position).getTimeStamp() * 1000L));
			//只能删除自己的评论
			if(comments.get(position).getUsername().equals(username)) {
				holder.jiv_delComment.setVisibility(View.VISIBLE);
				// A new listener is set on every bind, so a recycled row never keeps the position
				// of the comment it showed before.
				holder.jiv_delComment.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						deleteComment(position);
					}
				});
			}
			else {
				// The button is hidden explicitly, because a recycled row may have shown it for
				// the user's own comment.
				holder.jiv_delComment.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
	
	/**
	 * listview优化类
	 */
	private class ViewHolder {

		public ImageView jiv_delComment;

		public ImageView jiv_posterIcon;

		public TextView jtv_posterName;

		public TextView jtv_floor;

		public TextView jtv_commentContent;

		public TextView jtv_postTiem;
	}
}
