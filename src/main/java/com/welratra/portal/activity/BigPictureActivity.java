/*
 * Shows the shared image list as a swipeable full-screen gallery, opening at the index passed in
 * the intent, with a toolbar for back, comments, favorites and sharing. Selecting a page refreshes
 * the share, favorite and comment counts. For a logged-in user it also fetches that image's
 * favorite status in a background task. A favorite tap sends an add or delete request chosen from
 * that status, and the reply updates the list's stored count and, if the image is still shown, the
 * icon and counter. The UI callbacks and task results share imageIndex, status and isReqFinished,
 * and changeImageData relies on initView having found the favorite button first.
 */
package com.welratra.portal.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welratra.portal.adapter.PagerImageLoader;
import com.welratra.portal.domain.ImageInfo;
import com.welratra.portal.utils.HttpClientUtil;
import com.welratra.portal.utils.ImageLoader;
import com.welratra.portal.view.ZoomImageView;
import com.welratra.sjmeishi.R;
import com.welratra.szyoujiao.GlobalValues;
import com.tordero.login.LoginActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class BigPictureActivity extends Activity implements OnClickListener {

    /**
     * Sent as the "action" parameter of the changeFavorite request, picked in onClick from status:
     * 0 gives ACTION_ADD, 1 gives ACTION_DEL.
     */
    private static final String ACTION_ADD = "add";
    private static final String ACTION_DEL = "del";

    private PagerImageLoader mPagerImageLoader;
    private ArrayList<ImageInfo> imageInfos;
    /**
     * Position of the page on screen, taken from the "imageIndex" extra (0 if absent) and then
     * from onPageSelected. Background tasks compare their captured index against it to tell
     * whether the user has swiped away.
     */
    private int imageIndex;

    private ImageButton jiv_bigPic_favorite;
    // Favorite status of the shown image: 1 favorited, 0 not, -1 not known yet.
    private int status;
    /**
     * False while a changeFavorite request is outstanding, so onClick ignores further favorite
     * taps and one known status cannot trigger two add or delete requests.
     */
    private boolean isReqFinished = true;
    /**
     * These three counters are looked up again on every changeImageData call. changeFavoriteStatus
     * writes to jtv_favorite_num, which is set by the time any favorite tap can happen.
     */
    private TextView jtv_share_num;
    private TextView jtv_favorite_num;
    private TextView jtv_comment_num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, which initView calls, so this
        // call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // initData must run before initView, because the adapter's getCount and setCurrentItem
        // read imageInfos and imageIndex.
        initData();
        initView();
    }

    private void initData() {
        imageInfos = GlobalValues.imageInfos;
        imageIndex = getIntent().getIntExtra("imageIndex", 0);
        mPagerImageLoader = PagerImageLoader.getInstance();
    }

    private void initView() {
        setContentView(R.layout.activity_big_picture);

        // 显示大图片
        ViewPager jvp_bigPicPager = (ViewPager) findViewById(R.id.jvp_bigPicPager);
        jvp_bigPicPager.setAdapter(new BigPicPagerAdapter());
        // The listener is attached only after this jump, so no onPageSelected is delivered for the
        // starting page; the changeImageData call at the end of initView fills in its data
        // instead.
        jvp_bigPicPager.setCurrentItem(imageIndex);

        // 页面切换监听器
        jvp_bigPicPager.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Stored before changeImageData, which reads imageIndex to choose the image whose
                // data to show.
                imageIndex = position;

                // 切换图像数据
                changeImageData();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // 显示功能栏
        LinearLayout jrl_bigPicFunction = (LinearLayout) findViewById(R.id.jrl_bigPicFunction);
        jrl_bigPicFunction.setVisibility(View.VISIBLE);

        ImageView jiv_bigPic_back = (ImageView) findViewById(R.id.jiv_bigPic_back);
        jiv_bigPic_back.setOnClickListener(this);

        ImageView jiv_bigPic_toComment = (ImageView) findViewById(R.id.jiv_bigPic_toComment);
        jiv_bigPic_toComment.setOnClickListener(this);

        jiv_bigPic_favorite = (ImageButton) findViewById(R.id.jiv_bigPic_favorite);
        jiv_bigPic_favorite.setOnClickListener(this);

        ImageView jiv_bigPic_share = (ImageView) findViewById(R.id.jiv_bigPic_share);
        jiv_bigPic_share.setOnClickListener(this);

        ImageView jiv_bigPic_comment = (ImageView) findViewById(R.id.jiv_bigPic_comment);
        jiv_bigPic_comment.setOnClickListener(this);

        // 初始化数据
        changeImageData();
    }

    private class BigPicPagerAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object returned by instantiateItem is the view itself, so identity is the
            // whole test.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ZoomImageView pagerItem = (ZoomImageView) View.inflate(getApplicationContext(),
                    R.layout.image_details, null);

            String imageUrl = imageInfos.get(position).getImgUrl();
            // The name keeps the leading slash: for ".../photos/a.jpg" it is "/a.jpg". That name,
            // not the full URL, is the key given to the pager loader.
            String imageName = imageUrl.substring(imageUrl.lastIndexOf("/"));
            mPagerImageLoader.loadImage(imageName, pagerItem, R.drawable.image_break, true);

            pagerItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the picture itself closes the gallery, the same as the back button.
                    finish();
                }
            });
            container.addView(pagerItem);
            return pagerItem;
        }

        @Override
        public int getCount() {
            // The page count follows the list's current size, since imageInfos is the same list
            // object as GlobalValues.imageInfos.
            return imageInfos.size();
        }
    }

    // 切换图像数据
    private void changeImageData() {
        jtv_share_num = (TextView) findViewById(R.id.jtv_share_num);
        // All three counts come from the current ImageInfo, so a count changed by
        // changeFavoriteStatus appears when the user returns to that image.
        jtv_share_num.setText(String.valueOf(imageInfos.get(imageIndex).getShareNum()));

        jtv_favorite_num = (TextView) findViewById(R.id.jtv_favorite_num);
        jtv_favorite_num.setText(String.valueOf(imageInfos.get(imageIndex).getFavoriteNum()));

        jtv_comment_num = (TextView) findViewById(R.id.jtv_comment_num);
        jtv_comment_num.setText(String.valueOf(imageInfos.get(imageIndex).getCommentNum()));

        // A user counts as logged in when "username" in the "config" preferences is non-empty;
        // onClick uses the same test.
        SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
        String username = sp.getString("username", null);
        // 设置favorite图标
        if (StringUtils.isEmpty(username)) {
            jiv_bigPic_favorite.setBackgroundResource(R.drawable.selector_favorite);
        } else {
            // Unknown until this image's status arrives; a favorite tap waits for it.
            status = -1;
            setFavoriteStatusIcon(username);
        }
    }

    // 设置favorite图标
    private void setFavoriteStatusIcon(final String username) {
        // Captured so the reply can be matched to the image it was requested for, even after the
        // user has swiped.
        final int index = imageIndex;
        new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... params) {
                Map<String, String> http_params = new HashMap<String, String>();
                http_params.put("tel", username);
                // pid is that of the image shown when the task was created.
                http_params.put("pid", String.valueOf(imageInfos.get(index).getID()));
                http_params.put("type", "images");

                // params[0] is the query string given to execute, and http_params adds the user,
                // the image id and the type.
                return HttpClientUtil.httpClientGet(params[0], http_params);
            }

            @Override
            protected void onPostExecute(String result) {
                // An empty body and the literal text "null" both count as no answer, and the icon
                // is left unchanged, as it is when the user has moved on to another image.
                if (!StringUtils.isEmpty(result) && !"null".equals(result)) {
                    JSONObject jsonObject = JSON.parseObject(result);
                    int errorCode = jsonObject.getInteger("error");
                    // Only a reply with error 0 for the image still shown sets status. A stale
                    // reply is dropped, so an earlier image's answer cannot set the icon or the
                    // status for the current one.
                    if (errorCode == 0 && index == imageIndex) {
                        status = jsonObject.getInteger("status");
                        // Any status other than 1 shows the plain favorite icon. That status value
                        // still makes the next tap send an add or a delete.
                        if (status == 1) {
                            jiv_bigPic_favorite.setBackgroundResource(R.drawable.bg_favorited);
                        } else {
                            jiv_bigPic_favorite
                                    .setBackgroundResource(R.drawable.selector_favorite);
                        }
                    }
                }
            }
        }.execute("m=interface&a=getFavoriteStatus");
    }

    @Override
    public void onClick(View v) {
        // The toComment and comment buttons each open CommentActivity with the image's id and the
        // type "images".
        switch (v.getId()) {
            case R.id.jiv_bigPic_back:
                onBackPressed();
                break;

            case R.id.jiv_bigPic_toComment:
                Intent commentIntent = new Intent();
                commentIntent.setClass(getApplicationContext(), CommentActivity.class);
                commentIntent.putExtra("id", imageInfos.get(imageIndex).getID());
                commentIntent.putExtra("type", "images");
                startActivity(commentIntent);
                break;

            case R.id.jiv_bigPic_favorite:
                // 检查登录状态
                SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
                String username = sp.getString("username", null);
                // A logged-out tap only opens the login screen. A logged-in tap does nothing while
                // a change request is running or while status is still -1, waiting for the fetch.
                if (StringUtils.isEmpty(username)) {
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    // 已登录,添加或删除favorite
                    if (isReqFinished && status >= 0) {
                        // 当status为0时,它对应的Action为添加
                        changeFavoriteStatus(username, status == 0 ? ACTION_ADD : ACTION_DEL);
                    }
                }
                break;

            case R.id.jiv_bigPic_comment:
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), CommentActivity.class);
                intent.putExtra("id", imageInfos.get(imageIndex).getID());
                intent.putExtra("type", "images");
                startActivity(intent);
                break;

            case R.id.jiv_bigPic_share:
                // 如果微信或是微博的key为空,则提示不能使用分享功能
                if (StringUtils.isEmpty(GlobalValues.WX_APP_ID)
                        || StringUtils.isEmpty(GlobalValues.WB_APP_KEY)) {
                    Toast.makeText(getApplicationContext(), R.string.function_share_connot_use, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // ShareActivity receives the image id, the type and the local file path that
                    // ImageLoader.getImagePath gives for the image URL.
                    Intent shareIntent = new Intent();
                    shareIntent.setClass(getApplicationContext(), ShareActivity.class);
                    shareIntent.putExtra("pid", imageInfos.get(imageIndex).getID());
                    shareIntent.putExtra("type", "images");

                    // 传递图片路径
                    String imagePath = ImageLoader.getImagePath(imageInfos.get(imageIndex)
                            .getImgUrl());
                    shareIntent.putExtra("imagePath", imagePath);
                    startActivity(shareIntent);
                }
                break;

            default:
                break;
        }
    }

    private void changeFavoriteStatus(final String username, final String action) {
        // Cleared at the end of onPostExecute, so favorite taps are blocked until the request's
        // reply has been handled.
        isReqFinished = false;
        // The image tapped, which the user may swipe away from before the answer.
        final int index = imageIndex;

        new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... params) {
                Map<String, String> http_params = new HashMap<String, String>();
                http_params.put("tel", username);
                http_params.put("pid", String.valueOf(imageInfos.get(index).getID()));
                http_params.put("type", "images");
                http_params.put("action", action);

                return HttpClientUtil.httpClientGet(params[0], http_params);
            }

            @Override
            protected void onPostExecute(String result) {
                // An empty body or the text "null" brings a bad-network toast. A reply with a
                // nonzero error shows nothing and changes nothing.
                if (!StringUtils.isEmpty(result) && !"null".equals(result)) {
                    JSONObject jsonObject = JSON.parseObject(result);
                    int errorCode = jsonObject.getInteger("error");
                    if (errorCode == 0) {
                        // The new count is based on the tapped image's own count; its icon, count
                        // and status are shown only while it is still the current image.
                        int favoriteNum = imageInfos.get(index).getFavoriteNum();

                        if (ACTION_ADD.equals(action)) {
                            Toast.makeText(getApplicationContext(), R.string.favorite_succeed, Toast.LENGTH_SHORT)
                                    .show();

                            // 收藏数加1
                            GlobalValues.imageInfos.get(index).setFavoriteNum(favoriteNum + 1);
                            if (index == imageIndex) {
                                jiv_bigPic_favorite.setBackgroundResource(R.drawable.bg_favorited);
                                jtv_favorite_num.setText(String.valueOf(favoriteNum + 1));
                                status = 1;
                            }

                        } else {
                            Toast.makeText(getApplicationContext(), R.string.cancle_favorite, Toast.LENGTH_SHORT)
                                    .show();

                            // 收藏数减一
                            GlobalValues.imageInfos.get(index).setFavoriteNum(favoriteNum - 1);
                            if (index == imageIndex) {
                                jiv_bigPic_favorite.setBackgroundResource(R.drawable.big_pic_favorite_normal);
                                jtv_favorite_num.setText(String.valueOf(favoriteNum - 1));
                                status = 0;
                            }
                        }
                    }

                } else {
                    Toast.makeText(getApplicationContext(), R.string.bad_network, Toast.LENGTH_SHORT).show();
                }
                // Reset at the end of this reply handling, including the paths with no change, so
                // the next favorite tap can send a request again.
                isReqFinished = true;
            }
        }.execute("m=interface&a=changeFavorite");
    }
}
