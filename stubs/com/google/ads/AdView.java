// Stand-in for the AdMob banner (ad service not rebuilt): a placeholder once loaded.
package com.google.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		setBackgroundColor(Color.rgb(0, 90, 160));
		setTextColor(Color.WHITE);
		setText("Ad");
	}

	public void destroy() {}
}
