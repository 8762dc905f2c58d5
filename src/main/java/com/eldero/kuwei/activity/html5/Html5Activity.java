/*
 * Shows either a remote URL or one of the bundled asset pages in a WebView, picked by the "page"
 * extra mapped to an Html5Page constant. The page's scripts call back into the activity through
 * the "androidJs" bridge to read ids and screen size, send server requests, share, search and
 * switch to video. Server replies reach html5Handler, which decides what to do from requestType,
 * the GetDataPart set just before each request, and often passes data back by loading
 * "javascript:" URLs. Goods on the page go through setGoods, which builds the spec popup used by
 * the buy and cart buttons, and getGuige then adds to the cart or opens CountActivity.
 * onPageFinished works out pageType again from the loaded file name, and video state survives
 * rotation through static fields and the saved instance state.
 */
package com.eldero.kuwei.activity.html5;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.eldero.kuwei.KuWeiApplication;
import com.eldero.kuwei.R;
import com.eldero.kuwei.activity.BaseActivity;
import com.eldero.kuwei.activity.shop.CountActivity;
import com.eldero.kuwei.activity.shop.GoodsDetailActivity;
import com.eldero.kuwei.activity.shop.GoodsListActivity;
import com.eldero.kuwei.activity.shop.ShopCarActivity;
import com.eldero.kuwei.activity.top.SearchActivity;
import com.eldero.kuwei.listener.GoodsPopLisen;
import com.eldero.kuwei.logic.Html5Manager;
import com.eldero.kuwei.logic.TopLifeManager;
import com.eldero.kuwei.model.Goods;
import com.eldero.kuwei.model.GoodsDetailModel;
import com.eldero.kuwei.model.ResultModel;
import com.eldero.kuwei.util.LoginUtil;
import com.eldero.kuwei.util.PhoneUtil;
import com.eldero.kuwei.util.ShareUtil;
import com.eldero.kuwei.util.StringUtil;
import com.eldero.kuwei.util.ToastUtil;
import com.eldero.kuwei.util.http.model.JsonHttpResponseHandler;
import com.eldero.kuwei.view.SelectGoodsPopupWindow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载远程或本地web的界面
 * 
 */
@SuppressLint("JavascriptInterface")
public class Html5Activity extends BaseActivity implements GoodsPopLisen {
	private LinearLayout mLinearLayout;
	private View myView = null;
	private WebView mWebView;
	private WebChromeClient chromeClient = null;
	private WebChromeClient.CustomViewCallback myCallBack = null;
	/**
	 * Current page kind, first set from the "page" extra and later changed by the bridge
	 * (moreComment, changeToVideo) and onPageFinished; it drives the titles, buttons, the
	 * addToCart branch, back-key handling and the video reload.
	 */
	private Html5Page pageType;
	/**
	 * Tag of the most recent request; html5Handler reads it when any reply arrives, so a reply is
	 * always read as the kind of the latest request. If it is still null, the switch in onSuccess
	 * throws, and the catch only prints the trace.
	 */
	private GetDataPart requestType = null;
	/**
	 * Last URL loaded; the PRAISETYPE reply appends a parameter to it before loading, and
	 * onConfigurationChanged reloads it for video.
	 */
	private String pageUrl = "";
	/**
	 * Overwritten by the productId extra, setGoods and goToDetail; read by the page through
	 * getProductId and sent as goods_id by addToCart and addShopCart.
	 */
	private String productId = "6"; // 产品ID 设置默认值为6
	private String gameId = "1"; // 游戏ID 设置默认值为1
	private String proGiftId = "1"; // 奖品ID
	private Goods proDetailGood = null; // 产品详情
	private Goods topLifeGood = null; // TopLife详情
	private Goods good = null; // 商品实体对象
	private String searchFrom = ""; // 搜索来自
	private String title = "";
	private String introduce = "";
	/**
	 * Quantity set by the page through setTopLifeCount; addToCart refuses to send it when it is 0.
	 */
	private int count = 1;
	private String lotteryId = "2"; // 默认
	private Bundle bundle;
	private Handler handler = new Handler();
	/**
	 * Set only by changeToVideo; onSaveInstanceState writes the video state only while this is
	 * true, and that saved state is what onCreate checks on recreation.
	 */
	private boolean isChangeToVideo = false; // 是否存在旋转屏幕之后进入的Video界面
	private String toplistId = "1";
	private String sharePicUrl = "";
	private boolean isFullImageUrl = false; // 分享图片的URL是否是全路径
	private String recommendTopTitle = "";
	private String goodMoreCommentsId = ""; // 商品的全部评论ID
	/**
	 * -1 means no "score" extra was given; the page reads it through getIntegral.
	 */
	private int integral = -1;

	/**
	 * Receives share-result messages passed to ShareUtil by the share runnables.
	 */
	ShareHandler shareHandle = new ShareHandler();

	/**
	 * Static so the video addresses outlive activity recreation on rotation; every instance shares
	 * them.
	 */
	private static String videoUrl = "";
	private static String vPicUrl = "";

