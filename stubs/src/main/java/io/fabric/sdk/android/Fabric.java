// Stand-in for Fabric's entry point: not the real library; it starts nothing and logs the kits.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public final class Fabric {
	private Fabric() {
	}

	public static void with(Context context, Kit... kits) {
		for (Kit kit : kits) {
			Log.i("Fabric", "with " + kit.getClass().getSimpleName());
		}
	}
}
