/*
 * Lets the user file an after-sales request for one order: a written reason, optional photos and a
 * submit button, plus a tile that opens the phone dialer. Photos come from the camera (request 3)
 * or a picker (result code 20) through onActivityResult. They fill two parallel lists: bitMaps
 * feeds the grid adapter and paths holds the files to upload. sendPost sends the reason, the order
 * id and paths, and this activity receives the answer as the ResponseI: success returns RESULT_OK
 * and closes the screen, failure only shows a toast.
 */
package com.eldero.kuwei.activity.shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.eldero.kuwei.KuWeiApplication;
import com.eldero.kuwei.R;
import com.eldero.kuwei.activity.BaseActivity;
import com.eldero.kuwei.activity.group.ShowImageActivity;
import com.eldero.kuwei.group.image.AddImageAdapter;
import com.eldero.kuwei.group.image.ImageActivity;
import com.eldero.kuwei.listener.ResponseI;
import com.eldero.kuwei.logic.TopLifeManager;
import com.eldero.kuwei.model.ImageParam;
import com.eldero.kuwei.util.FileHelper;
import com.eldero.kuwei.util.JsonUtil;
import com.eldero.kuwei.util.PhoneUtil;
import com.eldero.kuwei.util.ToastUtil;
import com.eldero.kuwei.view.SelectPicPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 客服界面
 */

public class CustomerServiceActivity extends BaseActivity implements ResponseI {
	private EditText e_reson;
	private LinearLayout linear_tel;
	private Button b_edit;
	AddImageAdapter adapter;
	TopLifeManager manager;
	SelectPicPopupWindow menuWindow;
	GridView gridView;
	/**
	 * Thumbnails shown by the grid; the adapter is built over this same list, so every change must
	 * be followed by adapter.notifyDataSetChanged().
	 */
	private List<ImageParam> bitMaps = new ArrayList<ImageParam>();
	/**
	 * Paths or URI strings uploaded as "img"; new entries are always appended, while bitMaps gets
	 * new entries at the front.
	 */
	private ArrayList<String> paths = new ArrayList<String>();
	private int order_id;
	private String t_info;
	/**
	 * Suffix for camera images saved to disk; it starts at 0 for each new activity instance.
	 */
	private int index = 0;
	/**
	 * A message whose what is 385 closes the screen; other codes are ignored.
	 */
	public EventHandler handler = new EventHandler();

