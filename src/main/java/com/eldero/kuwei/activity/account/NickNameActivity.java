/*
 * Lets the user change their nickname and head picture. Tapping the head opens a popup. A camera
 * shot, or a gallery pick followed by a 200x200 square crop, comes back to onActivityResult under
 * request code 3. There it is written to the image path and sent by sendPost through the upload
 * manager, whose reply arrives in OnSuccess. A confirmed nickname is validated and sent through
 * AccountManager, and nickhandler stores it locally and closes the screen. After an upload
 * succeeds without a score block, getHeadHandler fetches the new head URL into the shared user
 * info and reloads the round image view.
 */
package com.eldero.kuwei.activity.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.eldero.kuwei.KuWeiApplication;
import com.eldero.kuwei.R;
import com.eldero.kuwei.activity.BaseActivity;
import com.eldero.kuwei.listener.ResponseI;
import com.eldero.kuwei.logic.AccountManager;
import com.eldero.kuwei.logic.TopLifeManager;
import com.eldero.kuwei.logic.model.LoginInfo;
import com.eldero.kuwei.model.ResultModel;
import com.eldero.kuwei.util.CrashHandler;
import com.eldero.kuwei.util.FileHelper;
import com.eldero.kuwei.util.JsonUtil;
import com.eldero.kuwei.util.ToastUtil;
import com.eldero.kuwei.util.bitmapfun.ImageCache;
import com.eldero.kuwei.util.bitmapfun.ImageFetcher;
import com.eldero.kuwei.util.http.model.JsonHttpResponseHandler;
import com.eldero.kuwei.view.RoundImageView;
import com.eldero.kuwei.view.SelectPicPopupWindow;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ResponseI so the activity itself can be passed as the upload callback in sendPost,
 * receiving OnSuccess and onFailure.
 */
public class NickNameActivity extends BaseActivity implements ResponseI
{
	/* 请求识别码 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
	/**
	 * Gallery picks return under this code and are forwarded to the crop screen, not uploaded
	 * directly.
	 */
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	/**
	 * Both the crop screen and the camera report back under this code, so onActivityResult reads
	 * their results the same way.
	 */
	private static final int PHOTO_REQUEST_CUT = 3;// 结果

	private RoundImageView img_head;
	private Button b_confirm;
	private EditText nickname;
	private LoginInfo userInfo;
	AccountManager manager;// 管理类
	private Context context = this;
	TopLifeManager topmanager;
	/**
	 * Local file the head picture is written to. It stays null until the camera branch for the
	 * special-cased model or a returned bitmap sets it, and sendPost uploads nothing while it is
	 * null.
	 */
	String img_path = null;
	private ImageFetcher fetcher;

