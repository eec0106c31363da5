/*
 * An empty LinearLayout subclass. The two-argument constructor is the one layout inflation calls,
 * so the bar can be declared in XML.
 */
package com.zalravan.hssb.login;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Bottom strip that a screen's layout may hold as ganji_bottombar.
 */
public class BottomBar extends LinearLayout {
	public BottomBar(Context context) {
		super(context);
	}

	public BottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
