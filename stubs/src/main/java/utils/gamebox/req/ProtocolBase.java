// Stand-in for a game-box plugin's request hook: not the real library; it sends nothing and only logs the call.
package utils.gamebox.req;

import android.app.Activity;
import android.util.Log;

public final class ProtocolBase {
	private ProtocolBase() {
	}

	public static void postRequest(Activity activity) {
		Log.i("GamePlugin", "ProtocolBase.postRequest " + activity.getClass().getSimpleName());
	}
}