	/**
	 * Handles the nickname update reply. Only a result model reporting success saves the name and
	 * finishes; other replies just close the dialog.
	 */
	JsonHttpResponseHandler nickhandler = new JsonHttpResponseHandler()
	{

		@Override
		public void onSuccess(int statusCode, JSONObject json)
		{
			manager.closeDialog();
			if (KuWeiApplication.getInstance().isShowLog())
			{
				Log.i("修改个人信息", json.toString());
			}
			ResultModel resultModel = manager.getResult(json);
			if (resultModel.getResult())
			{
				ToastUtil.showShotToast("修改成功");
				// Reads the text box again when the reply arrives, so the stored value is whatever
				// the box holds at that moment.
				saveNickname(context, nickname.getText().toString());
				finish();

			}
		}

		@Override
		public void onFailure(Throwable error, String content)
		{
			manager.closeDialog();
			Log.e("修改个人信息", content);
			Toast.makeText(getApplicationContext(), "修改个人信息失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFailure(Throwable error, JSONObject errorResponse)
		{
			manager.closeDialog();
			Log.e("修改个人信息", String.valueOf(errorResponse));
			Toast.makeText(getApplicationContext(), "修改个人信息失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFailure(Throwable error, JSONArray errorResponse)
		{
			manager.closeDialog();
			Log.e("修改个人信息", errorResponse.toString());
			Toast.makeText(getApplicationContext(), "修改个人信息失败", Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * Created fresh on every head tap in initView; itemsOnClick dismisses it before acting.
	 */
	private SelectPicPopupWindow menuWindow; // 自定义的头像编辑弹出框

	private OnClickListener itemsOnClick = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			menuWindow.dismiss();
			switch (v.getId())
			{
				case R.id.btn_take_photo:// 照相
					String status = Environment.getExternalStorageState();
					// Camera capture starts only when external storage is mounted. Otherwise a
					// toast is shown and the state is logged to the crash file.
					if (status.equals(Environment.MEDIA_MOUNTED))
					{// 判断是否有SD卡
						Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// For this one device model the camera is told to write its full picture
						// to headimg.png under the application image path. img_path is set ahead
						// of time so sendPost can upload that file.
						if ( Build.MODEL.equals("SM-G9006V") )
						{
							img_path = KuWeiApplication.getInstance().getImagePath() + "headimg.png";
							intentFromCapture.putExtra( MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(img_path)) );
							CrashHandler.saveCrashInfoToFile("s5路径" + img_path);
						}
						// Sent straight to the crop result code, skipping startPhotoZoom, so the
						// camera's returned extras are read as if they came from the crop screen.
						startActivityForResult(intentFromCapture, PHOTO_REQUEST_CUT);
					} else
					{
						ToastUtil.showShotToast("SD卡不存在");
						CrashHandler.saveCrashInfoToFile("SD卡不存在");
					}

					break;
				case R.id.btn_pick_photo:// 相册选择图片
					Intent intentFromGallery = new Intent();
					intentFromGallery.setType("image/*"); // 设置文件类型
					intentFromGallery.setAction(Intent.ACTION_PICK);
					startActivityForResult(intentFromGallery, PHOTO_REQUEST_GALLERY);
					break;
				default:
					break;
			}

		}
	};

	@Override
	protected void initView()
	{
		// initData loads the picture into img_head, so the views must be looked up here first.
		addContent(R.layout.activity_nickname);
		setTitleText("个人信息");
		setTitleLeftButton("", R.drawable.f_back, new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		img_head = (RoundImageView) findViewById(R.id.img_head);
		b_confirm = (Button) findViewById(R.id.b_confirm);
		nickname = (EditText) findViewById(R.id.nickname);
		img_head.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 实例化SelectPicPopupWindow

				menuWindow = new SelectPicPopupWindow(NickNameActivity.this, itemsOnClick);
				// 显示窗口
				menuWindow.showAtLocation(NickNameActivity.this.findViewById(R.id.ll_nickname), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置

			}
		});
		b_confirm.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Blank or whitespace-only names are rejected. The 16-character limit checks the
				// untrimmed text, so "  ab  " counts as 6 characters and is sent with its spaces.
				if (nickname.getText().toString().trim().equals(""))
				{
					ToastUtil.showShotToast("昵称不能为空");
				} else if (nickname.getText().toString().length() > 16)
				{
					ToastUtil.showShotToast("昵称最多16个字符");
				} else
				{
					// Type 1 marks the value as a nickname; PersonInfoActivity sends 3 for sex.
					manager.updateInfo(NickNameActivity.this, 1, userInfo.getUserId(), nickname.getText().toString(), nickhandler);
				}
			}
		});

	}

	@Override
	protected void initData()
	{
		manager = AccountManager.getInstance();
		topmanager = TopLifeManager.getInstance();
		userInfo = KuWeiApplication.getInstance().userInfo;
		// Sized to the full screen and backed by the shared "http" cache, so a head image already
		// loaded on another screen can come from that cache.
		fetcher = new ImageFetcher(this, KuWeiApplication.screenWidth, KuWeiApplication.screenHeight);
		fetcher.setImageCache(ImageCache.findOrCreateCache(this, "http"));
		fetcher.loadImage(userInfo.getHeadImg(), img_head);
	}

	@Override
	protected void saveTemp(Bundle savedInstanceState)
	{

	}

