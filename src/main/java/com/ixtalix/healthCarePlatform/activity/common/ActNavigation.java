/*
 * Shows a Baidu map with a marker and label at a destination read from the Intent, tracks the
 * device position, and plans driving, transit or walking routes from that position to the
 * destination. onCreate wires the views, reads desLatitude, desLongitude and desName, adds the
 * destination overlay, and creates the route search and geocoder. It starts location once
 * coarse-location permission is available. The first accepted fix sets myPoint and runs a driving
 * search; the mode buttons rerun searches, and SearchListener clears the map, stores the first
 * route line's step instructions in stepString and draws that line. Transit needs a city, taken
 * from a fix or from reverse geocoding the destination, and isBusClick carries a pending transit
 * request across that callback. The title-bar right button hands the fix and destination to the
 * Baidu Maps app for turn-by-turn navigation.
 */
package com.ixtalix.healthCarePlatform.activity.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.TransitRouteOverlay;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.common.Consts;
import com.ixtalix.healthCarePlatform.commontools.BaseActivity;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 导航活动
 */
public class ActNavigation  extends BaseActivity implements LocationListener{
	BaiduMap mBMapMan = null;//百度地图对象
	MapView map_view = null;//地图控件
	
	private LocationClient mLocationClient = null;//定位服务客户端  
	private MyReceiveListenner mListenner = new MyReceiveListenner();  
	private LocationClientOption option = null;//配置定位SDK的参数
	
	
	private TopBar titleBar;
	
	private String titleStr = "自驾线路";
	
	/**
	 * Passed to setScanSpan, so the client reports a fix every 6000 ms instead of locating once.
	 */
	private int myLocationTime = 6000;// 定位时间间隔
	
	/**
	 * Records the current travel mode: 1 for driving, 2 for walking, 3 for transit; each search
	 * trigger sets it before searching.
	 */
	private int dRoute = 1;
	
	/**
	 * Only the first accepted fix starts the automatic driving search and recentres the map; later
	 * fixes only move the location dot.
	 */
	private boolean isFirstLoc = true; // 是否首次定位
	protected RoutePlanSearch mkSearch;
	//设置起点的经纬度坐标
	private LatLng myPoint;
	//确定路线名称列表
	private List<String> stepString = new ArrayList<String>();
	
	/**
	 * Destination built from the Intent extras; with no extras it is latitude 0, longitude 0.
	 */
	private LatLng hotelPoint;
	
	private ImageView driver;
	private ImageView bus;
	private ImageView walking;
	public ImageView route;
	//四种出行方式的背景
	private LinearLayout backGroundDriver;
	private LinearLayout backGroundBus;
	private LinearLayout backGroundWalk;
	private LinearLayout backGroundRoad;
	
