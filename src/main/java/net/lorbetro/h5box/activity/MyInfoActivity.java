/*
 * Shows the signed-in user's profile from UserSession.currentUser and lets the user change the
 * avatar, nickname, gender, password and account, and link or unlink third-party logins. onClick
 * routes each row. Nickname and gender open sub-activities and set needRefresh, so onResume
 * repaints through flush. The avatar goes from a PhotoMenu pick (request 1) or the camera (request
 * 2), then cropImage (request 3), then uploadAvatar. Link and unlink requests go through
 * HttpUtil.postAsync with handler and come back in onMessage, which reads the shared bindType to
 * pick which row to update.
 */
package net.lorbetro.h5box.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.lorbetro.h5box.R;
import net.lorbetro.h5box.util.DialogFactory;
import net.lorbetro.h5box.util.HttpUtil;
import net.lorbetro.h5box.util.ResponseParser;
import net.lorbetro.h5box.util.UserSession;
import net.lorbetro.h5box.view.AsyncImageView;
import net.lorbetro.h5box.view.LoadingDialog;
import net.lorbetro.h5box.view.PhotoMenu;
import net.lorbetro.h5box.view.PromptDialog;
import net.lorbetro.h5box.view.image.BitmapUtil;
import net.lorbetro.h5box.push.PushManager;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息设置
 */
public class MyInfoActivity extends BaseActivity implements View.OnClickListener {	
	/**
	 * onMessage treats a Message with this what value as the avatar upload reply.
	 */
	public static final int MSG_UPLOAD_AVATAR = 100;
	private AsyncImageView headImage;
	private LoadingDialog loadingDialog;
	private TextView weixinBoundView;
	private TextView qqBoundView;
	private TextView sinaBoundView;
	private Context context;
	private TextView genderView;
	private TextView nicknameView;
	private TextView myAccountView;
	private TextView accountView;
	/**
	 * Built at field init with this activity and handed to each new PhotoMenu in onClick.
	 */
	private View.OnClickListener avatarClickListener = new MyInfoPhotoClickListener(this);
	private TextView weixinView;
	private TextView qqView;
	private TextView sinaView;
	
	private LinearLayout accountLayout;
	
	/**
	 * Repaints every profile row from UserSession.currentUser, so it needs initViews to have bound
	 * all view fields first. It only ever switches a third-party row to the linked look; the
	 * unlinked look comes from the layout or from the MSG_UNBIND branch of onMessage.
	 */
	private void flush() {
		accountView.setText("设置账号");
		View lineAccount = findViewById(R.id.line_account);
		// An empty username means no account yet. Only in that case is the account row shown, and
		// its click listener is attached here rather than in initViews.
		if (TextUtils.isEmpty(UserSession.currentUser.getUsername())) {
			accountLayout.setOnClickListener(MyInfoActivity.this);
			accountLayout.setVisibility(View.VISIBLE);
			lineAccount.setVisibility(View.VISIBLE);
			myAccountView.setText("");
		} else {
			myAccountView.setText("账号:"+UserSession.currentUser.getUsername());
			accountLayout.setVisibility(View.GONE);
			lineAccount.setVisibility(View.GONE);
		}
		
		// Gender 0 shows 女; every other value, including unexpected ones, shows 男.
		if (UserSession.currentUser.getGender()==0) {
			genderView.setText("女");
		} else {
			genderView.setText("男");
		}
		nicknameView.setText(UserSession.currentUser.getNickname());
		headImage.setUrl(UserSession.currentUser.getHeadImg());
		
		// Each row changes only when its id is non-empty, with the linked name appended in
		// parentheses, for example a QQ label followed by "(name)".
		if (!TextUtils.isEmpty(UserSession.currentUser.getQqId())) {
			qqBoundView.setText("取消绑定");
			qqBoundView.setTextColor(getResources().getColor(R.color.custom_yellow_ffb004));
			qqView.setText(getResources().getString(R.string.text_qq)+"("+UserSession.currentUser.getQqName()+")");
		}
		if (!TextUtils.isEmpty(UserSession.currentUser.getSinaId())) {
			sinaBoundView.setText("取消绑定");
			sinaBoundView.setTextColor(getResources().getColor(R.color.custom_yellow_ffb004));
			sinaView.setText(getResources().getString(R.string.text_sina)+"("+UserSession.currentUser.getSinaName()+")");
		}
		if (!TextUtils.isEmpty(UserSession.currentUser.getWeixinId())) {
			weixinBoundView.setText("取消绑定");
			weixinBoundView.setTextColor(getResources().getColor(R.color.custom_yellow_ffb004));
			weixinView.setText(getResources().getString(R.string.text_weixin)+"("+UserSession.currentUser.getWeixinName()+")");
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myinfo);
		context = this;
		// handler is the target that bindThirdParty and unbindThirdParty pass to
		// HttpUtil.postAsync, so it must exist before any click can start a request.
		handler = new BaseActivityHandler(this);
		// One loading dialog is shared by the bind, unbind and avatar flows; onMessage dismisses
		// it on any reply.
		loadingDialog = DialogFactory.createDialog(this, "处理中", true, false);
		// Runs before initViews, so the login handlers are set up before any link button can call
		// authorize.
		initShareSdk();
		initViews();
	}
	
