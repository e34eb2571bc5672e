package telroTec.freeMp3Downloads.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Shows one toast at a time: the caller keeps the returned toast and hands it back with the next
 * message, which cancels it.
 */
public class ToastUtils {

	public static Toast showToast(Toast previous, String text, Context context, int duration) {
		return showToast(previous, text, context, duration, false);
	}

	/**
	 * When centered is true, the toast is shown in the middle of the screen.
	 */
	public static Toast showToast(Toast previous, String text, Context context, int duration, boolean centered) {
		if (previous != null) {
			previous.cancel();
		}
		Toast toast = Toast.makeText(context, text, duration);
		if (centered) {
			toast.setGravity(Gravity.CENTER, 0, 0);
		}
		toast.show();
		return toast;
	}
}