	@Override
	protected void initView() {
		addContent(R.layout.activity_customer_service);
		initTitleView();
		e_reson = (EditText) findViewById(R.id.e_reson);
		linear_tel = (LinearLayout) findViewById(R.id.linear_tel);
		b_edit = (Button) findViewById(R.id.b_edit);
		gridView = (GridView) findViewById(R.id.linear_upload);
		// The adapter shares bitMaps and paths with this activity rather than holding its own
		// data.
		adapter = new AddImageAdapter(this, bitMaps, paths);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The "add" tile hides the keyboard and opens the camera/album popup;
				// getAddPosition() returns -1 when no add tile is shown.
				if (adapter.getAddPosition() != -1 && position == adapter.getAddPosition()) {
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
					menuWindow = new SelectPicPopupWindow(CustomerServiceActivity.this, itemsOnClick);
					menuWindow.showAtLocation(findViewById(R.id.p_linear), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
							0);
					adapter.notifyDataSetChanged();
				}
				// Any other tile opens the full-size viewer for that image's path; with no add
				// tile (-1), every position counts as an image.
				if (position != adapter.getAddPosition() && adapter.getImaSize() > 0) {
					String path = bitMaps.get(position).path;
					Intent intent = new Intent();
					intent.setClass(CustomerServiceActivity.this, ShowImageActivity.class);
					intent.putExtra("path", path);
					intent.putExtra("type", 2);
					startActivity(intent);
				}
			}
		});

	}

	private void initTitleView() {

		setTitleText("申请售后");

		setTitleLeftButton("", R.drawable.f_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	protected void initData() {
		manager = TopLifeManager.getInstance();
		Bundle bundle = getIntent().getExtras(); // 获取参数
		// The caller must pass an extras bundle with order_id, or getInt is called on null.
		order_id = bundle.getInt("order_id");
		linear_tel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PhoneUtil.call(CustomerServiceActivity.this, "4000123456", "联系客服  4000123456 ？");
			}
		});
		b_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				t_info = e_reson.getText().toString();
				// Only an empty string is rejected; a reason made of spaces is sent.
				if(t_info.length() == 0){
					Toast.makeText(getApplicationContext(), "请填写您的说明", Toast.LENGTH_SHORT).show();
				} else {
					sendPost();
				}
			
				
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result with code 20 counts as a picker result and returns early, so the camera
		// branch below never runs for it.
		if (resultCode == 20) {
			List<String> picked = (List<String>) data.getSerializableExtra("imageIds");
			int added = 0; // this pick's images go first, in the order picked
			// Two passes per file: the first reads only the bounds, which picks the sample size;
			// the second decodes the scaled bitmap.
			for (int i = 0; i < picked.size(); i++) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(picked.get(i), opts);
				// Caps the decoded size near 107584 pixels; a 1000x1000 image gives sample size 4,
				// which is 250x250.
				opts.inSampleSize = computeSampleSize(opts, -1, 107584);
				opts.inJustDecodeBounds = false;
				Bitmap bm = null;
				try {
					bm = BitmapFactory.decodeFile(picked.get(i), opts);
					// If decoding throws OutOfMemoryError, neither list gets that file and the
					// loop moves on to the next.
					bitMaps.add(added++, new ImageParam(ImageParam.imgKey, bm, picked.get(i)));
					paths.add(picked.get(i));
				} catch (OutOfMemoryError err) {

				}

			}
			adapter.notifyDataSetChanged();
			return;
		}

		if (requestCode == 3 && data != null) {
			Bundle extras = data.getExtras();
			Bitmap myBitmap = (Bitmap) extras.get("data");
			String path = "";
			try {
				// A returned content URI is stored as is; if getData() is null, the exception path
				// saves the thumbnail to a file instead.
				path = data.getData().toString();
				if (path != null && path.length() > 0) {
					paths.add(path);
				} else {
					savePicture(myBitmap);
				}
			} catch (Exception e) {
				savePicture(myBitmap);
				if (e != null)
					e.printStackTrace();
			}
			// the tile keeps the path just added: the URI's, or the saved file's
			bitMaps.add(0, new ImageParam(ImageParam.imgKey, myBitmap, paths.get(paths.size() - 1)));
			adapter.notifyDataSetChanged();

		}

	}

	/**
	 * Writes the bitmap as post_pictureN.png under the app image folder and appends that path, so
	 * paths' last entry is this file.
	 */
	public void savePicture(Bitmap myBitmap) {
		String path = KuWeiApplication.getInstance().getImagePath() + "post_picture" + index + ".png";
		index++;
		FileHelper.cpAssets(myBitmap, path);
		paths.add(path);
	}

	/**
	 * Sizes up to 8 round up to a power of two (3 becomes 4); larger ones round up to a multiple
	 * of 8 (11 becomes 16).
	 */
	public int computeSampleSize(BitmapFactory.Options options, int mininSize, int maxSize) {
		int inSampleSize = computeInitialSampleSize(options, mininSize, maxSize);
		if (inSampleSize <= 8) {
			// 向上取到 2 的幂
			int roundedSize = 1;
			while (roundedSize < inSampleSize) {
				roundedSize <<= 1;
			}
			return roundedSize;
		}
		return ((inSampleSize + 7) / 8) * 8;
	}

	/**
	 * With minsize -1 the result is just ceil(sqrt(w*h/maxsize)): for 4000x3000 and maxsize
	 * 107584, sqrt(111.5) is 10.56, giving 11.
	 */
	private int computeInitialSampleSize(BitmapFactory.Options options, int minsize, int maxsize) {
		double w = options.outWidth;
		double h = options.outHeight;
		int lowerBound = (maxsize == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxsize));
		int uperBound = (minsize == -1) ? 128 : (int) Math.min(Math.floor(w / minsize), Math.floor(h / minsize));

		// If the pixel cap needs a factor larger than the side limit allows, the pixel cap wins.
		if (uperBound < lowerBound) {
			return lowerBound;
		}

		if ((maxsize == -1) && (minsize == -1)) {
			return 1;
		} else if (minsize == -1) {
			return lowerBound;
		} else {
			return uperBound;
		}
	}

	// /************* 售后申请 ***************/
	public void sendPost() {
		// Sends the order, the reason and every collected path in one upload; this activity is the
		// response listener.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("user_id", KuWeiApplication.getInstance().userInfo.getUserId());
			jsonObject.put("order_id", order_id);
			jsonObject.put("remark", t_info);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("img", paths);
			map.put("data", JsonUtil.zuZhuang1(this, jsonObject));
			manager.upload2(this, "Mall/addSaleAction", "申请售后", map, this);
			// The toast only says that the upload has started; the outcome arrives later in
			// OnSuccess or onFailure.
			ToastUtil.showShotToast("正在上传");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private android.view.View.OnClickListener itemsOnClick = new android.view.View.OnClickListener() {
		public void onClick(View v) {
			// The popup is dismissed before either choice starts its activity.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
				startActivityForResult(getImageByCamera, 3);
				break;
			case R.id.btn_pick_photo:
				Intent intent = new Intent();
				// Tells the picker how many images are already chosen.
				intent.putExtra("size", adapter.getImaSize());
				intent.setClass(CustomerServiceActivity.this, ImageActivity.class);
				startActivityForResult(intent, 100);
				break;
			default:
				break;
			}
		}
	};

	class EventHandler extends Handler {

		public EventHandler(Looper mainLooper) {
			super(mainLooper);
		}

		public EventHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 385:
				finish();
				break;
			default:
				break;
			}
		}

	}

	@Override
	protected void saveTemp(Bundle bundle) {

	}

	@Override
	protected void resumeTemp(Bundle bundle) {

	}

	/**
	 * RESULT_OK lets the caller tell that the request went through before this screen closes.
	 */
	@Override
	public void OnSuccess(JSONObject json) {
		Log.i("售后申请", json.toString());
		ToastUtil.showShotToast("申请成功");
		setResult(Activity.RESULT_OK);
		finish();
	}

	/**
	 * On failure the screen stays open, so the user keeps the reason and photos and can send
	 * again.
	 */
	@Override
	public void onFailure() {
		ToastUtil.showLongToast("提交失败！");
	}

}
