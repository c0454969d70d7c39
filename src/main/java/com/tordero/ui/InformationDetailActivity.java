/*
 * Shows one article in a web view, with counters for favourites, shares and comments and buttons
 * to go back, share, comment or toggle the favourite. onCreate reads the article fields from the
 * intent extras, starts a background query for the signed-in user's favourite status and fills the
 * views. The query's reply sets status, which the favourite button later reads to choose between
 * add and remove. changeFavoriteStatus sends the change, then updates both the on-screen count and
 * the favoriteNum entry at articleIndex in GlobalValues.articleInfos. The isReqFinished flag lets
 * only one change run at a time.
 */
package com.tordero.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.welratra.portal.activity.CommentActivity;
import com.welratra.portal.activity.ShareActivity;
import com.welratra.portal.utils.HttpClientUtil;
import com.welratra.sjmeishi.R;
import com.welratra.szyoujiao.GlobalValues;
import com.tordero.login.LoginActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 功能描述：资讯
 */

public class InformationDetailActivity extends Activity implements OnClickListener {
	/**
	 * Values of the action parameter sent with a favourite change; the reply handler compares
	 * against ACTION_ADD to choose between incrementing and decrementing the counts.
	 */
	private static final String ACTION_ADD = "add";
	private static final String ACTION_DEL = "del";

    ImageView back_btn, share_btn, collect_btn, comment_btn;
    /**
     * Article fields copied from the intent extras in onCreate; the three counts are strings as
     * received and are shown unchanged.
     */
    String id, title, source,detailurl,username,favoriteNum,commentNum,shareNum;
    TextView titleText,includtitle,source_text,jtv_comment_num,jtv_favorite_num,jtv_share_num;

    private WebView webView;
    
    /**
     * Cleared before a favourite change is sent and set again when its reply is handled, whatever
     * the outcome, so taps in between are ignored.
     */
    private boolean isReqFinished = true;
    /**
     * Favourite state from the server, where 0 means not favourited; it stays 0 until the status
     * query succeeds, so an early tap sends an add.
     */
    private int status;
    
