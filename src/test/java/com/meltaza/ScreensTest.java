/*
 * Starts every activity in the manifest except those that need data from a caller. Each failure is
 * collected instead of stopping at the first, so one run reports every screen whose class, layout
 * or resources cannot load.
 */
package com.meltaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/**
 * 清单中的每个界面都能打开（布局、资源、类齐全）
 */
public class ScreensTest extends AppTest {

	/** 只由其他界面带着数据打开的界面，由各自的测试打开 */
	static final List<String> OPENED_WITH_DATA = Arrays.asList("ChargingStandardContentActivity",
			"DeliveryAddressActivity", "Depot_SubmitActivity", "Depot_SubmitTwoActivity",
			"Ex_numLogisticsActivity", "NewsItemActivity", "OrderContentActivity",
			"OrderContent_orderActivity", "OrderContent_rateActivity", "OrderContent_remarkActivity");

	@Test
	public void everyActivityInTheManifestStarts() throws Exception {
		PackageInfo info = app().getPackageManager().getPackageInfo(app().getPackageName(),
				PackageManager.GET_ACTIVITIES);
		StringBuilder failed = new StringBuilder();
		for (ActivityInfo a : info.activities) {
			// The simple name is everything after the last dot; a name without a dot is compared
			// whole.
			if (OPENED_WITH_DATA.contains(a.name.substring(a.name.lastIndexOf('.') + 1))) {
				continue;
			}
			try {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(a.name);
				assertNotNull(a.name, start(cls).getWindow().getDecorView());
			} catch (Throwable e) {
				failed.append(a.name).append(": ").append(e).append('\n');
			}
		}
		// The report is both the message and the actual value. An empty report passes, and a
		// non-empty one is printed in full.
		assertEquals(failed.toString(), "", failed.toString());
	}
}