	//当前线路
	private RouteLine routeLine;
	//路线详情对话框
	private ActNavigationRouteDialog window;
	//定义返回按钮
	private LinearLayout back;
	private Button voice;
	//终点的经纬度和名称
	private double desLatitude;
	private double desLongitude;
	private String desName;
	private GeoCoder geoCoder;
	/**
	 * Written by location fixes and by the destination reverse-geocode result, so whichever
	 * arrives last wins; a null value sends a transit click through reverse geocoding first.
	 */
	private String city;
	@Override
	protected void onCreateTitleBar() {
		// Right button starts external navigation through navigationClick; left button closes this
		// screen.
		titleBar = (TopBar)findViewById(R.id.titlebar);
		titleBar.setClickListener(new TopBar.ButtonClickListener() {
			
			@Override
			public void rightButtonOnClick() {
				navigationClick();
			}
			
			@Override
			public void leftButtonOnClick() {
				finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//在使用SDK各组件之前初始化context信息，传入ApplicationContext
        SDKInitializer.initialize(getApplicationContext());
        
        // Must follow SDKInitializer.initialize, because the layout inflates the MapView that the
        // SDK has to be ready for.
        setContentView(R.layout.act_navigation);
        
        initView();
        onCreateTitleBar();
        initEvents();
		// 获取地图控件引用
		map_view = (MapView) findViewById(R.id.map_view);
		// 获取百度地图对象
		mBMapMan = map_view.getMap();

		//四种出行方式的背景布局实例化
		backGroundWalk = (LinearLayout)findViewById(R.id.backGroundWalk);
		backGroundDriver = (LinearLayout)findViewById(R.id.backGroundDriver);
		backGroundBus= (LinearLayout)findViewById(R.id.backGroundBus);
		backGroundRoad = (LinearLayout)findViewById(R.id.backGroundRoad);
		//设置背景的透明度
		backGroundWalk.getBackground().setAlpha(120);
		// Alpha 120 of 255 leaves each background about 47% opaque so the map shows through; all
		// four are set the same way.
		backGroundDriver.getBackground().setAlpha(120);
		backGroundBus.getBackground().setAlpha(120);
		backGroundRoad.getBackground().setAlpha(120);
		//接收从上一个活动传来的数据，并获取到终点的经纬度
		Intent intent = getIntent();
		// Missing extras default to 0.0, which puts the destination at latitude 0, longitude 0
		// rather than failing.
		desLatitude = intent.getDoubleExtra("desLatitude", 0.0);
		desLongitude = intent.getDoubleExtra("desLongitude", 0.0);
		desName = intent.getStringExtra("desName");
		//三种出行方式的按钮实例化
		bus = (ImageView)findViewById(R.id.bus);
		// SRC_IN keeps the drawable's shape and alpha but paints it entirely white; the same tint
		// is applied to all the mode buttons and the route button.
		bus.getBackground().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
		driver = (ImageView)findViewById(R.id.driver);
		driver.getBackground().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
		walking = (ImageView)findViewById(R.id.walking);
		walking.getBackground().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
		bus.setOnClickListener(busListener);
		driver.setOnClickListener(driverListener);
		walking.setOnClickListener(walkingListener);
		//设置终点的经纬度
		hotelPoint = new LatLng(desLatitude, desLongitude);
		//添加终点标注
		initOverlay();
		//路线详情对话框的打开按钮
		route = (ImageView)findViewById(R.id.route);
		route.getBackground().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
		// Opens the step dialog with whatever stepString currently holds, which is empty until a
		// search succeeds.
		route.setOnClickListener(new RouteListener());
		
		//创建RoutePlanSearch对象
		mkSearch = RoutePlanSearch.newInstance();
		//设置搜索监听
		mkSearch.setOnGetRoutePlanResultListener(new SearchListener());
		
		
		mLocationClient = new LocationClient(this);//创建定位服务客户端 
		mLocationClient.registerLocationListener(mListenner);//注册监听函数  
		// ================================以下为定位代码===================================
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isLackPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
			// Request code 222 routes the user's answer to getPermissionSuccess or
			// getPermissionFail; below Android M, or when already granted, location starts at
			// once.
			requestPermissions(222,	new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION});
		} else {
			startLocation();
		}
		//创建地理查询对象
		geoCoder = GeoCoder.newInstance();
		//设置地理查询的监听
		geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			//反地理查询结果监听
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				// The onCreate reverse-geocode call preloads city for the destination; if a
				// transit click is waiting (isBusClick), the transit search is sent from here. On
				// failure only the progress dialog is closed.
				if(result != null && result.error == SearchResult.ERRORNO.NO_ERROR){
					city = result.getAddressDetail().city;
					if(isBusClick){
						if(city == null){
							closeProcessDialog();
							Toast.makeText(ActNavigation.this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
						}else{
							//线路规划
							PlanNode stNode = PlanNode.withLocation(myPoint);
							PlanNode enNode = PlanNode.withLocation(hotelPoint);
							// The result arrives in SearchListener.onGetTransitRouteResult, which
							// closes the progress dialog and shows the steps.
							mkSearch.transitSearch(new TransitRoutePlanOption().from(stNode).to(enNode).city(city));
							isBusClick = false;
						}
					}
				}else{
					closeProcessDialog();
				}
			}
			//地理查询监听
			public void onGetGeoCodeResult(GeoCodeResult arg0) {
				
				
			}
		});
		//反地理编码搜索，将经纬度转化为具体地址信息
		geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(hotelPoint));
	}
	
	
	
	
	

	@Override
	public void getPermissionFail(int requestCode) {
		super.getPermissionFail(requestCode);
		// A denied permission ends the screen, since no route can be planned without a fix.
		finish();
	}

	@Override
	public void getPermissionSuccess(int requestCode) {
		super.getPermissionSuccess(requestCode);
		startLocation();
	}

	//定位点与目的点 
		public void navigationClick() {	
			// Consts.latitude is shared, written by both location callbacks. A negative value, or
			// no fix yet on this screen, stops navigation before any options are built.
			if(Consts.latitude < 0 || myPoint == null){
				Toast.makeText(getApplicationContext(), "对不起，定位失败", Toast.LENGTH_SHORT).show();
				return;
			}
			// Start is the current fix and end is the destination; both names are fixed texts, not
			// the destination name.
			NaviParaOption para = new NaviParaOption();
			para.startPoint(myPoint);
			para.startName("从这里开始");
			para.endPoint(hotelPoint);		
			para.endName("到这里结束");		
			// The Baidu Maps app is opened only if its package is installed; the exception path
			// covers an installed app that cannot navigate, and offers the SDK's
			// getLatestBaiduMapApp on confirm.
			if (isInstalledPackage(this, "com.baidu.BaiduMap")) {
				try {
					BaiduMapNavigation.openBaiduMapNavi(para, this);
					return;
				} catch(BaiduMapAppNotSupportNaviException e) {
					e.printStackTrace();	
					AlertDialog.Builder builder = new AlertDialog. Builder(this);
					builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
					builder.setTitle("提示");
					builder.setPositiveButton("确认",new DialogInterface. OnClickListener() {	
						@Override			
						public void onClick(DialogInterface dialog, int which){
							dialog.dismiss();
							BaiduMapNavigation.getLatestBaiduMapApp(ActNavigation.this);			
						}	
					});
					builder.setNegativeButton("取消",new DialogInterface. OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which){
							dialog.dismiss();
						}
					});
					builder.create().show(); 				
				}			
			}else {
				Toast.makeText(this, "打开失败，请检查是否安装了百度地图" ,Toast.LENGTH_SHORT).show();		
			}
		}
	/** 
     判断指定包名的应用是否已安装 
         */
	private boolean isInstalledPackage(Context context,String pkgName) {
	    // Linear scan of getInstalledPackages(0); returns false when the list is null or no
	    // package name matches exactly, and stops at the first match.
	    boolean hasInstalled = false;
	    List<PackageInfo> pkgList = context.getPackageManager().getInstalledPackages(0);
	    if (pkgList != null) {
	        for (int i = 0; i < pkgList.size(); i++) {
	            if (pkgList.get(i).packageName.equals(pkgName)) {
	               hasInstalled = true;
	                break;         
	            }
	        }
	    }
	    return hasInstalled;
	}

	class back implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			finish();
		}
	}
	
	/**
	 * 初始化定位对象
	 */
	public void startLocation() {
		// Any exception while configuring or starting is printed and swallowed; location then
		// never starts, myPoint stays null and every search button shows the failure toast.
		try {
			option = new LocationClientOption();//创建定位SDK的参数类，该参数类为百度SDK中工具类。

			// bd09ll is Baidu's latitude/longitude system, the same one the map and route search
			// use, so fixes need no conversion.
			option.setCoorType("bd09ll");//这里定位信息为百度经纬度类型。  
			//设置定位模式为高精度定位  
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);  
			//设置发起定位请求的间隔 int 时间间隔单位ms 如果设置为0，则代表单次定位，即仅定位一次，默认为0  
			//如果设置非0，需设置1000ms以上才有效
			option.setScanSpan(myLocationTime);  			
			//设置是否使用GPS定位 
			option.setOpenGps(true);
			//设置是否需要地址信息，默认不需要  
			option.setIsNeedAddress(true);  
			//设置是否需要返回位置描述  
			option.setLocationNotify(true);
			mLocationClient.registerLocationListener(mListenner);
			
			mLocationClient.setLocOption(option);//使用配置 
			mLocationClient.start();//开始定位 
			
			// 已启动则主动请求一次定位
			if(mLocationClient!=null&&mLocationClient.isStarted()){
				// Asks for an immediate fix instead of waiting for the first 6000 ms interval.
				mLocationClient.requestLocation();//请求定位 
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	/** 
     * 监听函数，定位请求回调函数 
     */  
    class MyReceiveListenner implements BDLocationListener {  
  
        @Override  
        /** 
         * 监听函数，定位结果的返回 
         */  
        public void onReceiveLocation(BDLocation location) {  
            // 定位失败（如无信号）时坐标无效，不采用
            if (location == null || location.getLocType() != BDLocation.TypeGpsLocation
                    && location.getLocType() != BDLocation.TypeNetWorkLocation
                    && location.getLocType() != BDLocation.TypeOffLineLocation)
                return;
            // Shared Consts coordinates are what navigationClick checks; myPoint enables route
            // searches and city feeds transit search, overwriting any value from reverse
            // geocoding.
            Consts.latitude = location.getLatitude();
            Consts.longitude = location.getLongitude();
            myPoint = new LatLng(Consts.latitude, Consts.longitude);
            city = location.getCity();
            // map view 销毁后不在处理新接收的位置  
            if (location == null || map_view == null)  
                return;  
            // 构造定位数据  
            MyLocationData locData = new MyLocationData.Builder()  
                    .accuracy(location.getRadius())  
                            // 此处设置开发者获取到的方向信息，顺时针0-360  
                    .direction(100).latitude(location.getLatitude())  
                    .longitude(location.getLongitude()).build();  
            // 设置定位数据  
            mBMapMan.setMyLocationData(locData);  
            // The first fix runs driving on the UI thread because it shows a dialog and changes
            // the title, then animates the map to the fix.
            if (isFirstLoc) {  
                isFirstLoc = false;  
                runOnUiThread(new Runnable(){
					@Override
					public void run() {
						//线路规划
						driving();
					}
                });
  
                // 移动地图到当前位置  
                MapStatusUpdate status = MapStatusUpdateFactory.newLatLng(new LatLng(location.getLatitude(),location.getLongitude()));  
                mBMapMan.animateMapStatus(status);  
            }  
        }

		@Override
		public void onConnectHotSpotMessage(String arg0, int arg1) {
			
		}

		public void onReceivePoi(BDLocation arg0) {
			
		}  
    }  
	/**初始化控件*/
	@Override
	protected void initView() {
		
	}
	/**初始化事件监听*/
	@Override
	protected void initEvents() {
		
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
		
	}
	@Override
	public void onProviderEnabled(String provider) {
		
		
	}
	@Override
	public void onProviderDisabled(String provider) {
		
		
	}
	@Override
	public void onLocationChanged(Location location) {
		// Updates only the shared Consts coordinates, not myPoint, so this callback alone never
		// enables route searches.
		if (location != null) {  
            Consts.latitude = location.getLatitude();
            Consts.longitude = location.getLongitude();
		}
	}
	
	 // 回收定位SDK，并取消搜索监听
	@Override
	protected void onDestroy() {
		//停止定位  
		mLocationClient.stop();  
		// The MapView is destroyed along with the activity, after location stops; the route search
		// and geocoder are released next so no late callback reaches them.
		map_view.onDestroy();
		//释放路线检索对象
		mkSearch.destroy();
		//释放地理查询对象
		geoCoder.destroy();
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		// The MapView is paused and resumed together with the activity, as the Baidu map SDK
		// requires.
		map_view.onPause();
		super.onPause();
	}
	@Override
	protected void onResume() {
		map_view.onResume();
		super.onResume();
	}
	//终点覆盖物
	private void initOverlay() {
		//MarkerOptions主要用于构建marker的属性，包括位置、图标、可拖拽等。
		MarkerOptions ooA = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding)).position(hotelPoint);
		//当用户构造一个MarkerOptions后，可以调用BaiduMap.addOverlay(OverlayOptions ooA) 等接口来将Marker添加到地图上。
		mBMapMan.addOverlay(ooA);
		
		// Screen size is cached in Consts and measured only while width is still 0.
		if(Consts.screenWidth == 0){
			Display display = getWindowManager().getDefaultDisplay();
			Consts.screenWidth = display.getWidth();
			Consts.screenHeight = display.getHeight();
		}
		//终点名称文字，字号随屏幕宽度调整
		int fontSize = 15 + ((Consts.screenWidth - 320)/30);
		// Font size is 15 + (width - 320) / 30 with integer division: width 720 gives 15 + 13 =
		// 28, 1080 gives 15 + 25 = 40, and 240 gives 15 - 2 = 13. The label is rotated -30 degrees
		// on a white background.
		TextOptions textOptions = new TextOptions().bgColor(0xFFFFFFFF).
				fontSize(fontSize).fontColor(0xFFFF00ff).text(desName).
				rotate(-30).position(hotelPoint);
		try {
			// A failure to add the label is printed and ignored; the marker added above stays on
			// the map.
			mBMapMan.addOverlay(textOptions);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//线路规划的监听
	class SearchListener implements OnGetRoutePlanResultListener{
		//自驾路线的查询方法
		@Override
		public void onGetDrivingRouteResult(DrivingRouteResult result) {
			//移除百度地图的覆盖物
			mBMapMan.clear();
			//每次查询的步骤的列表都先清除之前的记录
			stepString.clear();
			closeProcessDialog();
			// Any error shows a toast; null or ambiguous-address results stop here, and other
			// error codes fall through without drawing. The clear() above also removes the
			// destination marker and label from initOverlay.
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				Toast.makeText(ActNavigation.this, "抱歉，未找到合适的线路，请选择您的出行方式",
						Toast.LENGTH_SHORT).show();
			}
			if (result == null || result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
				return;
			}
			if(result.error == SearchResult.ERRORNO.NO_ERROR){
				// Only the first route line is used; its instructions fill stepString for the
				// details dialog and it is kept in routeLine.
				routeLine = result.getRouteLines().get(0);
				for(DrivingRouteLine.DrivingStep s:(result.getRouteLines().get(0)).getAllStep()){
					stepString.add(s.getInstructions());
				}
				
				DrivingRouteOverlay overlay = new DrivingRouteOverlay(mBMapMan);

				//设置覆盖物的监听
				mBMapMan.setOnMarkerClickListener(overlay);
				overlay.setData(result.getRouteLines().get(0));
				//向地图添加覆盖物
				overlay.addToMap();
				//缩放至覆盖物
				overlay.zoomToSpan();
			}
		}
		//乘车路线的查询方法
		@Override
		public void onGetTransitRouteResult(TransitRouteResult result) {
			//移除百度地图的覆盖物
			mBMapMan.clear();
			//每次查询的步骤的列表都先清除之前的记录
			stepString.clear();
			closeProcessDialog();
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				Toast.makeText(ActNavigation.this, "抱歉，未找到合适的线路",
						Toast.LENGTH_SHORT).show();
			}
			if (result == null || result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
				return;
			}
			if(result.error == SearchResult.ERRORNO.NO_ERROR){
				routeLine = result.getRouteLines().get(0);
				for(TransitRouteLine.TransitStep s:(result.getRouteLines().get(0)).getAllStep()){
					stepString.add(s.getInstructions());
				}
				TransitRouteOverlay overlay = new TransitRouteOverlay(mBMapMan);
				mBMapMan.setOnMarkerClickListener(overlay);
				overlay.setData(result.getRouteLines().get(0));
				overlay.addToMap();
				overlay.zoomToSpan();
				// Only transit opens the step dialog automatically; driving and walking wait for
				// the route button.
				showRoute();
			}
		}
		//步行路线的查询方法
		@Override
		public void onGetWalkingRouteResult(WalkingRouteResult result) {
			//移除百度地图的覆盖物
			mBMapMan.clear();
			//每次查询的步骤的列表都先清除之前的记录
			stepString.clear();
			closeProcessDialog();
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				Toast.makeText(ActNavigation.this, "抱歉，未找到合适的线路",
						Toast.LENGTH_SHORT).show();
			}
			if (result == null || result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
				return;
			}
			if(result.error == SearchResult.ERRORNO.NO_ERROR){
				routeLine = result.getRouteLines().get(0);
				//记录每一步的说明
				for(WalkingRouteLine.WalkingStep s:(List<WalkingRouteLine.WalkingStep>) routeLine.getAllStep()){
					stepString.add(s.getInstructions());
				}
				WalkingRouteOverlay overlay = new  WalkingRouteOverlay(mBMapMan);
				mBMapMan.setOnMarkerClickListener(overlay);
				overlay.setData(result.getRouteLines().get(0));
				overlay.addToMap();
				overlay.zoomToSpan();
			}
		}
		@Override
		public void onGetBikingRouteResult(BikingRouteResult arg0) {
			
		}
		@Override
		public void onGetIndoorRouteResult(IndoorRouteResult arg0) {
			
		}
		@Override
		public void onGetMassTransitRouteResult(MassTransitRouteResult arg0) {
			
		}
	}
	
	class RouteListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			showRoute();
		}
	}
	/**
	 * True from a transit click until the reverse-geocode callback sends the transit search.
	 */
	private boolean isBusClick;
	//设置乘车路线按钮的点击监听
	private View.OnClickListener busListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (notLocated()) {
				return;
			}
			// Title and mode are set before searching; when city is unknown the destination is
			// reverse-geocoded and the callback sends the search, otherwise it is sent at once.
			dRoute = 3;
			//显示进度对话框
			showUnClickableProcessDialog(ActNavigation.this);
			titleStr = "公交线路";
			titleBar.setTitle(titleStr);
			isBusClick = true;
			//开始和结束点设置成经纬度坐标
			PlanNode stNode = PlanNode.withLocation(myPoint);
			PlanNode enNode = PlanNode.withLocation(hotelPoint);
			//城市未知时先反地理编码获取城市
			if(city == null){
				geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(hotelPoint));
			}else{
				//开始搜索线路
				mkSearch.transitSearch(new TransitRoutePlanOption().from(stNode).to(enNode).city(city));
			}
		}
	};
	//设置自驾路线按钮的点击监听
	private View.OnClickListener driverListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Same path the first location fix uses to plan a driving route.
			driving();
		}
	};
	//设置步行路线按钮的点击监听
	private View.OnClickListener walkingListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (notLocated()) {
				return;
			}
			// Walking search needs no city, unlike transit.
			dRoute = 2;
			showUnClickableProcessDialog(ActNavigation.this);
			titleStr = "步行线路";
			titleBar.setTitle(titleStr);
			PlanNode stNode = PlanNode.withLocation(myPoint);
			PlanNode enNode = PlanNode.withLocation(hotelPoint);
			//开始搜索步行路线
			mkSearch.walkingSearch(new WalkingRoutePlanOption().from(stNode).to(enNode));
		}
	};
	//自驾线路查询过程
	private void driving() {
		// Stops with a toast until a fix exists; otherwise sets mode 1, shows the blocking
		// progress dialog and sends the driving search, whose result closes the dialog.
		if (notLocated()) {
			return;
		}
		dRoute = 1;
		showUnClickableProcessDialog(ActNavigation.this);
		titleStr = "自驾线路";
		titleBar.setTitle(titleStr);
		PlanNode stNode = PlanNode.withLocation(myPoint);
		PlanNode enNode = PlanNode.withLocation(hotelPoint);
		mkSearch.drivingSearch((new DrivingRoutePlanOption()).from(stNode).to(enNode));
	}
	//尚未定位时提示定位失败
	private boolean notLocated() {
		// myPoint is set only by an accepted fix in onReceiveLocation.
		if (myPoint == null) {
			Toast.makeText(ActNavigation.this, "对不起，定位失败", Toast.LENGTH_SHORT).show();
		}
		return myPoint == null;
	}
	//显示路线详情
	private void showRoute() {
		//创建对话框
		window = new ActNavigationRouteDialog(ActNavigation.this, stepString,desName);
		// The dialog is anchored just below the title bar.
		window.showAsDropDown(findViewById(R.id.titlebar));
	}
	/**
	 * 判断是否缺少权限，未传入任何权限时视为缺少
	 */
	@Override
	public boolean isLackPermission(String... permissions) {
		// Returns true at the first denied permission; with no permissions passed the loop never
		// runs and the result stays true; one granted permission alone gives false.
		boolean lack = true;
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED) {
				return true;
			}
			lack = false;
		}
		return lack;
	}
}