    /**
     * List passed in under the key listdate; used only to seed GlobalValues.articleInfos when that
     * is still null.
     */
    private List<HashMap<String,Object>> listData;
    /**
     * articleIndex is this article's position in GlobalValues.articleInfos and must be a valid
     * index there before a favourite change is made.
     */
    int collectNum,articleIndex;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_activity);
        // The extras must be present, since every field is read from this bundle without a null
        // check.
        Bundle mBundle = getIntent().getExtras();
		id = mBundle.getString("id");
		title = mBundle.getString("title");
		source = mBundle.getString("source");
		detailurl = mBundle.getString("detailurl");
        articleIndex=mBundle.getInt("articleIndex");
        favoriteNum = mBundle.getString("favoriteNum");
        commentNum = mBundle.getString("commentNum");
        shareNum = mBundle.getString("shareNum");
        listData=(List<HashMap<String, Object>>) mBundle.getSerializable("listdate");

        // The shared list is only set when it is null, so a list already held there is kept and
        // articleIndex must refer to that one.
        if(GlobalValues.articleInfos==null)
            GlobalValues.articleInfos=listData;

        // The status query starts before the views are looked up; its reply only sets status, so
        // it does not depend on them.
        username = getSharedPreferences("config", Context.MODE_PRIVATE).getString("username", null);
        setFavoriteStatusIcon(username);
        
        webView = (WebView)findViewById(R.id.webview);
        back_btn = (ImageView) findViewById(R.id.back_btn);
        share_btn = (ImageView) findViewById(R.id.share_btn);
        collect_btn = (ImageView) findViewById(R.id.collect_btn);
        comment_btn = (ImageView) findViewById(R.id.comment_btn);
        jtv_favorite_num=(TextView) findViewById(R.id.jtv_favorite_num);
        jtv_share_num=(TextView) findViewById(R.id.jtv_share_num);
        jtv_comment_num=(TextView) findViewById(R.id.jtv_comment_num);
        jtv_favorite_num.setText(favoriteNum);
        jtv_share_num.setText(shareNum);
        jtv_comment_num.setText(commentNum);
        back_btn.setOnClickListener(this);
        share_btn.setOnClickListener(this);
        collect_btn.setOnClickListener(this);
        comment_btn.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(title);
        includtitle = (TextView) findViewById(R.id.includtitle);
        source_text = (TextView) findViewById(R.id.source_text);
		// Only the exact empty string hides the source line; any other value, including null, goes
		// to the else branch.
		if ("".equals(source)) 
		{
			source_text.setVisibility(View.GONE);
		}
		else
		{
			source_text.setText(source);
			source_text.setVisibility(View.VISIBLE);
		}
		// 设置支持js
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// 把图片适应屏幕大小
		webSettings
				.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.loadUrl(detailurl);
		webView.setWebViewClient(new MyWebViewClient());
    }

    // 应用程序中通过当前页面打开新的页面
    public class MyWebViewClient extends WebViewClient {
        public boolean shouldOverviewUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    // 这个函数是设置返回键的，可以看情况理解，就是按下返回键时会执行的方法
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the web view's history: after following two links inside the page it
        // takes two presses to return to the article and a third to leave the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            // 若是按下的返回键，并且webView可以后退的时候执行
            webView.goBack();
            return true;
        }else
    	return super.onKeyDown(keyCode, event);
    }

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.back_btn:
				super.onBackPressed();
				finish();
				break;
			case R.id.share_btn:
				// Sharing needs both platform keys; if either is empty a toast explains this and
				// nothing opens.
				if(StringUtils.isEmpty(GlobalValues.WX_APP_ID) || StringUtils.isEmpty(GlobalValues.WB_APP_KEY)){
					Toast.makeText(getApplicationContext(), R.string.function_share_connot_use, Toast.LENGTH_SHORT).show();
		        	break;
				}
		        Intent intent = new Intent();
		        intent.setClass(getApplicationContext(), ShareActivity.class);
		        // id must hold a decimal integer, as parseInt throws on anything else; the comment
		        // button has the same rule.
		        intent.putExtra("pid", Integer.parseInt(id));
		        intent.putExtra("type", "article");
		        startActivity(intent);
				break;
			case R.id.collect_btn:
				SharedPreferences preferences =
						getSharedPreferences("config", Context.MODE_PRIVATE);
				// Read again on each tap rather than taken from the field, so a login done after
				// the screen opened is used.
				String username = preferences.getString("username", null);
				// Without a user name the tap opens the login screen and changes nothing.
				if (StringUtils.isEmpty(username)) {
					Intent loginIntent = new Intent();
					loginIntent.setClass(this, LoginActivity.class);
					startActivity(loginIntent);
				} else {
					if (isReqFinished) {
						// A status of 0 means the article is not favourited, so the tap adds it;
						// any other value removes it. The field comes from the server when the
						// screen opens and is updated after each successful change.
						changeFavoriteStatus(username, status == 0 ? ACTION_ADD : ACTION_DEL);
					}
				}
				break;
			case R.id.comment_btn:
				Intent commentIntent = new Intent();
				commentIntent.setClass(getApplicationContext(), CommentActivity.class);
				commentIntent.putExtra("id", Integer.parseInt(id));
				commentIntent.putExtra("type", "article");
		        startActivity(commentIntent);
				break;
		}
	}
	
	// 设置文章的收藏状态
	private void setFavoriteStatusIcon(String username) {
		// params[0] is the query string given to execute below; HttpClientUtil builds the request
		// from it and the parameter map.
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				Map<String, String> http_params = new HashMap<String, String>();
				http_params.put("tel", username);
				http_params.put("pid", id);
				http_params.put("type", "article");
				return HttpClientUtil.httpClientGet(params[0], http_params);
			}
			
			@Override
			protected void onPostExecute(String result) {
				// An empty reply or the literal text null is ignored and status keeps its old
				// value; a reply with a nonzero error field is ignored too.
				if (!StringUtils.isEmpty(result) && !"null".equals(result)) {
				    int error = JSON.parseObject(result).getInteger("error");
				    if (error == 0) status = JSON.parseObject(result).getInteger("status");
				}
			}
		}.execute("m=interface&a=getFavoriteStatus");
	}
	
	// 改变文章的收藏状态
	private void changeFavoriteStatus(String username, final String action) {
		// Set on the calling thread before the task starts, so a second tap arriving before the
		// reply finds it false.
		isReqFinished = false;
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				Map<String, String> http_params = new HashMap<String, String>();
				http_params.put("tel", username);
				http_params.put("pid", id);
				http_params.put("type", "article");
				http_params.put("action", action);
				return HttpClientUtil.httpClientGet(params[0], http_params);
			}

            @Override
            protected void onPostExecute(String result) {
                if (!StringUtils.isEmpty(result) && !"null".equals(result)) {
                    int error = JSON.parseObject(result).getInteger("error");
                    if (error == 0) {
                        // The new on-screen count is the shown number plus or minus one: a label
                        // of 12 becomes 13 after an add and 11 after a removal. The label must
                        // hold an integer.
                        int s_num =  Integer.parseInt(jtv_favorite_num.getText().toString());
                        if (ACTION_ADD.equals(action)) {
                            Toast.makeText(getApplicationContext(), R.string.favorite_succeed, Toast.LENGTH_SHORT).show();
                            // 刷新主页List
                            String f_num = (String) GlobalValues.articleInfos.get(articleIndex).get("favoriteNum");
                            int favorite_num = Integer.parseInt(f_num);
                            // The count is read from and written to the shared list at articleIndex,
                            // so the index passed in must still match the position in that list.
                            GlobalValues.articleInfos.get(articleIndex).remove("favoriteNum");
                            GlobalValues.articleInfos.get(articleIndex).put("favoriteNum", String.valueOf(favorite_num + 1));
                            jtv_favorite_num.setText(String.valueOf(s_num + 1));
                            status = 1;
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.cancle_favorite, Toast.LENGTH_SHORT).show();
                            // 刷新主页List
                            String f_num = (String) GlobalValues.articleInfos.get(articleIndex).get("favoriteNum");
                            int favorite_num = Integer.parseInt(f_num);
                            GlobalValues.articleInfos.get(articleIndex).remove("favoriteNum");
                            GlobalValues.articleInfos.get(articleIndex).put("favoriteNum", String.valueOf(favorite_num - 1));
                            jtv_favorite_num.setText(String.valueOf(s_num - 1));
                            status = 0;
                        }
                    }
                } else {
                    // An empty or null reply means no answer arrived; a reply with a nonzero error
                    // shows no toast and changes nothing.
                    Toast.makeText(getApplicationContext(), R.string.bad_network, Toast.LENGTH_SHORT).show();
                }
                // Reached on every reply path, so a failed request still frees the button for
                // another try.
                isReqFinished = true;
        }}.execute("m=interface&a=changeFavorite");
	}
	
}
