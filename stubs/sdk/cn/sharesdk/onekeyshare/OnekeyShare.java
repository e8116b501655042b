// Stand-in for ShareSDK's one-key share panel (not served by any registry): a list dialog of the platforms and the
// custom entries; picking a platform shares through it and reports to the callback.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.util.ArrayList;

public class OnekeyShare {
	private final Platform.ShareParams params = new Platform.ShareParams();
	private final ArrayList<String> customLabels = new ArrayList<String>();
	private final ArrayList<View.OnClickListener> customListeners = new ArrayList<View.OnClickListener>();
	private PlatformActionListener callback;
	private AlertDialog dialog;

	/** Sharing is immediate here, so no progress notification is shown. */
	public void setNotification(int icon, String title) {
	}

	public void setTitle(String title) {
		params.setTitle(title);
	}

	public void setTitleUrl(String titleUrl) {
		params.setTitleUrl(titleUrl);
	}

	public void setText(String text) {
		params.setText(text);
	}

	public void setImageUrl(String imageUrl) {
		params.setImageUrl(imageUrl);
	}

	public void setImagePath(String imagePath) {
		params.set("imagePath", imagePath);
	}

	public void setUrl(String url) {
		params.setUrl(url);
	}

	public void setFilePath(String filePath) {
		params.set("filePath", filePath);
	}

	public void setVenueName(String venueName) {
		params.set("venueName", venueName);
	}

	public void setVenueDescription(String venueDescription) {
		params.set("venueDescription", venueDescription);
	}

	/** The panel has no edit page, so sharing is always silent. */
	public void setSilent(boolean silent) {
	}

	public void setCustomerLogo(Bitmap logo, String label, View.OnClickListener listener) {
		customLabels.add(label);
		customListeners.add(listener);
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		final Platform[] platforms = ShareSDK.getPlatformList();
		String[] items = new String[platforms.length + customLabels.size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = i < platforms.length ? platforms[i].getName() : customLabels.get(i - platforms.length);
		}
		dialog = new AlertDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				if (which < platforms.length) {
					platforms[which].setPlatformActionListener(callback);
					platforms[which].share(params);
				} else {
					customListeners.get(which - platforms.length).onClick(dialog.getListView());
				}
			}
		}).show();
	}

	public void finish() {
		dialog.dismiss();
	}
}
