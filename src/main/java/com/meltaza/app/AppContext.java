/*
 * Application subclass that sets up the image loader's default configuration once at process
 * start. It also keeps an in-memory order-submitted flag, which starts as false in every new
 * process.
 */
package com.meltaza.app;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 *  全局应用程序类
 */
public class AppContext extends Application {

	private boolean submintOrder = false;	//是否刚提交了订单，已入库列表据此刷新

	@Override
	public void onCreate() {
		super.onCreate();
		// 初始化图片加载（身份证缩略图）
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public boolean isSubmintOrder() {
		return submintOrder;
	}

	public void setSubmintOrder(boolean submintOrder) {
		this.submintOrder = submintOrder;
	}
}
