/*
 * Hosts the main screen: a SlidingMenu wraps a ViewPager whose pages are fragments built from the
 * menu list in the launching intent, and a horizontal strip of sub-title tabs is kept in step with
 * the pager. onCreate first sets up the global BMapManager, then reverse geocoding and a
 * LocationClient, then the sliding menu, the fragment list and the views, in that order, because
 * later steps read sm, titles and mMenus. Each location fix is stored in GlobalValues and
 * reverse-geocoded, and the geocode callback writes the current city there too. setMenuContent
 * swaps titles and the adapter's fragments for the category at a given index and rebuilds the
 * views.
 */
package com.welratra.portal.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.welratra.portal.adapter.MKSearchListenerAdapter;
import com.welratra.portal.adapter.MyFragmentPagerAdapter;
import com.welratra.portal.domain.TitleBean;
import com.welratra.portal.fragments.LBSFragment;
import com.welratra.portal.fragments.MediaListFragment;
import com.welratra.portal.fragments.SingleColFragment;
import com.welratra.portal.fragments.TwoColWaterWallFragment;
import com.welratra.portal.utils.MeasureUtil;
import com.welratra.portal.utils.PromptManager;
import com.welratra.sjmeishi.R;
import com.welratra.szyoujiao.GlobalValues;
import com.welratra.szyoujiao.NavigationHandler;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.tordero.ui.ColorfullStyleFragment;
import com.tordero.ui.DemandFragment;
import com.tordero.ui.FicheStyleFragment;
import com.tordero.ui.Image2LeftFragment;
import com.tordero.ui.ImageToRightFragment;
import com.tordero.ui.SupplyFragment;
import com.tordero.ui.TxtStyleFragment;

import java.util.ArrayList;

/**
 * 
 * <p>ClassName:PagerActivity</p>
 * <p>Description :主Activity，划屏显示界面ViewPager对应的Activity</p>
 *
 */
public class PagerActivity extends FragmentActivity {
	
	/**
	 * Created in initSlidingMenu and toggled from onCreate, the title button, back presses and
	 * setMenuContent; the page listener and the tab strip's touch listener change its touch mode.
	 */
	private SlidingMenu sm;
	
	private MyFragmentPagerAdapter adapter;  //左右滑动界面切换时的适配器
	
	private ArrayList<Fragment> mfragmentsList;  //需要显示的fragment界面
	
	private ArrayList<TitleBean> mMenus; //主界面菜单列表
	
	private TitleBean [] titles; //头部菜单标题
	
	private LinearLayout menuLinerLayout; //头部水平滑动菜单
	
	private ViewPager viewPager; //左右滑动切换布局
	
	private TextView title_bar_text; //主界面头部标题
	
	private HorizontalScrollView jhs_horizonMenu; //头部水平滑动菜单View
	
	private int screenWidth; //手机屏幕宽度
	
	/**
	 * Starts at 0, so the first back press is always far more than doubleBackOut after it and only
	 * shows the toast.
	 */
	private long preBackTime; //上次双击退出操作时连续两次点击时间
		
	/**
	 * In milliseconds, compared with the gap between two System.currentTimeMillis readings.
	 */
	private long doubleBackOut = 2000; //双击退出时间范围
	
	private LocationClient mLocationClient; //定位客户端

	private BDLocationListener myListener = new MyLocationListener(); //百度地图定位监听

	private GeoPoint myLocationPoi; //我的当前坐标点
	
	private MKSearch mMKSearch; //位置搜索类
	
	/**
	 *  ViewPager滑动整页时的监听
	 */
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			
			//滑动完成切换页面时，动态设置手势打开菜单模式
			switch (position) {
			// On the first page a drag anywhere can open the menu; on every other page only an
			// edge drag does, leaving horizontal swipes to the ViewPager.
			case 0:
				sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
				break;
			case 1:
				sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
				break;
			default:
				sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
				break;
			}
			
