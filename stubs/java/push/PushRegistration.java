package push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Stand-in (stubs/) for the host's push registration service (C2DM/GCM), which no machine here offers.
 * Like the real service it answers a registration later, on the main thread: with this install's
 * registration id, made on the first registration and kept until it is unregistered, or with null after
 * an unregistration.
 */
public class PushRegistration {
	private static final String PREFS = "push-registration";

	public interface Listener {
		void onAnswer(String szRegistrationId);
	}

	public static void register(Context context, String szSender, final Listener listener) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String szId = prefs.getString(szSender, null);
		if (szId == null) {
			szId = "APA91-" + UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(szSender, szId).commit();
		}
		answer(listener, szId);
	}

	public static void unregister(Context context, String szSender, final Listener listener) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(szSender).commit();
		answer(listener, null);
	}

	private static void answer(final Listener listener, final String szId) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onAnswer(szId);
			}
		});
	}
}