	@Override
	protected void resumeTemp(Bundle savedInstanceState)
	{

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Branches on requestCode alone. Each branch acts only when the returned Intent is
		// present, and for a crop result only when its extras are present as well.
		switch (requestCode)
		{
			case PHOTO_REQUEST_GALLERY:
				if (data != null)
				{
					System.out.println("11====2============");
					startPhotoZoom(data.getData());
				} else
				{
					System.out.println("================");

				}
				break;

			case PHOTO_REQUEST_CUT:
				if (data != null)
				{
					Bundle extras = data.getExtras();
					if (extras != null)
					{
						// The crop screen, asked for return-data, hands back a small bitmap under
						// "data".
						Bitmap photo = extras.getParcelable("data");
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						if (photo != null)
							photo.compress(Bitmap.CompressFormat.JPEG, 50, stream);// (0-100)压缩文件

						if (photo != null)
						{
							// Each new picture overwrites the same headimg.png, so only the latest
							// one is kept.
							img_path = KuWeiApplication.getInstance().getImagePath() + "headimg.png";
							FileHelper.cpAssets(photo, img_path);
						}
						// Called even when no bitmap came back. In that case a file is uploaded
						// only if img_path was already set by the camera branch.
						sendPost();
					}
				}
				break;

			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 二次截取
	private void startPhotoZoom(Uri uri)
	{
		// Asks the system crop screen for a 1:1 crop scaled to 200x200, returned inline as a
		// bitmap rather than saved to a file. The result comes back under PHOTO_REQUEST_CUT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		System.out.println("22=======3=========");
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * Packs the user id into JSON, wraps it with JsonUtil.zuZhuang1 under "data" and lists
	 * img_path under "img". Both go to TopLifeManager.upload2 with this activity as the callback.
	 */
	public void sendPost()
	{
		if (img_path != null)
		{
			JSONObject data = new JSONObject();
			try
			{
				data.put("user_id", userInfo.getUserId());
				List<String> imgList = new ArrayList<String>();// 图片
				imgList.add(img_path);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("img", imgList);
				map.put("data", JsonUtil.zuZhuang1(this, data));
				topmanager.upload2(this, "UserInfo/save_headimg", "达人发帖上传", map, this);
				ToastUtil.showShotToast("头像正在上传");

			} catch (JSONException e1)
			{
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Writes synchronously with commit to the private "userInfo" preferences under the key
	 * "nickname". It is static so any Context can call it.
	 */
	public static void saveNickname(Context context, String username)
	{
		SharedPreferences sharedPre = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPre.edit();
		editor.putString("nickname", username);
		editor.commit();
	}

	@Override
	public void OnSuccess(JSONObject json)
	{
		// Closes the upload dialog before parsing, so it closes even when parsing throws.
		topmanager.closeDialog();
		try
		{
			// Code 1000 means success; any other code shows the server's "msg" text.
			if ( json.getInt("code") == 1000 )
			{
				try
				{
					if ( json.has("data") )
					{
						// A "data" block carries score with type and exchange: type 0 shows points
						// added, any other type shows points deducted. The head is not refetched
						// in this branch.
						JSONObject scoreJson = json.getJSONObject("data").getJSONObject("score");
						if ( scoreJson.getInt("type") == 0 )
						{
							ToastUtil.showShotToast("上传头像成功,增加积分" + scoreJson.getString("exchange"));
						}
						else
						{
							ToastUtil.showShotToast("扣除积分" + scoreJson.getString("exchange"));
						}
					}
					else
					{
						ToastUtil.showShotToast("上传头像成功");
						// Without a score block, the new head URL is fetched and handled by
						// getHeadHandler.
						AccountManager.getInstance().getHead(this, KuWeiApplication.getInstance().userInfo.getUserId(), getHeadHandler);
					}
				} catch ( JSONException e )
				{
					e.printStackTrace();
				}

			}
			else
			{
				ToastUtil.showShotToast(json.getString("msg"));
			}
		} catch ( JSONException e )
		{
			e.printStackTrace();
		}
	}

	/**
	 * Takes the first element of the "data" array and, if it has "large", stores that URL on the
	 * shared user info and reloads img_head. Missing keys or an empty array leave the picture
	 * unchanged, and any exception is only printed.
	 */
	JsonHttpResponseHandler getHeadHandler = new JsonHttpResponseHandler()
	{

		@Override
		public void onSuccess(int statusCode, JSONObject json)
		{

			manager.closeDialog();
			try
			{
				if ( json.has("data") )
				{
					JSONArray jsonArray = json.getJSONArray("data");
					if ( jsonArray.length() > 0 )
					{
						JSONObject dataJson = jsonArray.getJSONObject(0);
						if ( dataJson.has("large") )
						{
							String img = dataJson.getString("large");
							userInfo.setHeadImg(img);
							fetcher.loadImage(userInfo.getHeadImg(), img_head);
						}
					}
				}
			} catch ( Exception e )
			{
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable error, String content)
		{
			manager.closeDialog();
			Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFailure(Throwable error, JSONObject errorResponse)
		{
			manager.closeDialog();
			Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFailure(Throwable error, JSONArray errorResponse)
		{
			manager.closeDialog();
			Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Upload failure callback from ResponseI; it shows a long toast.
	 */
	@Override
	public void onFailure()
	{
		ToastUtil.showLongToast("提交失败！");
	}
}