			//自动居中对齐菜单
			int [] location=new int[2];
			// The child index equals the page index because setTopMenu adds one TextView per title
			// in the same order getFragmentList builds pages.
			TextView selectedMenu = (TextView) menuLinerLayout.getChildAt(position);
			selectedMenu.getLocationOnScreen(location);
			// Scrolls the strip when the selected tab's centre is past the right edge, e.g.
			// screenWidth 720, tab at x 680 and 100 wide gives 680+50=730 > 720; it scrolls left
			// when more than half the tab is off the left edge (x < -width/2).
			if(location[0]+MeasureUtil.getViewSize(selectedMenu)[0]/2>screenWidth){
				jhs_horizonMenu.pageScroll(View.FOCUS_RIGHT);
			}else if(location[0]<(MeasureUtil.getViewSize(selectedMenu)[0]*(-1)/2)){
				jhs_horizonMenu.pageScroll(View.FOCUS_LEFT);
			}
			
			setMenuItemSelected(position);
		}
		
		@Override
		public void onPageScrolled(int position,float positionOffset, int positionOffsetPixels) {
		}	
		
		@Override
		public void onPageScrollStateChanged(int state) {
		} 
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs first so GlobalValues.mBMapMan exists by the time mMKSearch.init below passes it
		// in.
		checkKey(); //检查百度地图API密钥有效性和bMapManager初始化
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pager_layout);  //主Activity对应的视图布局
		
		/**
		 * baidu map定位控件初始化
		 */
		mMKSearch = new MKSearch();
		mMKSearch.init(GlobalValues.mBMapMan,new MKSearchListenerAdapter(){
			//地址转换的监听，反地理编码结果(type为1)时记录当前城市
			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
				if (res != null && res.type == 1) {
					GlobalValues.cur_city = res.addressComponents.city;
				}
			}
		});
		//定位我的位置
		initLocationClient();
	
		// The extra must hold a non-empty list; index 0 is the category shown on start.
		mMenus=(ArrayList<TitleBean>) getIntent().getSerializableExtra("menus"); 
	
		titles =  mMenus.get(0).getSubTitles();
		// A category without sub-titles becomes its own single title, which gives one page and
		// hides the tab strip in initViews.
		if(titles==null||titles.length==0){
			titles=new TitleBean[] {mMenus.get(0)};
		}
		
		// sm must exist before init, since the page listener and title button use it, and
		// mfragmentsList must be built before init hands it to the pager.
		initSlidingMenu();
		mfragmentsList=getFragmentList(0);
		init();

		// Opens the menu now; the entry animation's end handler below closes it again.
		sm.toggle(); //初始化时打开菜单界面			
		
		// 加载打开主界面时候的入场动画
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.translate_pager_activity);
		getWindow().getDecorView().findViewById(android.R.id.content)
				.startAnimation(animation);

		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				sm.toggle();
			}

		});
	}
	
	public void init() {
		initViews();
		initActivityPager(mfragmentsList);
	}
	
	//对顶部菜单进行初始化
	public void setTopMenu(){
		
		jhs_horizonMenu.setVisibility(View.VISIBLE);
		// Kept in screenWidth for spreading tab padding below and for the tab centring in
		// onPageSelected.
		WindowManager windowManager=(WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		menuLinerLayout = (LinearLayout) findViewById(R.id.jll_linearLayoutMenu);
		menuLinerLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams menuLinerLayoutParames=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT,1); //控件在容器中的布局属性weight，可取参数为0无意义，有意义则显示均分，和权重值
		menuLinerLayoutParames.gravity=Gravity.CENTER_HORIZONTAL;
		int menuLength=0;
		
		menuLinerLayout.removeAllViews();
		for (int i = 0; i < titles.length; i++) { 
			TextView tvMenu = new TextView(this);
			// The id is the tab's index, which the click handler uses as the page to show.
			tvMenu.setId(i);
			tvMenu.setLayoutParams(new ViewGroup.LayoutParams(30, 30));
			tvMenu.setPadding(30, 12, 30, 9);
			tvMenu.setText(titles[i].getTitle());
			if (i == 0) {
				tvMenu.setTextColor(Color.WHITE);
				tvMenu.setBackgroundResource(R.drawable.menu_selected_bg);
			} else {
				tvMenu.setTextColor(Color.BLACK);
			}
			tvMenu.setGravity(Gravity.CENTER_HORIZONTAL);
			tvMenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 先改变TextView的显示状态，然后改变ViewPager当前的Item显示
					setMenuItemSelected(v.getId());
					viewPager.setCurrentItem(v.getId());
				}
			});
			menuLinerLayout.addView(tvMenu, menuLinerLayoutParames);
			menuLength+=MeasureUtil.getViewSize(tvMenu)[0];
		}
		if(menuLength<screenWidth){
			int menuCount=menuLinerLayout.getChildCount();
			// When the tabs are narrower than the screen, the slack is split onto both sides of
			// each tab: screenWidth 720, total 480 and 4 tabs give (720-480)/8 = 30, so each
			// side's padding grows from 30 to 60; integer division drops any remainder.
			int len=(screenWidth-menuLength)/(2*menuCount);
			for(int i=0;i<menuCount;i++){
				menuLinerLayout.getChildAt(i).setPadding(30+len, 12, 30+len, 9);
			}
		}
	}
	
	//初始化底部左右滑动SlidingMenu
	private void initSlidingMenu() {
		sm = new SlidingMenu(this);
		/*
		 * SlidingMenu有三种运行模式： ① SlidingMenu.LEFT 仅滑出左侧菜单
		 * ② SlidingMenu.RIGHT 仅滑出右侧菜单 ③ SlidingMenu.LEFT_RIGHT 都能滑出
		 */
		sm.setMode(SlidingMenu.LEFT);
		// 该模式仅用在SlidingMenu.LEFT或RIGHT模式下，即当设置运行模式mode为左或右侧滑出时，才能有阴影效果。
		sm.setShadowDrawable(R.drawable.shadow);

		/*
		 * SlidingMenu的可触模式有三种： ① SlidingMenu.TOUCHMODE_MARGIN
		 * 只有从边缘拖动才能滑出菜单。 ② SlidingMenu.TOUCHMODE_FULLSCREEN
		 * 用户可以在整个屏幕上滑动，测出侧旋菜单。(拖动范围由setBehindOffset决定） ③
		 * SlidingMenu.TOUCHMODE_NONE 禁止侧旋菜单可用。
		 */
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

		sm.setShadowWidthRes(R.dimen.shadow_width);// 阴影宽度
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);// 主界面打开的宽度

		/**
		 * 设置SlidingMenu的View，并将SlidingMenu作用于Activity中
		 */
		// SlidingMenu.SLIDING_CONTENT 滑动窗口的内容
		// SlidingMenu.SLIDING_WINDOW 滑动整个窗口
		sm.setMenu(R.layout.navigation_layout);
		// SLIDING_CONTENT slides only the content area, so the title bar in pager_layout moves
		// with the pages.
		sm.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

		/**
		 * SlidingtMenu的切换事件
		 */
		new NavigationHandler(this,mMenus);
	}
	
	//初始化主界面视图pager
	private void initActivityPager(ArrayList<Fragment> fragmentsList) {
		// The adapter keeps this list; setList later swaps in a new one through setFragmentList on
		// the same adapter.
		adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(onPageChangeListener); 
	}

	//创建不同分类对应的上拉刷新列表Fragment界面
	private ArrayList<Fragment> getFragmentList(int position){
		
		ArrayList<Fragment> fragmentsList=new ArrayList<Fragment>();
		Fragment fragment = null;
		// Builds one fragment per title, all of the class chosen by the style of the category at
		// position, each given that title's ID as "categoryID"; an unknown style adds no page for
		// any title, so the list can be empty.
		for (int i = 0; i < titles.length; i++) {
			
			switch (mMenus.get(position).getListShowStyle()) 
			{
			case 21://双列长列表||多图两行
				fragment=new TwoColWaterWallFragment();
				break;
			case 22://双列长列表||多图两行
				fragment=new TwoColWaterWallFragment();
				break;
			case 23://单列长列表||多图单行
				fragment=new SingleColFragment();
				break;
			case 31://视频长列表||视频列表
				fragment=new MediaListFragment();
				break;
			case 11: //左图右字列表||带图列表
				fragment=new Image2LeftFragment();
				break;
			case 12: //右图左字列表||带图列表
				fragment=new ImageToRightFragment();
				break;
			case 15: //彩色列表(热点) || 带图列表
				fragment=new ColorfullStyleFragment();
				break;
			case 60: //周边美食 || 本地搜索
				fragment=new LBSFragment();
				break;	
			case 14: //区县目录(网格列表) || 带图列表
				fragment=new FicheStyleFragment();
				break;
			case 13: //文字列表
				fragment=new TxtStyleFragment();
				break;
			case 40: //供应信息
				fragment=new SupplyFragment();
				break;
			case 50: //需求信息
				fragment=new DemandFragment();
				break;
			default:
				break;
			}
			if(fragment!=null){
				Bundle bundle = new Bundle();
				bundle.putInt("categoryID", titles[i].getID());
				fragment.setArguments(bundle);
				fragmentsList.add(fragment);
				// Reset so a later pass that matches no style adds nothing rather than this
				// instance again.
				fragment = null;
			}
		}
			
		return fragmentsList;
	}
	
	//初始化视图组件
	public void initViews() {
		
		/**
		 * 切换菜单触发事件
		 */
		Button jbt_switchMenu = (Button)findViewById(R.id.jbt_title_left);
		jbt_switchMenu.setVisibility(View.VISIBLE);
		jbt_switchMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sm.toggle();
			}

		});

		//设置顶部标题
		title_bar_text = (TextView) findViewById(R.id.title_bar_text);
		title_bar_text.setText(mMenus.get(0).getTitle());

		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setCurrentItem(0);
		
		//设置横向滚动菜单可不自动回归零点
		jhs_horizonMenu = (HorizontalScrollView) findViewById(R.id.jhs_horizonMenu);
		// While a finger is on the tab strip the menu can only be dragged from the edge, so
		// scrolling the strip sideways does not open it; the earlier mode comes back on ACTION_UP.
		jhs_horizonMenu.setOnTouchListener(new View.OnTouchListener() {
			// The mode before the finger went down, restored when it lifts.
			private int previousTouchMode;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						previousTouchMode =  sm.getTouchModeAbove();
						//滑动顶部菜单时，只允许从边缘滑出菜单
						sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
						break;
					case MotionEvent.ACTION_MOVE:
						break;
					case MotionEvent.ACTION_CANCEL:
						break;
					case MotionEvent.ACTION_UP:
						sm.setTouchModeAbove(previousTouchMode);
						break;
					default:
						break;
				}
				// Returning false leaves the event to the HorizontalScrollView so the strip still
				// scrolls.
				return false;
			}
		});
		
		//手动设置头部菜单
		if (titles.length >=2) { 
			// Tabs appear only for two or more titles; a single page hides the strip.
			setTopMenu();
		}
		else{
			jhs_horizonMenu.setVisibility(View.GONE);
		}
		
		// initViews also runs after a category change, so the strip is scrolled back to its start
		// each time.
		jhs_horizonMenu.scrollTo(0, 0);
	}

	//设置头部滑动菜单中指定选项选中
	private void setMenuItemSelected(int position) {
		// Highlights only the tab at position and clears the others; background 0 removes the
		// selected drawable.
		for (int i = 0; i < menuLinerLayout.getChildCount(); i++) {
			if (i == position) {
				((TextView) menuLinerLayout.getChildAt(i)).setTextColor(Color.WHITE);
				menuLinerLayout.getChildAt(i).setBackgroundResource(R.drawable.menu_selected_bg);
			} else {
				((TextView) menuLinerLayout.getChildAt(i)).setTextColor(Color.BLACK);
				menuLinerLayout.getChildAt(i).setBackgroundResource(0);
			}
		}
	}
	
	/**
	 * 双击退出事件
	 */
	@Override
	public void onBackPressed() {
		// With the menu showing, two presses within doubleBackOut kill the process, e.g. a toast
		// at t=10000 then a press at 11500 gives 1500 < 2000 and exits; with the menu hidden, back
		// opens it instead.
		if (sm.isMenuShowing()) {
			long currentTime = System.currentTimeMillis();
			if (currentTime - preBackTime < doubleBackOut) {
				// 获取自己的进程ID
				int pid = android.os.Process.myPid();
				android.os.Process.killProcess(pid);
			} else {
				PromptManager.showToast(getApplicationContext(), getResources()
						.getString(R.string.click_agin_exit));
				preBackTime = currentTime;
			}
		} else {
			sm.toggle();
		}
	}

	//设置fragmentList
	private void setList(ArrayList<Fragment> fragmentsList) {
		mfragmentsList = fragmentsList;
		// The pager keeps its adapter; only the adapter's fragment list changes.
		adapter.setFragmentList(fragmentsList);
		System.out.println("设置fragmentList执行完毕--------");
	}
	
	//设置标题
	public void setTitle(String title){
		title_bar_text.setText(title);
		System.out.println("设置顶部标题-------");
	}
	
	@Override
	protected void onResume() {
		// mLocationClient is created in initLocationClient() during onCreate, so it is set before the first
		// onResume.
		mLocationClient.start();
		// May be null after onDestroy has released it.
		if (GlobalValues.mBMapMan != null) {
			GlobalValues.mBMapMan.start();
		}
		super.onResume();
	}
	
	/**
	 * 当重选分类后，去除和检查当前activity的滑动菜单和列表，为后面添加新的列表重新配置
	 * @param position
	 */
	public void setMenuContent(int position) {
		System.out.println("setMenuConten执行--------");
		sm.toggle();
		// Same fallback as in onCreate: a category without sub-titles becomes its single title.
		titles = mMenus.get(position).getSubTitles();
		if(titles==null||titles.length==0){
			titles=new TitleBean[] {mMenus.get(position)};
		}
		// The nearby fragment's search button goes with it; a new LBSFragment shows it again.
		findViewById(R.id.jvt_title_right).setVisibility(View.INVISIBLE);
		// The new fragments are set before initViews so that the tabs it rebuilds from titles
		// match the pages.
		setList(getFragmentList(position));
		initViews();
		setTitle(mMenus.get(position).getTitle());
		System.out.println("setMenuConten执行完毕--------");

	}
	
	// 位置搜索
	private void initLocationClient() {
		mLocationClient = new LocationClient(getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setAddrType("all");
		// bd09ll：百度经纬度坐标
		option.setCoorType("bd09ll");
		// Asks for a fix every 5000 ms while the client runs, which is between onResume and
		// onPause.
		option.setScanSpan(5000);
		option.disableCache(true);
		option.setPoiNumber(5);
		option.setPoiDistance(1000); // poi查询距离
		option.setPoiExtraInfo(true); // 是否需要POI的电话和地址等详细信息
		
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(myListener); // 监听
	}
	
	/**
	 * 定位请求回调函数
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				// GeoPoint takes integer microdegrees, so 22.543096 degrees becomes 22543096.
				myLocationPoi = new GeoPoint((int) (location.getLatitude() * 1e6), (int) (location.getLongitude() * 1e6));
				GlobalValues.myLocationPoi = myLocationPoi;
				mMKSearch.reverseGeocode(GlobalValues.myLocationPoi);
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {

		}
	}
	
	
	@Override
	public void onDestroy() {
		if (GlobalValues.mBMapMan != null) {
			// Nulled so the check in onResume skips a released manager.
			GlobalValues.mBMapMan.destroy();
			GlobalValues.mBMapMan = null;
		}
		if (mMKSearch != null)
			mMKSearch.destory();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// 百度地图服务关闭
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
		super.onPause();
	}
	
	// 百度API认证
	private void checkKey() {
		// Stored globally because mMKSearch.init, onResume and onDestroy all use this same
		// instance.
		GlobalValues.mBMapMan = new BMapManager(getApplicationContext());
		GlobalValues.mBMapMan.init("YOUR_BAIDU_MAP_KEY", new MKGeneralListener() {

			// API Key验证回调信息
			@Override
			public void onGetPermissionState(int iError) {
				// 300：没有访问权限
				if (iError == 300) {
					Toast.makeText(PagerActivity.this.getApplicationContext(), "对不起，您没有地图访问权限", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onGetNetworkState(int iError) {
				// 2：网络连接错误
				if (iError == 2) {
					Toast.makeText(PagerActivity.this.getApplicationContext(), "请检查您的设备网络", Toast.LENGTH_SHORT).show();
				}
			}

		});
	}
}
