/*
 * Signs a user in either by phone number plus SMS code or through WeChat authorization, then
 * stores the returned user record and closes the screen. The send-code button starts a one-second
 * countdown whose ticks reach the UI through the handler. A successful send stores the server's
 * message id in checkCodeId, and the phone sign-in request sends that id back alongside the typed
 * code. The WeChat path runs in two steps: OAuth verification completes into listenerOauth, which
 * requests profile info for listenerInfo, which forwards it to sendData. onActivityResult must
 * pass results on to UMShareAPI for those callbacks to fire.
 */
package com.sydera.gimeiwallper.model_register;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.sydera.gimeiwallper.R;
import com.sydera.gimeiwallper.byl_base.BaseFullActivity;
import com.sydera.gimeiwallper.model_comment.URLContent;
import com.sydera.gimeiwallper.model_comment.utils_gson.GsonManager;
import com.sydera.gimeiwallper.model_comment.utils_http.HttpManager;
import com.sydera.gimeiwallper.model_comment.utils_http.HttpManagerListen;
import com.sydera.gimeiwallper.model_comment.utils_key_bord.KeybordUtil;
import com.sydera.gimeiwallper.model_comment.utils_log.LogUtils;
import com.sydera.gimeiwallper.model_comment.utils_share_preference.SharePreferenceManager;
import com.sydera.gimeiwallper.model_data.about_login.UserData;
import com.sydera.gimeiwallper.model_data.about_wx.WeChatUserData;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseFullActivity implements
		View.OnClickListener, UMAuthListener {

	private String TAG = RegisterActivity.class.getSimpleName();

	private TextView cancel, sendCode;

	private EditText phone, code;

	private ImageView signIn, weChat;

	/**
	 * Message id returned by the send-code request. It stays empty until a send succeeds, and
	 * sign-in sends it as parameter c whatever its value.
	 */
	private String checkCodeId = "";

	/**
	 * Seconds left on the countdown. It starts at 60, drops by one per tick, and resetTimer
	 * restores it to 60.
	 */
	private int time = 60;

	private Timer timer;
	/**
	 * True while a countdown is running. A second send-code request is blocked until resetTimer
	 * clears it.
	 */
	private boolean isTimer = false;
	/**
	 * Kept as fields so that listenerOauth, once its verification completes, can hand listenerInfo
	 * to getPlatformInfo.
	 */
	private UMAuthListener listenerInfo;
	private UMAuthListener listenerOauth;
	private UMShareAPI mShareAPI;

	/**
	 * Built on the main thread during field initialization, so ticks posted from the Timer's
	 * background thread update sendCode on the main thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Each tick lowers time by one. Starting from 60, after 59 ticks the label reads 1,
			// and the 60th tick reaches 0 and resets the button instead of showing 0.
			if (msg.what == 255) {
				time = time - 1;
				if (time == 0) {
					resetTimer();
				} else {
					sendCode.setText(String.valueOf(time));
				}
			}
		}
	};

	public static void gotoRegisterActivity(Context context) {
		Intent intent = new Intent(context, RegisterActivity.class);
		// Lets the screen be started from a context that is not an activity, such as an
		// application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_register);
	}

	@Override
	public void initView() {
		cancel = (TextView) findViewById(R.id.register_cancel);
		sendCode = (TextView) findViewById(R.id.register_send_code);
		phone = (EditText) findViewById(R.id.register_phone);
		code = (EditText) findViewById(R.id.register_get_code);
		signIn = (ImageView) findViewById(R.id.register_sign_in);
		weChat = (ImageView) findViewById(R.id.register_sign_chat);

		cancel.setOnClickListener(this);
		sendCode.setOnClickListener(this);
		signIn.setOnClickListener(this);
		weChat.setOnClickListener(this);

		// Puts the cursor in the phone field and opens the keyboard after a delay, so the user can
		// type the number at once.
		phone.requestFocus();
		phone.requestFocusFromTouch();
		KeybordUtil.instanseKeyBordUtil().openKeyBordDelay(phone, this);
	}

	@Override
	public void initData() {

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.register_cancel:
			// The keyboard is closed before finishing so it does not stay open over the previous
			// screen.
			KeybordUtil.instanseKeyBordUtil().closeKeyBordHide(code, this);
			finish();
			break;
		case R.id.register_send_code:
			if (checkPhoneNumber(phone.getText().toString())) {
				// The countdown starts before the request is sent, so taps while a request is
				// pending are ignored. A failure or network error undoes the countdown through
				// resetTimer.
				if (!isTimer) {
					startTimer();
					sendCode(phone.getText().toString());
				}
			} else {
				Toast.makeText(this, "手机号有误，请重新输入", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.register_sign_in:
			if (checkPhoneNumber(phone.getText().toString())) {
				// An empty code returns here silently, with no toast and no request.
				if (code.getText().toString() == null
						|| code.getText().toString().isEmpty()) {
					return;
				}
				phone.clearFocus();
				code.clearFocus();
				KeybordUtil.instanseKeyBordUtil().closeKeyBordHide(code, this);
				signInByPhone(phone.getText().toString(), code.getText()
						.toString(), checkCodeId);
			} else {
				Toast.makeText(this, "手机号有误，请重新输入", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.register_sign_chat:
			loginWeChat();
			break;
		}
	}

	/**
	 * Accepts exactly 11 characters, or 13 characters beginning with 86. For example,
	 * 8613812345678 passes, while a 12-character string or a 13-character one beginning 01 fails.
	 * Only length and prefix are checked.
	 */
	private boolean checkPhoneNumber(String phoneNumber) {
		if (phoneNumber.length() == 11) {
			return true;
		}
		if (phoneNumber.length() == 13) {
			String value = phoneNumber.substring(0, 2);
			if (value.equals("86")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The first tick comes one second after scheduling and then every second. The TimerTask runs
	 * on the Timer's own thread, so it only posts message 255 for the handler to process.
	 */
	private void startTimer() {
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(255);
			}
		}, 1000, 1000);
		isTimer = true;
	}

	private void sendCode(final String phone) {
		Map<String, String> params = new HashMap<String, String>(1);
		params.put("a", phone);
		HttpManager httpManager = new HttpManager.Builder()
				.setContext(this).setUserType(HttpManager.UserType.TYPE_OBJECT)
				.setParames(params).setUrl(URLContent.URL_SEND_CODE).build();
		httpManager.setListener(new HttpManagerListen() {
			@Override
			public void onSucceed(String backValue) {
				Toast.makeText(RegisterActivity.this, "验证码发送成功",
						Toast.LENGTH_SHORT).show();
				try {
					JSONObject jsonObject = new JSONObject(backValue);
					// The msgid from the response becomes checkCodeId for the later sign-in. If
					// parsing fails, the success toast has already shown and checkCodeId keeps its
					// previous value.
					checkCodeId = jsonObject.getString("msgid");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String failedReason) {
				Toast.makeText(RegisterActivity.this, "验证码发送失败",
						Toast.LENGTH_SHORT).show();
				resetTimer();
			}

			@Override
			public void onError() {
				Toast.makeText(RegisterActivity.this, "网络异常", Toast.LENGTH_SHORT)
						.show();
				resetTimer();
			}
		});
		httpManager.addData();
	}

	/**
	 * Posts phone, code and message id as a, b and c. On success it parses the response into
	 * UserData with Gson, saves it through SharePreferenceManager and finishes.
	 */
	private void signInByPhone(final String phone, final String code, String checkCode) {
		Map<String, String> params = new HashMap<String, String>(3);
		params.put("a", phone);
		params.put("b", code);
		params.put("c", checkCode);
		HttpManager httpManager = new HttpManager.Builder()
				.setUrl(URLContent.URL_LOGIN_PHONE).setUserType(HttpManager.UserType.TYPE_OBJECT)
				.setContext(this).setParames(params).build();
		httpManager.setListener(new HttpManagerListen() {
			@Override
			public void onSucceed(String backValue) {
				Toast.makeText(RegisterActivity.this, "登陆成功", Toast.LENGTH_LONG)
						.show();
				UserData userData = GsonManager.getInstance().getGson()
						.fromJson(backValue, new TypeToken<UserData>() {
						}.getType());
				SharePreferenceManager.getInstance(RegisterActivity.this)
						.saveUser(userData);
				finish();
			}

			@Override
			public void onFailed(String failedReason) {
				Toast.makeText(RegisterActivity.this, "登陆失败", Toast.LENGTH_LONG)
						.show();
			}

			@Override
			public void onError() {
				Toast.makeText(RegisterActivity.this, "网络异常", Toast.LENGTH_LONG)
						.show();
			}
		});
		httpManager.addData();
	}

	/**
	 * Both listeners are created on each call before OAuth starts. listenerInfo must exist before
	 * doOauthVerify, because listenerOauth's completion passes it to getPlatformInfo.
	 */
	private void loginWeChat() {
		mShareAPI = UMShareAPI.get(this);

		listenerInfo = new UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA share_media) {
				LogUtils.e(TAG, "listenerInfo start");
			}

			@Override
			public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
				LogUtils.e(TAG, "listenerInfo complete");
				// Copies the profile map into JSON for logging, skipping any key that contains
				// token in any letter case.
				if (!map.isEmpty()) {
					JSONObject jsonObject = new JSONObject();
					for (Map.Entry<String, String> entry : map.entrySet()) {
						// access tokens are kept out of the log
						if (entry.getKey() != null
								&& entry.getKey().toLowerCase().contains("token")) {
							continue;
						}
						try {
							jsonObject.put(entry.getKey(), entry.getValue());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					LogUtils.e("param", jsonObject.toString());
				}
				// Only these six profile fields are carried over; sendData then maps them to the
				// server's parameter names.
				WeChatUserData weChatUserData = new WeChatUserData();
				weChatUserData.setCity(map.get("city"));
				weChatUserData.setIconurl(map.get("iconurl"));
				weChatUserData.setName(map.get("name"));
				weChatUserData.setOpenid(map.get("openid"));
				weChatUserData.setGender(map.get("gender"));
				weChatUserData.setCountry(map.get("country"));
				sendData(weChatUserData);
			}

			@Override
			public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
				LogUtils.e(TAG, "listenerInfo :" + throwable.getLocalizedMessage());
			}

			@Override
			public void onCancel(SHARE_MEDIA share_media, int i) {
				LogUtils.e(TAG, "listenerInfo cancel");
			}
		};
		listenerOauth = new UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA share_media) {
				LogUtils.e(TAG, "listenerOauth start");
			}

			@Override
			public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
				Toast.makeText(RegisterActivity.this, "授权成功了", Toast.LENGTH_LONG).show();
				LogUtils.e(TAG, "listenerOauth complete");
				// This second request delivers the user's profile map to listenerInfo.onComplete.
				mShareAPI.getPlatformInfo(RegisterActivity.this, SHARE_MEDIA.WEIXIN, listenerInfo);
			}

			@Override
			public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
				LogUtils.e(TAG, "listenerOauth :" + throwable.getLocalizedMessage());
			}

			@Override
			public void onCancel(SHARE_MEDIA share_media, int i) {
				LogUtils.e(TAG, "listenerOauth cancel");
			}
		};
		mShareAPI.doOauthVerify(this, SHARE_MEDIA.WEIXIN, listenerOauth);
	}

	/**
	 * Restores the button label and countdown state and stops the timer. It is called from the
	 * handler when time reaches 0 and from both send-code failure callbacks.
	 */
	private void resetTimer() {
		isTimer = false;
		time = 60;
		sendCode.setText(getResources().getText(R.string.register_send_code_tag));
		timer.cancel();
		timer = null;
	}

	@Override
	protected void onDestroy() {
		// Stops the timer and drops queued ticks so that handleMessage does not touch views after
		// the activity is gone.
		if (timer != null) {
			timer.cancel();
		}
		if (handler != null) {
			handler.removeMessages(255);
		}
		super.onDestroy();
	}

	private void sendData(WeChatUserData weChatUserData) {
		// Sends openId, nickname, headpic, sex, country and pt to the WeChat register URL. A
		// successful response is saved as the current user, the same way as phone sign-in.
		Map<String, String> param = new HashMap<>(6);
		param.put("openId", weChatUserData.getOpenid());
		param.put("nickname", weChatUserData.getName());
		param.put("headpic", weChatUserData.getIconurl());
		// A gender of 男 maps to sex 1, and any other value maps to 2.
		if (weChatUserData.getGender().equals("男")) {
			param.put("sex", "1");
		} else {
			param.put("sex", "2");
		}
		param.put("country", weChatUserData.getCountry());
		param.put("pt", "an");
		HttpManager httpManager = new HttpManager.Builder().setUrl(URLContent.URL_WECHAT_REGISTER)
				.setParames(param).setUserType(HttpManager.UserType.TYPE_OBJECT)
				.setContext(this).build();
		httpManager.setListener(new HttpManagerListen() {
			@Override
			public void onSucceed(String backValue) {
				UserData userData = GsonManager.getInstance().getGson()
						.fromJson(backValue, new TypeToken<UserData>() {
						}.getType());
				SharePreferenceManager.getInstance(RegisterActivity.this)
						.saveUser(userData);
				// Finishing closes the screen once the user is stored, ending the WeChat flow
				// started in loginWeChat.
				finish();
			}

			@Override
			public void onFailed(String failedReason) {
				Toast.makeText(RegisterActivity.this, "登陆失败", Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onError() {
				Toast.makeText(RegisterActivity.this, "网络异常，稍后重试", Toast.LENGTH_SHORT)
						.show();
			}
		});
		httpManager.addData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the authorization result to UMShareAPI, which is how listenerOauth and
		// listenerInfo receive their callbacks.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Back finishes directly, like the cancel button, but without closing the keyboard first.
		finish();
	}

	@Override
	public void onStart(SHARE_MEDIA share_media) {
		LogUtils.e("param", "media " + share_media);
	}

	@Override
	public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {

	}

	@Override
	public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
		Log.e(TAG, " throwable " + throwable.getLocalizedMessage());
	}

	@Override
	public void onCancel(SHARE_MEDIA share_media, int i) {
		Log.e(TAG, " cancel ");
	}

}