	private void initShareSdk() {	
		UMWXHandler wxHandler = new UMWXHandler(MyInfoActivity.this,"YOUR_WEIXIN_APP_ID","YOUR_WEIXIN_APP_SECRET");
		wxHandler.i();
		wxHandler.e(false);
		UMQQSsoHandler qqhandler = new UMQQSsoHandler(MyInfoActivity.this, "YOUR_QQ_APP_ID","YOUR_QQ_APP_KEY");
		qqhandler.i();
	}
	
	private void initViews() {
		TextView backView = (TextView) findViewById(R.id.textview_back);
		TextView titleView = (TextView) findViewById(R.id.textview_title);
		TextView forwardView = (TextView) findViewById(R.id.textview_forward);
		qqBoundView = (TextView) findViewById(R.id.textview_qq_bound);
		qqView = (TextView) findViewById(R.id.textview_qq);
		sinaBoundView = (TextView) findViewById(R.id.textview_sina_bound);
		sinaView = (TextView) findViewById(R.id.textview_sina);
		weixinBoundView = (TextView) findViewById(R.id.textview_weixin_bound);
		weixinView = (TextView) findViewById(R.id.textview_weixin);
		accountView = (TextView) findViewById(R.id.textview_account);
		TextView accountHintView = (TextView) findViewById(R.id.textview_account_hint);
		nicknameView = (TextView) findViewById(R.id.textview_nickname);
		TextView nicknameHintView = (TextView) findViewById(R.id.textview_nickname_hint);
		genderView = (TextView) findViewById(R.id.textview_gender);
		TextView genderHintView = (TextView) findViewById(R.id.textview_gender_hint);
		TextView boundView = (TextView) findViewById(R.id.textview_bound);
		TextView updatePwdView = (TextView) findViewById(R.id.textview_update_pwd);
		myAccountView = (TextView) findViewById(R.id.textview_my_account);
		LinearLayout headLayout = (LinearLayout) findViewById(R.id.linearlayout_head);
		LinearLayout nicknameLayout = (LinearLayout) findViewById(R.id.linearlayout_nickname);
		LinearLayout genderLayout = (LinearLayout) findViewById(R.id.linearlayout_gender);
		accountLayout = (LinearLayout) findViewById(R.id.linearlayout_accont);
		headImage = (AsyncImageView) findViewById(R.id.async_imageview_head);
		
		helper.scaleText(backView);
		helper.scaleText(titleView);
		helper.scaleText(qqBoundView);
		helper.scaleText(qqView);
		helper.scaleText(sinaBoundView);
		helper.scaleText(sinaView);
		helper.scaleText(weixinBoundView);
		helper.scaleText(weixinView);
		helper.scaleText(accountView);
		helper.scaleText(accountHintView);
		helper.scaleText(nicknameView);
		helper.scaleText(nicknameHintView);
		helper.scaleText(genderView);
		helper.scaleText(genderHintView);
		helper.scaleText(boundView);
		helper.scaleText(updatePwdView);
		helper.scaleText(myAccountView);
		
		// Called after every findViewById, because flush writes to all the row fields and to
		// accountLayout.
		flush();
		
		titleView.setText("个人信息");
		forwardView.setVisibility(View.GONE);
		backView.setOnClickListener(this);
		
		// accountLayout is left out here; flush attaches its listener only when there is no
		// username.
		headLayout.setOnClickListener(this);
		nicknameLayout.setOnClickListener(this);
		genderLayout.setOnClickListener(this);
		updatePwdView.setOnClickListener(this);
		qqBoundView.setOnClickListener(this);
		sinaBoundView.setOnClickListener(this);
		weixinBoundView.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.textview_back:
			finish();
			break;

		case R.id.linearlayout_head:
			avatarPopup = new PhotoMenu(context, avatarClickListener);
			// The menu is anchored to main_layout at the bottom centre; its choices go to
			// avatarClickListener.
			avatarPopup.showAtLocation((View) ((Activity) context).findViewById(R.id.main_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
			
		case R.id.linearlayout_nickname:
			// Set before leaving, so that when this activity returns to the front onResume calls
			// flush to pick up changes in UserSession.
			needRefresh = true;
			Intent updateNickNameIntent = new Intent(MyInfoActivity.this, UpdateNickNameActivity.class);
			startActivityForResult(updateNickNameIntent, REQUEST_UPDATE_NICKNAME);
			break;
			
		case R.id.linearlayout_gender:
			needRefresh = true;
			Intent updateGenderIntent = new Intent(MyInfoActivity.this, UpdateGenderActivity.class);
			startActivityForResult(updateGenderIntent, REQUEST_UPDATE_GENDER);
			break;
			//注册,但是设置账号
		case R.id.linearlayout_accont:
			// The setAccount extra makes RegisterActivity title itself 设置账号; RESULT_OK comes back
			// as REQUEST_SET_ACCOUNT.
			Intent updateAccountIntent = new Intent(MyInfoActivity.this, RegisterActivity.class);
			updateAccountIntent.putExtra("setAccount", true);
			startActivityForResult(updateAccountIntent, REQUEST_SET_ACCOUNT);
			break;
			
		case R.id.textview_update_pwd:
			if (TextUtils.isEmpty(UserSession.currentUser.getUsername())) {
				// The dialog is created once and then reused. It is shared with the unbind prompt
				// in onMessage, so whichever path creates it first fixes its click listener.
				// setMessage then sets the text on every show.
				if (alertDialog == null) {
					alertDialog = DialogFactory.createConfirmDialog(MyInfoActivity.this, "设置", "取消", "您还没有账号，请先设置账号。", new MyInfoAccountClickListener(this));
				}
				alertDialog.setMessage("您还没有账号，请先设置账号。");
				alertDialog.show();
			} else {
				Intent updatePwdIntent = new Intent(MyInfoActivity.this, UpdatePasswordActivity.class);
				startActivityForResult(updatePwdIntent, REQUEST_UPDATE_PASSWORD);
			}
			break;

		case R.id.textview_qq_bound:
			// bindType is stored before the request because onMessage uses it to choose which row
			// to repaint. An empty id starts a link through authorize; otherwise the platform is
			// unlinked.
			bindType = SHARE_MEDIA.QQ.name();
			if (TextUtils.isEmpty(UserSession.currentUser.getQqId())) {
				authorize(SHARE_MEDIA.QQ);
			} else {
				unbindThirdParty(bindType);
			}
			break;
			
		case R.id.textview_weixin_bound:
			bindType = SHARE_MEDIA.WEIXIN.name();
			if (TextUtils.isEmpty(UserSession.currentUser.getWeixinId())) {
				authorize(SHARE_MEDIA.WEIXIN);
			} else {
				unbindThirdParty(bindType);
			}
			break;
			
		case R.id.textview_sina_bound:
			bindType = SHARE_MEDIA.SINA.name();
			if (TextUtils.isEmpty(UserSession.currentUser.getSinaId())) {
				authorize(SHARE_MEDIA.SINA);
			} else {
				unbindThirdParty(bindType);
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK skip every branch and go straight to super. Requests
		// 101–104 return early and never reach super, while requests 1–3 do reach it.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_SET_ACCOUNT) {
				accountView.setText(UserSession.currentUser.getUsername());
				accountLayout.setEnabled(false);
				return;
			}
			else if(requestCode == REQUEST_UPDATE_PASSWORD) {
				showToast("成功修改密码");
				return;
			}
			else if(requestCode == REQUEST_UPDATE_NICKNAME) {
				showToast("昵称已修改");
				return;
			}
			else if(requestCode == REQUEST_UPDATE_GENDER) {
				showToast("性别已修改");
				return;
			}			
			else if (requestCode == 1) {
				try {
					Uri uri = data.getData();
					cropImage(uri);
				} catch (Exception e) {
					e.printStackTrace();
			    }
			} else if (requestCode == 2) {
				 try {
					 Uri uri = Uri.fromFile(new File(photoPath));
					 cropImage(uri);
				 } catch (Exception e) {
					 e.printStackTrace();
				 }
			} else if (requestCode == 3) {
				 try {
					 Bundle extras = data.getExtras();
					 if(extras != null) {
						 photo = (Bitmap) extras.getParcelable("data");
						 // The bitmap is scaled to headImage's current pixel size, then rounded
						 // using the scaled width as the diameter.
						 Bitmap scaleBitmap = Bitmap.createScaledBitmap(photo,  headImage.getWidth(),headImage.getHeight(),true);
						 Bitmap bmp=BitmapUtil.toRoundBitmap(scaleBitmap,scaleBitmap.getWidth());						 
						 headImage.setImageBitmap(bmp);
						 headImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
						 // The upload thread starts before the dialog is shown; the reply
						 // dismisses the dialog in onMessage.
						 uploadAvatar();
						 loadingDialog.setMessage("头像上传中");
						 loadingDialog.show();
					 }
				 } catch (Exception e) {
					 e.printStackTrace();
				 }
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
		
	}
	
	String qqOpenId;
	String qqAccessToken;
	String weixinOpenId;
	String weixinAccessToken;
	/**
	 * Set when the nickname or gender editor opens, and cleared by onResume after one flush.
	 */
	private boolean needRefresh = false;
	
	//头像调用
	PhotoMenu avatarPopup;
	/**
	 * Lazily created confirm dialog, shared by the set-account prompt and the cannot-unlink
	 * prompt.
	 */
	PromptDialog alertDialog;
	/**
	 * Request codes 101–104 sit apart from the photo requests 1, 2 and 3 handled in
	 * onActivityResult.
	 */
	public static final int REQUEST_SET_ACCOUNT = 101;
	public static final int REQUEST_UPDATE_PASSWORD = 102;
	public static final int REQUEST_UPDATE_NICKNAME = 103;
	public static final int REQUEST_UPDATE_GENDER = 104;
	/**
	 * These are Message.what values for onMessage, not request codes, so their overlap with 101
	 * and 102 above does not collide.
	 */
	public static final int MSG_BIND = 101;
	public static final int MSG_UNBIND = 102;
	
	/**
	 * Set by takePhoto to a fixed file on external storage, and read back for request 2. It stays
	 * empty when storage is not mounted.
	 */
	private String photoPath = "";
	/**
	 * Holds the cropped avatar from request 3; uploadAvatar refuses to start while it is null.
	 */
	private Bitmap photo = null;
	
	/**
	 * Writes photo as PNG to a fixed file name on external storage, deleting any old copy first,
	 * and returns the path, or "" on an IO failure. The local photoPath shadows the field, so the
	 * camera path is left unchanged. PNG is lossless, so the quality value 90 has no effect.
	 */
	public String savePhoto() {
		//这里目前保存到SDCAR卡
		String photoName="myfavoritepicture1.jpg";
		String photoPath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+photoName;
		File pictureFile = new File(photoPath);
		if(pictureFile.exists()) {
			pictureFile.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(pictureFile);
			photo.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
			
			//返回存储图片Path
			return pictureFile.getPath();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return "";
	}
	
	public void uploadAvatar() {
		// The upload runs on its own thread with a reference to this activity.
		if (photo != null){
			AvatarUploadThread t = new AvatarUploadThread(MyInfoActivity.this);
			t.start();
		} else {
			showToast("请先设置头像");
		}
	}
	
	@Override
	protected void onMessage(Message msg) {
		super.onMessage(msg);
		// The dialog is dismissed for every message, whatever its what or result, before any
		// branch runs.
		if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
		// The upload reply is JSON. When its "msg" is "ok", the new "headimg" URL is stored in the
		// session and both session flags are raised.
		if (msg.what == MSG_UPLOAD_AVATAR && msg.arg1 == HttpUtil.resultSuccess) {
			try {
				JSONObject jsonObject = new JSONObject(msg.obj.toString());
				if (jsonObject.getString("msg").equals("ok")) {
					final String headimg = jsonObject.getString("headimg");
					UserSession.currentUser.setHeadImg(headimg);
					UserSession.pendingSave = true;
					UserSession.sessionReady = true;
				} else {
					if (msg.arg1 == HttpUtil.resultTimeout) {
						showToastRes(R.string.http_timeout);
					} else {
						showToastRes(R.string.http_error);
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				showToastRes(R.string.http_error);
			}			
		} else if(msg.what == MSG_BIND) {
			if (msg.arg1 == HttpUtil.resultSuccess) {
				String response= (String) msg.obj;
				ResponseParser parser = new ResponseParser();
				// parseLogin returns "ok" on success; any other value is shown as the toast text.
				String ret = parser.parseLogin(response);				
				if ("ok".equals(ret)) {
					// The row is picked by the bindType stored at click time, and its label takes
					// the platform name from UserSession.currentUser.
					if (bindType.equals(SHARE_MEDIA.QQ.name())) {						
						qqBoundView.setText("取消绑定");
						qqBoundView.setTextColor(getResources().getColor(R.color.custom_yellow_ffb004));
						qqView.setText(getResources().getString(R.string.text_qq)+"("+UserSession.currentUser.getQqName()+")");
					} else if(bindType.equals(SHARE_MEDIA.SINA.name())) {
						sinaBoundView.setText("取消绑定");
						sinaBoundView.setTextColor(getResources().getColor(R.color.custom_yellow_ffb004));
						sinaView.setText(getResources().getString(R.string.text_sina)+"("+UserSession.currentUser.getSinaName()+")");
					} else if(bindType.equals(SHARE_MEDIA.WEIXIN.name())) {
						weixinBoundView.setText("取消绑定");
						weixinBoundView.setTextColor(getResources().getColor(R.color.custom_yellow_ffb004));
						weixinView.setText(getResources().getString(R.string.text_weixin)+"("+UserSession.currentUser.getWeixinName()+")");
					}
					UserSession.pendingSave = true;
					// Marks this activity's result as OK for whatever started it.
					setResult(RESULT_OK);
					showToast("绑定成功");					
				} else {
					showToast(ret);
				}
			} else if (msg.arg1 == HttpUtil.resultTimeout) {
				showToastRes(R.string.http_timeout);
			} else {
				showToastRes(R.string.http_error);
			}
		} else if(msg.what == MSG_UNBIND && msg.arg1 == HttpUtil.resultSuccess) {
			final String response= (String) msg.obj;
			ResponseParser parser = new ResponseParser();
			String ret = parser.parseLogin(response);	
			if ("ok".equals(ret)) {
				if (bindType.equals(SHARE_MEDIA.QQ.name())) {						
					qqBoundView.setText("立即绑定");
					qqBoundView.setTextColor(getResources().getColor(R.color.custom_dark_666666));
					qqView.setText(getResources().getString(R.string.text_qq));
				} else if(bindType.equals(SHARE_MEDIA.SINA.name())) {
					sinaBoundView.setText("立即绑定");
					sinaBoundView.setTextColor(getResources().getColor(R.color.custom_dark_666666));
					sinaView.setText(getResources().getString(R.string.text_sina));
				} else if(bindType.equals(SHARE_MEDIA.WEIXIN.name())) {
					weixinBoundView.setText("立即绑定");
					weixinBoundView.setTextColor(getResources().getColor(R.color.custom_dark_666666));
					weixinView.setText(getResources().getString(R.string.text_weixin));
				}
				UserSession.pendingSave = true;
				setResult(RESULT_OK);
				showToast("解绑成功");					
			} else if ("setusername".equals(ret)) {
				if (alertDialog == null) {
					alertDialog = DialogFactory.createConfirmDialog(MyInfoActivity.this, "设置", "取消", "您的账号不能解绑，请先设置账号或则绑定其他账号", new MyInfoAccountSettingClickListener(this));
				}
				alertDialog.setMessage("您的账号不能解绑，请先设置账号或则绑定其他账号");
				alertDialog.show();
			} else {
				showToast(ret);
			}
		} else {
			// This catches every other case, such as a failed upload or unlink, or an unknown what
			// value.
			if (msg.arg1 == HttpUtil.resultTimeout) {
				showToastRes(R.string.http_timeout);
			} else {
				showToastRes(R.string.http_error);
			}
		}
	}
	
	/**
	 * Asks the camera to write the full image to a fixed file, with the reply arriving as request
	 * 2.
	 */
	public void takePhoto() {
		try {
			String storageState = Environment.getExternalStorageState();
			if (storageState.equals(Environment.MEDIA_MOUNTED)) {
				photoPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/myfavoritepicture.jpg";
			} else {
				photoPath = "";
				showToast("内存卡不存在!");
			}
			
			// An empty path means the storage was not mounted; the toast has already been shown
			// and no camera is launched.
			if (photoPath.length() > 0) {
				Uri uri = Uri.fromFile(new File(photoPath));
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(intent, 2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The social service is looked up under the "login" key and shared by both authorize methods.
	 */
	private UMSocialService socialService = UMServiceFactory.getUMSocialService("login");
	private String bindType;

	/**
	 * Passes the platform and a MyInfoAuthListener for this activity to socialService.
	 */
	public void authorize(SHARE_MEDIA platform) {
		socialService.a(context, platform, new MyInfoAuthListener(this));
	}
	
	/**
	 * Like authorize, but passes a MyInfoUserInfoListener that also carries the platform.
	 */
	public void authorizeAndBind(SHARE_MEDIA platform) {
		socialService.a(context, platform, new MyInfoUserInfoListener(this, platform));
	}
	
	/**
	 * type is the SHARE_MEDIA name stored in bindType. The reply arrives as MSG_BIND.
	 */
	final void bindThirdParty(String type, String openId, String nickname, String token) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uv", UserSession.sessionToken));
		params.add(new BasicNameValuePair("action","external"));
		params.add(new BasicNameValuePair("type",type));
		params.add(new BasicNameValuePair("id", openId));
		params.add(new BasicNameValuePair("name", nickname));
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("deviceid", PushManager.getToken(MyInfoActivity.this)));
		params.add(new BasicNameValuePair("platform", "1"));
		// If the package lookup fails, version stays null and is still sent as a parameter.
		String version = null;
		try {
			version = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;	
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		params.add(new BasicNameValuePair("version", version));
		HttpUtil.postAsync(HttpUtil.baseUrl + HttpUtil.apiPath + "user_j.ss", params, handler, MSG_BIND, 0);
		loadingDialog.setMessage("正在绑定");
		loadingDialog.show();
	}
	
	/**
	 * Sends only the session token, the "unexternal" action and the platform name; the reply
	 * arrives as MSG_UNBIND.
	 */
	private void unbindThirdParty(String type) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uv", UserSession.sessionToken));
		params.add(new BasicNameValuePair("action","unexternal"));
		params.add(new BasicNameValuePair("type",type));
		HttpUtil.postAsync(HttpUtil.baseUrl + HttpUtil.apiPath + "user_j.ss", params, handler, MSG_UNBIND, 0);
		loadingDialog.setMessage("正在解除绑定");
		loadingDialog.show();
	}
	
	public void cropImage(Uri uri) {
		// Requests a square 1:1 crop of 108*2 = 216 by 216 pixels, returned inline as a bitmap,
		// and handled as request 3.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 108*2);
		intent.putExtra("outputY", 108*2);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, 3);
	}
	
	@Override
	protected void onResume() {
		// The check and reset run before super.onResume, so each editor visit causes exactly one
		// flush.
		if (needRefresh) {
			flush();
			needRefresh = false;
		}
		super.onResume();
	}
}
