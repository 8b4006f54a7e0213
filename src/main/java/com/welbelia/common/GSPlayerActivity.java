/*
 * Exposes the running player activity through a static field so code without a Context can reach
 * it.
 */
package com.welbelia.common;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base activity of the player. Instance is the running activity, through which the ad providers
 * reach it.
 */
public class GSPlayerActivity extends Activity {

	public static GSPlayerActivity Instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Instance = this;
	}
}
