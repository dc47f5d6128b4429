// Stand-in for the cocos2d-x engine's activity and the native game's hooks (not rebuilt).
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
	public static String packageName;

	protected void setPackageName(String name) {
		packageName = name;
	}

	protected void OnUserCmd(String param) {}

	protected void OnAnalyticsPage(String param) {}

	protected void OnAnalyticsEvent(String param) {}
}
