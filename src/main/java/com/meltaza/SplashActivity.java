/*
 * Shows the splash layout with a fade-in, and when the animation ends it decides where the app
 * goes next, based on saved credentials and network state. With no network, or no saved user id
 * and password, it goes straight to MainActivity. If the saved isExit flag is set, it opens
 * LoginActivity. Otherwise a background thread logs in again with the stored values and, on
 * success, saves a new SESSIONID. The outcome comes back through mHandler, which always ends by
 * calling goToIndex.
 */
package com.meltaza;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.google.gson.Gson;
import com.meltaza.entity.Login;
import com.meltaza.entity.Notice;
import com.meltaza.https.HttpUtils;
import com.meltaza.utils.IntentUtil;
import com.meltaza.utils.MD5;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends BaseActivity {

	/**
	 * Preference keys for the user id and the stored password hash; checkInfo reads them and a
	 * successful automatic login writes them back.
	 */
	public static String UID = "uid";
	public static String PWD = "pwd";

	
	SharedPreferences share;
	MD5 md5;
	private boolean flag;
	private String userId;
	private String pwd;
	
	Login  login = new Login();
	Notice notice = new Notice();
	List<Notice> nlist = new ArrayList<Notice>();
	List<Notice> Llist = new ArrayList<Notice>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		View view = View.inflate(this, R.layout.activity_splash, null);
		setContentView(view);
		
		//渐变展示启动屏
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.alpha);
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				checkInfo();
			}
			
			private void checkInfo() {
				share = getSharedPreferences(LoginActivity.SharedName, MODE_PRIVATE);
				userId = share.getString(UID, "");
				pwd = share.getString(PWD, "");	//保存的是密码的MD5
		
				// Every branch below leaves this screen: either directly, or later through a
				// mHandler message.
				if(!isNetworkConnected()){
					mHandler.sendEmptyMessage(1);
				}else{
					// The main screen is opened directly only when both values are empty; with
					// either one set, the code goes on to the isExit check.
					if("".equals(userId) &&"".equals(pwd)){
						goToIndex();
					}else{
						// isExit defaults to true, so when the key is missing the user is sent to
						// the login screen rather than logged in automatically.
						boolean flag = share.getBoolean("isExit", true);
						if(flag){
							IntentUtil.start_activity(SplashActivity.this, LoginActivity.class);
							finish();
						}else{
							// The request runs off the UI thread; its result returns through
							// mHandler as code 0 (empty reply), 2 (accepted) or 3 (rejected).
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									String loginUser = String.format("https://app.courier.example/login.ashx?user_id=%s&pwd=%s",
											userId, pwd);
									String result = HttpUtils.postByHttpClient(SplashActivity.this, loginUser);
									if(result != null &&!"".equals(result)){
										Gson gson = new Gson();
										// A reply that fails to parse becomes an empty Login, so a
										// parse error goes through the same isSuccess check
										// instead of escaping the thread.
										try {
											login = gson.fromJson(result, Login.class);
										} catch (Exception e) {
											login = new Login();
										}
										if(login.isSuccess()){
											
											// The session id is built from the user id, the stored
											// hash, the server's ticket_id and a fixed suffix,
											// then saved with the ticket so later screens can send
											// it.
											SESSIONID = MD5.encode(userId + pwd + login.ticket_id + "SECRET_SALT_PLACEHOLDER");
											
											//保存用户信息;
											SharedPreferences.Editor editor = share.edit();
											editor.putString(UID, userId);
									        editor.putString(PWD, pwd);
									        editor.putString("SESSIONID", SESSIONID);
									        editor.putString(LoginActivity.TICKETID, login.ticket_id);
									        editor.commit();
											mHandler.sendEmptyMessage(2);

										}else{
											mHandler.sendEmptyMessage(3);
										}
									}else{
										mHandler.sendEmptyMessage(0);
									}
								}
							}).start();
						
						}
					}
				}
				
				
			}
		});
		view.startAnimation(animation);
		
	
	}
	
	/**
	 * Runs on the main thread; codes 1–3 show a toast first, code 0 shows none, and every case
	 * ends in goToIndex.
	 */
	private Handler mHandler = new Handler(){
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				goToIndex();
				break;
			case 1:
				showShortToast(getResources().getString(R.string.notNetWork));
				goToIndex();
				break;
			case 2:
				showShortToast(getResources().getString(R.string.LoginSuccess));
				goToIndex();
				break;
			case 3:
				showShortToast(getResources().getString(R.string.noLogin));
				goToIndex();
				break;
			}
		}
	};

	/**
	 * Finishing after starting MainActivity keeps the splash out of the back stack.
	 */
	public void goToIndex() {
		IntentUtil.start_activity(this, MainActivity.class);
		finish();
	}
	

}
