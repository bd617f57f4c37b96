/*
 * Handles push SDK broadcasts, branching on the int under the extra "action". For 10001 it
 * acknowledges the message and turns a comma-separated payload of type and id into a screen
 * launch, or sends the user to log in when no stored uid or SESSIONID exists; for 10002 it
 * registers the push client id with the server on a background thread. Login values are read from
 * shared preferences on every broadcast.
 */
package com.meltaza.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.meltaza.DepotContentActivity;
import com.meltaza.LoginActivity;
import com.meltaza.OrderContentActivity;
import com.meltaza.https.HttpUtils;

/**
 * 集成推送消息，所需的广播接收者类
 */
public class PushDemoReceiver extends BroadcastReceiver {
	/**
	 * Reassigned on each onReceive; only that method uses it.
	 */
	SharedPreferences share;

	@Override
	public void onReceive(final Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		share = context.getSharedPreferences(LoginActivity.SharedName,
				context.MODE_PRIVATE);

		// Missing values read as empty strings, which is what both branches test to detect a
		// logged-out user.
		String user_id = share.getString("uid", "");
		String SESSIONID = share.getString("SESSIONID", "");

		switch (bundle.getInt("action")) {
		case 10001:
			// 处理返回的透传数据
			byte[] payload = bundle.getByteArray("payload");
			// 第三方回执调用接口

			String taskid = bundle.getString("taskid");
			String messageid = bundle.getString("messageid");
			// The receipt with code 90001 is sent before the payload is examined, so it goes out
			// even when the payload is null or nobody is logged in.
			boolean result = PushManager.getInstance().sendFeedbackMessage(
					context, taskid, messageid, 90001);

			System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));
			String[] strarray;
			if (payload != null) {
				// Only the type part is trimmed; for payload text 1,42 the type is "1" and "42"
				// goes on as the order id unchanged.
				strarray = new String(payload).split(",");
				/*
				 * 推送消息说明：类型为0时将id传给DepotContentActivity，
				 * 类型为1、2、3时将id传给OrderContentActivity
				 */
				if ("".equals(user_id) || "".equals(SESSIONID)) {
					Toast.makeText(context, "请先登录", Toast.LENGTH_LONG).show();
					intent.setClass(context, LoginActivity.class);
					// A receiver's context is not an activity, so FLAG_ACTIVITY_NEW_TASK is needed
					// to start one; the incoming intent and its extras are reused.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} else {
					// 类型4-7及未知类型没有要打开的界面
					intent.setComponent(null);
					if ("0".equals(strarray[0].trim())) {
						Bundle mBundle = new Bundle();
						mBundle.putSerializable("depotid", strarray[1]);
						intent.putExtras(mBundle);
						intent.setClass(context, DepotContentActivity.class);
					} else if ("1".equals(strarray[0].trim())) {
						Bundle mBundle = new Bundle();
						mBundle.putSerializable("orderId", strarray[1]);
						intent.putExtras(mBundle);
						intent.setClass(context, OrderContentActivity.class);
					} else if ("2".equals(strarray[0].trim())) {
						Bundle mBundle = new Bundle();
						mBundle.putSerializable("orderId", strarray[1]);
						intent.putExtras(mBundle);
						intent.setClass(context, OrderContentActivity.class);
					} else if ("3".equals(strarray[0].trim())) {
						Bundle mBundle = new Bundle();
						mBundle.putSerializable("orderId", strarray[1]);
						intent.putExtras(mBundle);
						intent.setClass(context, OrderContentActivity.class);
					} else if ("4".equals(strarray[0].trim())) {

					} else if ("5".equals(strarray[0].trim())) {

					} else if ("6".equals(strarray[0].trim())) {

					} else if ("7".equals(strarray[0].trim())) {

					}
					if (intent.getComponent() != null) {
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				}
			}
			break;
		case 10002:
			// 获取ClientID(CID)，并与当前用户一起上传到服务器
			
			String clientid = bundle.getString("clientid");
			System.out.println("====================clientid"+clientid);
			System.out.println("user_id" + user_id);
			System.out.println("clientid"+clientid);
			System.out.println("user_id" + user_id);
			if (!"".equals(user_id) && !"".equals(SESSIONID)) {
				final String URL = String
						.format("https://app.parcel-service.example/reg_client_id.ashx?session_id=%s&user_id=%s&client_id=%s",
								SESSIONID, user_id, clientid);

				Runnable r = new Runnable() {

					public void run() {
						
						// The post runs on its own thread because onReceive runs on the main
						// thread, where network calls are not allowed; its result is ignored.
						HttpUtils.postByHttpClient(context, URL);
					}
				};

				Thread thread = new Thread(r);
				thread.start();
			}

			break;

		case 10006:
			System.out.println("------------------------------------------------");
			break;

		default:
			break;
		}
	}

}
