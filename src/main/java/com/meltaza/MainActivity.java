/*
 * Hosts the app's four tab screens and drives them from a row of radio buttons. It also checks for
 * an app update at start and starts the push service. onCreate registers the activity with
 * ActivityMeg and builds the tabs, then installs the update callbacks before asking for an update.
 * The update listener decides from the last character of the version whether the update is forced,
 * and the dialog listener reads that shared forceUpdate flag to decide whether declining closes
 * every tracked activity. onResume lets a caller pick the order or depot tab through a "flag"
 * extra.
 */
package com.meltaza;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.igexin.sdk.PushManager;
import com.meltaza.other.ActivityMeg;
import com.meltaza.utils.CommonUtil;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;

public class MainActivity extends TabActivity {
	private TabHost tabhost;
	/**
	 * Filled in tabhostInit from radioButtonId in the same order as the tabs, so index 0 is home,
	 * 1 depot, 2 order and 3 setting; onResume relies on that order.
	 */
	private RadioButton radioButton[] = new RadioButton[4];
	private int radioButtonId[] = { R.id.tab_item_1, R.id.tab_item_2,
			R.id.tab_item_3, R.id.tab_item_4 };
	/**
	 * Static, so it is shared by all instances; onResume sets it to "no" when it opens the depot
	 * tab through the "22" flag.
	 */
	public static String NO = "";
	ProgressDialog progress;

	String version = "";
	String lastDigit = "";
	/**
	 * Written by the update listener and read later by the dialog listener, so it holds the
	 * decision for the most recent update result.
	 */
	boolean forceUpdate;

	private View main_match_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		ActivityMeg.getInstance().addActivity(this);
		main_match_view = findViewById(R.id.main_match_view);
		tabhostInit();
		checkUpdate();
		PushManager.getInstance().initialize(this.getApplicationContext());
	}

	// 检查更新
	private void checkUpdate() {

		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		// The listener is set before update() runs, so it is in place when the result comes back;
		// with auto popup turned off, the dialog appears only through the showUpdateDialog calls
		// here.
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update
					version = updateInfo.version;
					// Takes only the final character: version "2.3.4" gives "4" and is forced,
					// while "2.3.5" gives "5" and is optional; a last character that is not a
					// digit also counts as optional.
					lastDigit = version.charAt(version.length() - 1) + "";

					// 版本号末位为偶数：强制更新
					if ("0".equals(lastDigit) || "2".equals(lastDigit)
							|| "4".equals(lastDigit) || "6".equals(lastDigit)
							|| "8".equals(lastDigit)) {
						forceUpdate = true;
						UmengUpdateAgent.showUpdateDialog(MainActivity.this,
								updateInfo);
						// For a forced update, a package that downloadedFile returns is installed
						// at once; when it returns null, only the dialog is shown.
						File file = UmengUpdateAgent.downloadedFile(
								MainActivity.this, updateInfo);
						if (file != null) {
							UmengUpdateAgent.startInstall(MainActivity.this,
									file);
						}
					} else {
						forceUpdate = false;
						UmengUpdateAgent.showUpdateDialog(MainActivity.this,
								updateInfo);
					}
					break;
				default:
					break;
				}
			}
		});

		UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {

			@Override
			public void onClick(int status) {
				switch (status) {
				// Status 5 closes only this activity, while status 6 closes every activity tracked
				// by ActivityMeg, and only when the update was marked forced.
				case 5:
					finish();
					break;
				case 6:
					if (forceUpdate) {
						ActivityMeg.getInstance().exit();
					}
					break;
				default:
					break;
				}

			}
		});

		UmengUpdateAgent.update(MainActivity.this);
		UmengUpdateAgent.setDownloadListener(new UmengDownloadListener() {
			@Override
			public void OnDownloadStart() {
			}

			@Override
			public void OnDownloadUpdate(int progress) {
			}

			@Override
			public void OnDownloadEnd(int result, String file) {
				ActivityMeg.getInstance().exit();
			}
		});

	}

	/**
	 * 初始化标签页设置
	 */
	public void tabhostInit() {
		tabhost = getTabHost();
		tabhost.addTab(tabhost.newTabSpec("home").setIndicator("11")
				.setContent(new Intent(this, HomeActivity.class)));
		tabhost.addTab(tabhost.newTabSpec("depot").setIndicator("22")
				.setContent(new Intent(this, DepotActivity.class)));
		tabhost.addTab(tabhost.newTabSpec("order").setIndicator("33")
				.setContent(new Intent(this, OrderActivity.class)));
		tabhost.addTab(tabhost.newTabSpec("setting").setIndicator("44")
				.setContent(new Intent(this, SettingActivity.class)));

		// Each button gets the shared onClickListener, which maps the button's view id to a tab
		// tag.
		for (int index = 0; index < radioButton.length; index++) {
			radioButton[index] = (RadioButton) findViewById(radioButtonId[index]);
			radioButton[index].setOnClickListener(onClickListener);
		}

		// Starts on home and checks the first button so the button row and the visible tab agree.
		tabhost.setCurrentTabByTag("home");
		radioButton[0].setChecked(true);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.tab_item_1:
				tabhost.setCurrentTabByTag("home");
				break;
			case R.id.tab_item_2:
				tabhost.setCurrentTabByTag("depot");
				break;
			case R.id.tab_item_3:
				tabhost.setCurrentTabByTag("order");
				break;
			case R.id.tab_item_4:
				tabhost.setCurrentTabByTag("setting");
				break;

			default:
				break;
			}

		}
	};

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag;
		// Back is consumed on both down and up events, so the tab host never handles it; only the
		// first down press (repeat count 0) calls CommonUtil.ExitApp, so holding the key does not
		// call it again.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				CommonUtil.ExitApp(MainActivity.this);
			}

			flag = true;
		} else {
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}

	@Override
	@SuppressLint("NewApi")
	protected void onResume() {
		super.onResume();
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// getExtras is null when the intent carried no extras, which leaves the current tab as it
		// is.
		if (bundle != null) {
			String flag = bundle.getString("flag", "");
			if ("33".equals(flag)) {
				tabhost.setCurrentTabByTag("order");
				radioButton[2].setChecked(true);
			} else if ("22".equals(flag)) {
				setNO("no");
				tabhost.setCurrentTabByTag("depot");
				radioButton[1].setChecked(true);
			}
			// Removing the flag keeps a later onResume, such as one after returning from another
			// screen, from switching tabs again.
			getIntent().removeExtra("flag");
		}

	}

	public static String getNO() {
		return NO;
	}

	public static void setNO(String nO) {
		NO = nO;
	}

}