	/**
	 * Name of an Html5Page constant; onCreate always overwrites it before initAllView calls
	 * valueOf on it.
	 */
	private static String page = "SMASHGOLDENEGG";
	private LinearLayout buyButton, buttonLayout;
	private Button addCartButton;

	/**
	 * fromType is set in initView from the "score" extra. clickFlag is set by the button that
	 * opened the popup and read by getGuige.
	 */
	int fromType, clickFlag;// fromType 1为积分商品；clickFlag 1为加入购物车、2为购买

	/**
	 * Null until setGoods gets a non-null model; the click listeners check goodsModel before
	 * showing it.
	 */
	SelectGoodsPopupWindow goodsWindow;
	GoodsDetailModel goodsModel;
	/**
	 * Assigned in initData; the two handlers below use it to close the progress dialog and to
	 * parse replies.
	 */
	TopLifeManager manager;

	/**
	 * Reply to the Mall/addGoodsToCart request from addShopCart; every path closes the dialog
	 * first, and success shows either a confirmation or the server's msg, depending on
	 * ResultModel.
	 */
	JsonHttpResponseHandler addCartHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, JSONObject t) {
			manager.closeDialog();
			ResultModel model = manager.getResult(t);
			if (KuWeiApplication.getInstance().isShowLog()) {
				Log.i("加入购物车", t.toString());
			}
			if (model.getResult()) {
				ToastUtil.showLongToast("加入购物车成功");
			} else {
				ToastUtil.showLongToast(model.msg);
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			manager.closeDialog();
			Log.d("zhi1", content);
		}

		@Override
		public void onFailure(Throwable e, JSONArray errorResponse) {
			manager.closeDialog();
			Log.d("zhi2", errorResponse.toString());
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			manager.closeDialog();
			Log.d("zhi3", String.valueOf(errorResponse));
		}

		@Override
		public void onFailure(Throwable error) {
			manager.closeDialog();
			error.printStackTrace();
		}
	};

	/**
	 * Reply to getData, used by SKIP pages opened with an "id" extra; a good result goes to
	 * setGoods, so the spec popup exists once the reply has arrived.
	 */
	JsonHttpResponseHandler goodsInfoHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, JSONObject object) {
			manager.closeDialog();
			ResultModel model = manager.getResult(object);
			if (KuWeiApplication.getInstance().isShowLog()) {
				Log.i("商品详情", object.toString());
			}
			if (model.getResult()) {
				// 解析
				setGoods(manager.parseGoodsInfo(object));
			} else {
				ToastUtil.showLongToast(model.msg);
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			manager.closeDialog();
			Log.d("zhi1", content);
		}

		@Override
		public void onFailure(Throwable e, JSONArray errorResponse) {
			manager.closeDialog();
			Log.d("zhi2", errorResponse.toString());
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			manager.closeDialog();
			Log.d("zhi3", String.valueOf(errorResponse));
		}

		@Override
		public void onFailure(Throwable error) {
			manager.closeDialog();
			error.printStackTrace();
		}
	};

	/**
	 * Handles replies of three shapes: "data" equal to the text true, with the outcome in code and
	 * msg; "data" as an object, which is handed to a page function chosen by requestType; or no
	 * "data" but a "msg".
	 */
	JsonHttpResponseHandler html5Handler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, JSONObject json) {
			try {
				Log.i("ma_li", "-html5Handler---获得数据是---" + json.toString());
				if (json.has("data")) {
					// getString turns any value into text, so only a data value of true or "true"
					// takes this branch; an object goes to the else, where getJSONObject is used.
					if (json.getString("data").equalsIgnoreCase("true")) {
						String message = json.getString("msg");
						int resultCode = json.getInt("code");

						// 1000 is the success code; other codes in this branch show nothing.
						if (resultCode == 1000) { // 请求成功
							switch (requestType) {
							case DETAILPRAISECANCEL: // 取消点赞
								if (message.equalsIgnoreCase("system ok")) {
									String url = mWebView.getUrl();
									mWebView.loadUrl(url);
									ToastUtil.showShotToast("取消点赞成功！");
								} else {
									ToastUtil.showShotToast(message);
								}
								break;
							}
						}
					} else {
						JSONObject dataJson = json.getJSONObject("data");
						// quote wraps the object text in a JavaScript string literal with escaped
						// quotes, e.g. {"a":1} becomes "{\"a\":1}", so the page function gets a
						// string it must parse.
						String data = JSONObject.quote(dataJson.toString()); // a javascript string literal
						switch (requestType) {
						// Keeps the Goods, builds the popup from the whole reply, shows the
						// buttons and then hands the data to the page's getData.
						case DETAIL:
							proDetailGood = Goods.convertJson(dataJson);
							setGoods(manager.parseGoodsInfo(json));
							buttonLayout.setVisibility(View.VISIBLE);
							mWebView.loadUrl("javascript: getData(" + data + ")");
							break;
						case RECOMMENDTOPLIST:
							mWebView.loadUrl("javascript: getTopList(" + data + ")");
							break;
						case TOPLIFEDETAIL:
							topLifeGood = Goods.convertJson(dataJson);
							setGoods(manager.parseGoodsInfo(json));
							buttonLayout.setVisibility(View.VISIBLE);
							mWebView.loadUrl("javascript: showTopLifeDetail(" + data + ")");
							break;
						case MOUSEHITHIGHSCORE:
							mWebView.loadUrl("javascript: getMHhighscore(" + data + ")");
							break;
						case SMEARINGHIGHSCORE:
							mWebView.loadUrl("javascript: getHighscore(" + data + ")");
							break;
						case HOTSEARCH:
							mWebView.loadUrl("javascript: getHotSearch(" + data + ")");
							break;
						case TOPLIFEMORECOMMENTS:
							mWebView.loadUrl("javascript: getMoreComments(" + data + ")");
							setTitleText("商品评论");
							buttonLayout.setVisibility(View.GONE);
							break;
						case PRAISETYPE:
							// Reply to the isHaveBeenLiked request sent in initAllView; the flag
							// is appended and only now is the article loaded, e.g. "...&id=42"
							// with flag 1 becomes "...&id=42&praiseType=1".
							pageUrl += "&praiseType=" + dataJson.get("flag");
							Log.e("ma_li", "---LISTTOPLIFE--文章点赞结果---url-" + pageUrl);
							mWebView.loadUrl(pageUrl);
							break;
						default:
							break;
						}
					}
				} else if (json.has("msg")) {
					String message = json.getString("msg");
					int resultCode = json.getInt("code");

					System.out.println("-requestType---" + String.valueOf(requestType));

					// Any code other than 1000 shows the server msg for every request type.
					if (resultCode == 1000) { // 请求成功
						switch (requestType) {
						case DETAILPRAISE: // 点赞
							if (message.equalsIgnoreCase("system ok")) {
								String url = mWebView.getUrl();
								mWebView.loadUrl(url);
								ToastUtil.showShotToast("点赞成功！");
							} else {
								ToastUtil.showShotToast(message);
							}
							break;
						case DETAILAADCART: // 产品详情的添加到购物车
							ToastUtil.showShotToast("添加到购物车成功！");
							addCartButton.setBackgroundResource(R.drawable.addcart);
							break;
						case TOPLIFEADDCART: // Top生活的添加到购物车
							ToastUtil.showShotToast("添加到购物车成功！");
							addCartButton.setBackgroundResource(R.drawable.addcart);
							break;
						// All three prize results share one handler, which also closes the page.
						case GUAGUALERESULT:
							showUploadPrizeResult(json);
							break;
						case SMASHGOLDENEGGRESULT:
							showUploadPrizeResult(json);
							break;
						case REDENVELOPERESULT:
							showUploadPrizeResult(json);
							break;
						case ARTICLEPRAISE:
							if (message.equalsIgnoreCase("system ok")) {
								ToastUtil.showShotToast("点赞成功！");
								mWebView.loadUrl("javascript: setPraiseCSS()");
							}
							break;
						case ARTICLECANCELPRAISE:
							if (message.equalsIgnoreCase("system ok")) {
								ToastUtil.showShotToast("取消点赞成功！");
								mWebView.loadUrl("javascript: setCancelCSS()");
							}
							break;
						default:
							break;
						}
					} else {
						ToastUtil.showShotToast(json.getString("msg"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Shows the result and always finishes the activity, so the game page closes after a prize
		// is claimed.
		private void showUploadPrizeResult(JSONObject json) throws JSONException {
			if (json.getInt("code") == 1000) {
				ToastUtil.showShotToast("领取奖品成功！");
			} else {
				ToastUtil.showShotToast(json.getString("msg"));
			}
			finish();
		}

		// On failure with text or an object, shows a short toast and closes the Html5Manager
		// dialog; a JSONArray failure only closes the dialog.
		@Override
		public void onFailure(Throwable error, String content) {
			Toast.makeText(getApplicationContext(), "失败", Toast.LENGTH_SHORT).show();
			Html5Manager.getInstance().closeDialog();
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			Toast.makeText(getApplicationContext(), "失败", Toast.LENGTH_SHORT).show();
			Html5Manager.getInstance().closeDialog();
		}

		@Override
		public void onFailure(Throwable e, JSONArray errorResponse) {
			Html5Manager.getInstance().closeDialog();
		}
	};

	/**
	 * Gets the page name from the saved state or from the intent extras, then builds the view.
	 * Saved state holds PageType only after changeToVideo, and in that case bundle stays null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("ma_li", "--onCreate--");
		// Restores the video page after recreation; videoUrl and vPicUrl are put back so
		// getVideoInfo still answers.
		if (savedInstanceState != null && savedInstanceState.getString("PageType") != null) {
			String getPage = savedInstanceState.getString("PageType");
			if (getPage != null) { // 不为空说明是视屏
				Html5Activity.page = getPage;
				videoUrl = savedInstanceState.getString("VideoUrl");
				vPicUrl = savedInstanceState.getString("VPicUrl");
				Log.e("ma_li", "---savedInstanceState---" + getPage + "------" + videoUrl + "----" + vPicUrl);
			}
		} else {
			// Needs extras on the intent: with none, bundle is null and the getString call throws.
			Intent intent = getIntent();
			bundle = intent.getExtras();
			page = bundle.getString("page");
			Log.e("ma_li", "--onCreate--page--" + page);
		}
		initAllView();
	}

	/**
	 * 加载页面内容
	 */
	private void initAllView() {
		Log.e("ma_li", "--initAllView--");
		// The buttons start hidden and are shown only by goods pages or by replies that bring
		// goods.
		addContent(R.layout.activity_html5);
		mLinearLayout = (LinearLayout) findViewById(R.id.myLinearLayout);
		buyButton = (LinearLayout) findViewById(R.id.btn_buy);
		addCartButton = (Button) findViewById(R.id.btn_addCart);
		buttonLayout = (LinearLayout) findViewById(R.id.btn_layout);
		buttonLayout.setVisibility(View.GONE);
		chromeClient = new MyChromeClient();
		initMyWebView();

		// valueOf throws if page is not the exact name of an Html5Page constant.
		pageType = Html5Page.valueOf(page);
		// Only the video page may rotate; every other page is locked to portrait.
		if (!pageType.equals(Html5Page.VIDEO)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 设置窗口模式，使手机不能旋转屏幕
		}
		switch (pageType) {
		case EVALUATING: // 小编评测
			setTitleText("小编评测");
			setLeftButton();
			pageUrl = bundle.getString("url");
			mWebView.loadUrl(pageUrl);
			break;
		case PRODUCTDETAIL: // 商品详情
			setTitleText("商品详情");
			// -1 when the extra is missing; the page reads it through getIntegral.
			integral = bundle.getInt("score", -1);
			Log.e("ma_li", "------" + integral);
			setLeftButton();
			setRightButton();
			productId = bundle.getString("productId");
			pageUrl = "file:///android_asset/websrc/productDetail.html";
			mWebView.loadUrl(pageUrl);
			break;
		case SEARCH: // 搜索
			setTitleText("搜索");
			setLeftButton();
			searchFrom = bundle.getString("searchFrom");
			Log.e("ma_li", "----searchFrom---" + searchFrom);
			pageUrl = "file:///android_asset/websrc/search.html";
			mWebView.loadUrl(pageUrl);
			break;
		case RECOMMENDTOPLIST:
			setLeftButton();
			toplistId = bundle.getString("toplistId");
			String title = bundle.getString("title");// 标题
			recommendTopTitle = title;
			setTitleText(title);
			Log.e("ma_li", "--获取的榜单ID---" + toplistId);
			pageUrl = "file:///android_asset/websrc/recommendTopList.html";
			mWebView.loadUrl(pageUrl);
			break;
		case TOPLIFE: // Top生活
			setTitleText("商城TOP生活");
			setTopLifeRightButton();
			// For TOPLIFE this id is what addToCart sends as goods_id.
			proGiftId = bundle.getString("proGiftId");
			setLeftButton();
			pageUrl = "file:///android_asset/websrc/topLife.html";
			mWebView.loadUrl(pageUrl);
			break;
		case MOUSEHIT: // 打老鼠
			setTitleText(null);
			gameId = "1";
			pageUrl = "file:///android_asset/websrc/MouseHit.html";
			mWebView.loadUrl(pageUrl);
			break;
		case GUAGUALE: // 刮刮乐
			setTitleText(null);
			lotteryId = bundle.getString("lotteryId");
			pageUrl = "file:///android_asset/websrc/GuaGuaLe.html";
			mWebView.loadUrl(pageUrl);
			break;
		case GRABREDENVELOPE: // 抢红包
			setTitleText(null);
			lotteryId = bundle.getString("lotteryId");
			pageUrl = "file:///android_asset/websrc/GrabRedEnvelop.html";
			mWebView.loadUrl(pageUrl);
			break;
		case SMASHGOLDENEGG: // 砸金蛋
			setTitleText(null);
			lotteryId = bundle.getString("lotteryId");
			pageUrl = "file:///android_asset/websrc/SmashGoldenEgg.html";
			mWebView.loadUrl(pageUrl);
			break;
		case SMEARING: // 涂鸦
			setTitleText(null);
			gameId = "2";
			pageUrl = "file:///android_asset/websrc/Smearing.html";
			mWebView.loadUrl(pageUrl);
			break;
		case VIDEO: // 视屏界面
			setTitleText(null);
			if (bundle != null) {
				videoUrl = bundle.getString("videoUrl");
				vPicUrl = bundle.getString("vPicUrl");
				Log.e("ma_li", "-bundle-page=video---videoUrl-" + videoUrl + "--vPicUrl-" + vPicUrl);
			}
			pageUrl = "file:///android_asset/websrc/video.html";
			mWebView.loadUrl(pageUrl);
			break;
		case SKIP:
			setTitleText("商品介绍");
			setLeftButton();
			pageUrl = bundle.getString("url");
			Log.e("商品介绍", "--SKIP--url------" + pageUrl);
			buttonLayout.setVisibility(View.VISIBLE);
			// With an "id" extra the goods are fetched (getData, goodsInfoHandler, setGoods);
			// otherwise a serialized model from the "model" extra is used, and null there leaves
			// the popup unset.
			if (getIntent().getIntExtra("id", -1) != -1) {
				getData();
			} else {
				setGoods((GoodsDetailModel) getIntent().getSerializableExtra("model"));
			}
			mWebView.loadUrl(pageUrl);
			break;
		case LISTTOPLIFE:
			setTitleText("Top生活");
			setLeftButton();
			pageUrl = bundle.getString("url");
			Log.e("ma_li", "---LISTTOPLIFE---" + pageUrl);
			// Returns before the button listeners below are attached, so the buttons get no click
			// handlers in this case.
			if (pageUrl == null) {
				ToastUtil.showShotToast("服务器下发数据不完整");
				return;
			}
			// Article URLs are loaded only after the liked-state reply arrives (see PRAISETYPE in
			// html5Handler); e.g. "x?a=1&id=42" splits into ["x?a=1", "42"], giving evaluation_id
			// "42". Without a logged-in user the login prompt is shown and nothing loads.
			if (pageUrl.contains("&id=")) { // 说明是文章
				Log.e("ma_li", "----toplife文章-" + pageUrl);
				requestType = GetDataPart.PRAISETYPE;
				int userId = KuWeiApplication.getInstance().userInfo.getUserId();
				if (userId == 0) {
					LoginUtil.notLogin(this);
				} else {
					String[] strs = pageUrl.split("&id=");
					if (strs.length >= 2 && strs[1] != null && strs[1].length() != 0) {
						String likedData = "{'user_id': '" + userId + "','evaluation_id':'" + strs[1] + "'}";
						Html5Manager.getInstance().getDetailData(Html5Activity.this, "TopLife/isHaveBeenLiked", likedData,
								html5Handler);
					}
				}
			} else {
				mWebView.loadUrl(pageUrl);
			}
			break;
		default:
			break;
		}

		// 购买(积分商品)
		buyButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickFlag = 2;
				if (goodsModel != null) {
					goodsWindow.showAtLocation(findViewById(R.id.myLinearLayout), Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			}
		});
		// 加入到购物车(站卖商品)
		addCartButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickFlag = 1;
				if (pageType != Html5Page.SKIP) {
					addToCart(); // 商品详情和Top生活直接加入购物车
				} else if (goodsModel != null) {
					goodsWindow.showAtLocation(findViewById(R.id.myLinearLayout), Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			}
		});
	}

	/**
	 * 本页展示的商品: 规格弹出框、加入购物车和立即购买都用它
	 */
	private void setGoods(GoodsDetailModel model) {
		goodsModel = model;
		if (goodsModel != null) {
			// The product id follows the model, so the later cart request and CountActivity use
			// the shown goods.
			productId = goodsModel.id;
			// 初始化popwindow
			goodsWindow = new SelectGoodsPopupWindow(Html5Activity.this, goodsModel, Html5Activity.this);
		}
	}

	/**
	 * Posts the shown goods with the chosen quantity and spec to Mall/addGoodsToCart; the reply
	 * goes to addCartHandler.
	 */
	void addShopCart(String count, String attr) {
		JSONObject object = new JSONObject();
		try {
			object.put("goods_id", productId);
			object.put("goods_num", count);
			object.put("goods_attr", attr);
			object.put("user_id", KuWeiApplication.getInstance().userInfo.getUserId());
			manager.request(this, object, "Mall/addGoodsToCart", "加入购物车", addCartHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The popup's quantity-only callback has no effect here; getGuige carries the quantity too.
	 */
	@Override
	public void getNum(String num) {
	}

	/**
	 * Popup callback with quantity and spec. For add-to-cart, only goods with fromType 2 (no score
	 * extra) are posted; for purchase, a one-item order is built and CountActivity is opened.
	 */
	@Override
	public void getGuige(String num, String guige) {
		if (clickFlag == 1) {
			if (fromType == 2) {
				addShopCart(num, guige);
			} else {
				ToastUtil.showShotToast("积分商城的商品不能加入购物车");
			}
		} else {
			Intent intent = new Intent();
			intent.setClass(Html5Activity.this, CountActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("goods_num_list", num);
			if (guige.length() != 0) {
				bundle.putString("goods_attr_list", guige);
			} else {
				bundle.putString("goods_attr_list", "");
			}
			if (goodsModel.price != null && !"".equals(goodsModel.price)) {
				// Total is unit price times quantity, e.g. price "12.5" and num "3" give "37.5";
				// num must be an integer string and price a number, or valueOf throws.
				bundle.putString("price", String.valueOf((Double.valueOf(goodsModel.price) * Integer.valueOf(num))));
			} else {
				ToastUtil.showShotToast("此商品数据不完整");
				return;
			}
			Goods goods = new Goods();
			goods.price = goodsModel.price;
			goods.goods_id = goodsModel.id;
			goods.goods_num = num;
			goods.name = goodsModel.name;

			List<Goods> list = new ArrayList<Goods>();
			list.add(goods);

			bundle.putSerializable("goodsList", (Serializable) list);

			bundle.putInt("from", 1);

			// The score is passed on only when the extra is present and nonzero.
			if (getIntent().getIntExtra("score", 0) != 0) {
				bundle.putInt("score", getIntent().getIntExtra("score", 0));
			}
			bundle.putString("goods_id_list", productId);
			intent.putExtras(bundle);
			startActivity(intent);
		}
		// Reached after both branches; the missing-price return above leaves the popup open.
		goodsWindow.dismiss();
	}

	@Override
	protected void initView() {
		// No "score" extra (-1) marks normal goods (2), which may go into the cart; any score
		// marks points goods (1).
		if (getIntent().getIntExtra("score", -1) == -1) {
			fromType = 2;
		} else {
			fromType = 1;
		}
	}

	@Override
	public void setonRight2() {
		super.setonRight2();
		if (KuWeiApplication.getInstance().userInfo.getUserId() == 0) {
			LoginUtil.notLogin(this);
		} else {
			Intent intent = new Intent();
			intent.setClass(Html5Activity.this, ShopCarActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 设置Top生活界面右侧按钮
	 */
	private void setTopLifeRightButton() {
		setTitleRightButton2("", R.drawable.shoppingcar);
	}

	/**
	 * 添加商品到购物车
	 */
	protected void addToCart() {
		String data = "";
		String url = "";
		switch (pageType) {
		// The product-detail page always adds quantity 1; the reply comes in the "msg" shape and
		// is handled as DETAILAADCART.
		case PRODUCTDETAIL: // 加入到购物车
			requestType = GetDataPart.DETAILAADCART;
			data = "{'goods_id':'" + productId + "','user_id':'" + KuWeiApplication.getInstance().userInfo.getUserId()
					+ "','goods_num':'1'}";
			url = "Mall/addGoodsToCart";
			Html5Manager.getInstance().getDetailData(Html5Activity.this, url, data, html5Handler);
			break;
		case TOPLIFE:
			// count starts at 1 and is changed only by setTopLifeCount; other page types send
			// nothing.
			if (count == 0) {
				ToastUtil.showShotToast("数量为0,请选择数量");
			} else {
				requestType = GetDataPart.TOPLIFEADDCART;
				data = "{'goods_id':'" + proGiftId + "','user_id':'"
						+ KuWeiApplication.getInstance().userInfo.getUserId() + "','goods_num':'" + count + "'}";
				url = "Mall/addGoodsToCart";
				Html5Manager.getInstance().getDetailData(Html5Activity.this, url, data, html5Handler);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 设置右侧按钮
	 */
	private void setRightButton() {
		setTitleRightButton2("", R.drawable.shoppingcar);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) { // 返回键且网页可后退
			if (!pageType.equals(Html5Page.SMEARING)) {
				mWebView.goBack(); // 后退
				return true; // 已处理
			}
			finish();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 设置左侧按钮
	 */
	private void setLeftButton() {
		// The title back arrow steps back through the web history and closes the activity only
		// when there is none.
		setTitleLeftButton("", R.drawable.f_back, new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mWebView.canGoBack()) {
					mWebView.goBack(); // 后退
				} else {
					finish();
				}
			}
		});
	}

	/**
	 * 初始化WebView
	 */
	private void initMyWebView() {
		mWebView = (WebView) findViewById(R.id.myWebView);
		mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		// JavaScript must be on for the bridge and for the "javascript:" calls in html5Handler.
		mWebView.getSettings().setJavaScriptEnabled(true); // 设置支持JavaScript
		mWebView.setHorizontalScrollBarEnabled(false); // 设置不显示水平滚动条
		mWebView.setVerticalScrollBarEnabled(true);

		// 设置供页面调用的JS接口
		mWebView.addJavascriptInterface(new Object() {
			// 获取积分
			@JavascriptInterface
			public int getIntegral() {
				return integral;
			}

			// 跳转到商品详情页
			@JavascriptInterface
			public void goToDetail(String proId) {
				productId = proId;
				Intent intent = new Intent(Html5Activity.this, GoodsDetailActivity.class);
				// The id must be an integer string, or valueOf throws.
				intent.putExtra("productId", Integer.valueOf(productId));
				startActivity(intent);
			}

			// 获取设备宽度
			@JavascriptInterface
			public int getDeviceWidth() {
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				float density = dm.density;
				// Converts pixels to density-independent units and rounds, e.g. 1080 px at density
				// 3.0 gives 360 + 0.5, truncated to 360.
				int width = (int) ((dm.widthPixels / density) + 0.5f);
				return width;
			}

			// 获取搜索商品的来源
			@JavascriptInterface
			public String getSearchFrom() {
				return searchFrom;
			}

			// 获取设备高度
			@JavascriptInterface
			public int getDeviceHeight() {
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				float density = dm.density;
				// Same rounding as the width: pixel height divided by density, plus 0.5,
				// truncated.
				int height = (int) ((dm.heightPixels / density) + 0.5f);
				return height;
			}

			// 获取用户ID
			@JavascriptInterface
			public String getUserId() {
				return String.valueOf(KuWeiApplication.getInstance().userInfo.getUserId());
			}

			// 获取奖品ID
			@JavascriptInterface
			public String getGiftId() {
				return proGiftId;
			}

			// 关闭页面
			@JavascriptInterface
			public void changePage() {
				finish();
			}

			// 获取视屏信息
			@JavascriptInterface
			public String getVideoInfo() {
				Log.e("ma_li", "---getVideoInfo--videoUrl--" + videoUrl + "--vPicUrl--" + vPicUrl);
				// Built from the static fields set by onCreate, initAllView or changeToVideo, as a
				// JSON text with keys videoUrl and vPicUrl.
				return "{\"videoUrl\":\"" + videoUrl + "\",\"vPicUrl\":\"" + vPicUrl + "\"}";
			}

			// 获取产品ID
			@JavascriptInterface
			public String getProductId() {
				return productId;
			}

			// 获取游戏ID
			@JavascriptInterface
			public String getGameId() {
				return gameId;
			}

			// 获取提交给服务器端的信息
			@JavascriptInterface
			public void getPostDataInfo(String data, String url, String type) {
				// type must be a GetDataPart name, or valueOf throws; it is set before the request
				// so html5Handler picks the right case. The praise types wrap data, the article
				// id, with the user id, and others send data unchanged.
				requestType = GetDataPart.valueOf(type);
				if (type.equals("ARTICLEPRAISE")) {
					int userId = KuWeiApplication.getInstance().userInfo.getUserId();
					if (userId == 0) {
						LoginUtil.notLogin(Html5Activity.this);
					} else {
						String praiseData = "{'user_id': '" + userId + "','evaluation_id':'" + data + "'}";
						Html5Manager.getInstance().getDetailData(Html5Activity.this, url, praiseData, html5Handler);
					}
				} else if (type.equals("ARTICLECANCELPRAISE")) {
					int userId = KuWeiApplication.getInstance().userInfo.getUserId();
					if (userId == 0) {
						LoginUtil.notLogin(Html5Activity.this);
					} else {
						String praiseData = "{'user_id': '" + userId + "','evaluation_id':'" + data + "'}";
						Html5Manager.getInstance().getDetailData(Html5Activity.this, url, praiseData, html5Handler);
					}
				} else {
					Html5Manager.getInstance().getDetailData(Html5Activity.this, url, data, html5Handler);
				}
			}

			// 分享
			@JavascriptInterface
			public void shareProduct(String name, String info) {
				// Stores the texts in fields and shares on the handler's thread, where
				// ShareRunnable reads them.
				title = name;
				introduce = info;
				handler.post(new ShareRunnable());
			}

			// 获取榜单ID
			@JavascriptInterface
			public String getTopLifeListId() {
				return toplistId;
			}

			// 提示信息
			@JavascriptInterface
			public void tipsNull(String str) {
				ToastUtil.showShotToast(str);
			}

			// 分享图片
			@JavascriptInterface
			public void shareProductImage(String name, String info, String imageUrl, boolean isFull) {
				Log.e("ma_li", "---shareProductImage传递数据---" + name + "-----" + info + "---" + imageUrl + "---" + isFull);
				isFullImageUrl = isFull;
				// Unlike shareProduct, title gets info and introduce gets name here.
				title = info;
				introduce = name;
				sharePicUrl = imageUrl;
				handler.post(new SharePicRunnable());
			}

			// 根据关键字搜索商品
			@JavascriptInterface
			public void seachProduct(String key) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Searches from the search page open SearchActivity with type 0; all others open
				// GoodsListActivity with type 5.
				if (searchFrom.equalsIgnoreCase("search")) {
					intent.setClass(Html5Activity.this, SearchActivity.class);
					bundle.putInt("type", 0);
				} else {
					intent.setClass(Html5Activity.this, GoodsListActivity.class);
					bundle.putInt("type", 5);
				}
				bundle.putString("key", key);
				bundle.putString("searchFrom", searchFrom);
				intent.putExtras(bundle);
				Html5Activity.this.startActivity(intent);
			}

			// 联系客服
			@JavascriptInterface
			public void contactService() {
				PhoneUtil.call(Html5Activity.this, "4000123456", "确定现在联系客服吗？");
			}

			// 获取抽奖活动ID
			@JavascriptInterface
			public String getLotteryId() {
				return lotteryId;
			}

			// 跳转到更多评论
			@JavascriptInterface
			public void moreComment(String proId) {
				// Switches this same WebView to the comments page; the page reads the id back
				// through getMoreCommentsId.
				goodMoreCommentsId = proId;
				pageType = Html5Page.MORECOMMENTS;
				pageUrl = "file:///android_asset/websrc/moreComments.html";
				mWebView.loadUrl(pageUrl);
			}

			// 获取全部评论ID
			@JavascriptInterface
			public String getMoreCommentsId() {
				return goodMoreCommentsId;
			}

			// 商品加减按钮的动作
			@JavascriptInterface
			public void setTopLifeCount(String num) {
				// num must be an integer string, or valueOf throws.
				count = Integer.valueOf(num);
			}

			// 切换到全屏播放
			@JavascriptInterface
			public void changeToVideo(String pUrl, String vUrl) {
				videoUrl = vUrl;
				vPicUrl = pUrl;
				pageType = Html5Page.VIDEO;
				pageUrl = "file:///android_asset/websrc/video/video.html";
				isChangeToVideo = true;
				if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			}
		}, "androidJs");

		mWebView.setWebChromeClient(chromeClient);

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				Log.e("ma_li", "---onPageFinished---");
				String[] strarray = url.split("/");
				String name = strarray[strarray.length - 1];
				if (name.equalsIgnoreCase("productDetail.html")) {
					pageType = Html5Page.PRODUCTDETAIL;
					setTitleText("商品详情");
					setLeftButton();
					setRightButton();
					buttonLayout.setVisibility(View.VISIBLE);
				} else if (name.equalsIgnoreCase("topLife.html")) {
					pageType = Html5Page.TOPLIFE;
					buttonLayout.setVisibility(View.VISIBLE);
					setTitleText("商城TOP生活");
					setTopLifeRightButton();
					setLeftButton();
				} else if (name.equalsIgnoreCase("video.html")) {
					pageType = Html5Page.VIDEO;
					buttonLayout.setVisibility(View.GONE);
					setTitleText(null);
				} else if (name.equalsIgnoreCase("recommendTopList.html")) {
					pageType = Html5Page.RECOMMENDTOPLIST;
					setTitleText(recommendTopTitle);
					buttonLayout.setVisibility(View.GONE);
					setLeftButton();
				}
				// LISTTOPLIFE keeps the Top-life title and hidden buttons whatever page finished
				// loading.
				if (pageType == Html5Page.LISTTOPLIFE) {
					setTitleText("商品详情");
					setTitleText("Top生活");
					setLeftButton();
					buttonLayout.setVisibility(View.GONE);
				}
				super.onPageFinished(view, url);
			}
		});
	}

	@Override
	protected void initData() {
		// Gives the handlers and request methods their TopLifeManager.
		manager = TopLifeManager.getInstance();
	}

	/**
	 * 保存临时数据的方法
	 */
	@Override
	protected void saveTemp(Bundle outState) {
	}

	/**
	 * 读取临时数据的方法
	 */
	@Override
	protected void resumeTemp(Bundle state) {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (pageType == Html5Page.VIDEO) {
			Log.i("ma_li", "pageUrl-----" + pageUrl);
			mWebView.loadUrl(pageUrl);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves state only after changeToVideo; onCreate uses the PageType key to recognise a
		// restored video page.
		if (isChangeToVideo) {
			outState.putString("PageType", pageType.toString());
			outState.putString("VideoUrl", videoUrl);
			outState.putString("VPicUrl", vPicUrl);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resets the buy button's background on every resume.
		buyButton.setBackgroundResource(R.drawable.login);
		// Keeps the video page in landscape when coming back to it.
		if (pageType == Html5Page.VIDEO) {
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
	}

	class MyChromeClient extends WebChromeClient {
	}

	/**
	 * Fetches the goods for the "id" extra through Mall/getGoodsInfo; the reply goes to
	 * goodsInfoHandler and then setGoods.
	 */
	void getData() {
		JSONObject object = new JSONObject();
		try {
			object.put("goods_id", getIntent().getIntExtra("id", -1));
			object.put("user_id", KuWeiApplication.getInstance().userInfo.getUserId());
			manager.request(this, object, "Mall/getGoodsInfo", "商品详情", goodsInfoHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	class ShareRunnable implements Runnable {
		@Override
		public void run() {
			Log.i("ma_li", "分享--" + title + "--" + introduce);
			ShareUtil.share(Html5Activity.this, title, introduce, shareHandle);
		}
	}

	class SharePicRunnable implements Runnable {
		@Override
		public void run() {
			Log.i("ma_li", "分享--" + title + "--" + introduce + "--分享图片--" + sharePicUrl);
			// A full image URL is shared as given; otherwise it is prefixed with what
			// StringUtil.qiege returns for the current page URL.
			if (isFullImageUrl) {
				ShareUtil.shareWeb(Html5Activity.this, 2, title, introduce, sharePicUrl, shareHandle);
			} else {
				String webUrl = mWebView.getUrl();
				String picUrl = StringUtil.qiege(webUrl) + sharePicUrl;
				ShareUtil.shareWeb(Html5Activity.this, 2, title, introduce, picUrl, shareHandle);
			}
		}
	}

	class ShareHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ShareUtil.MSG_SHARE: // 分享结果
				Bundle bundle = msg.getData();
				if (bundle != null) {
					boolean success = bundle.getBoolean("isSuccess");
					if (success) {
						ToastUtil.showLongToast("分享成功");
					}
				}
				break;
			}
		}
	}
}
