/*
 * A plain holder for one image request's view, file name, context, default drawable id, URL and
 * bridge.
 */
package VelriRel.Common;

import android.content.Context;
import android.widget.ImageView;

public class ImageSyncTasker {
	public ImageView imageView;
	public String filename;
	public Context context;
	public int drawableId;
	public String szUrl;
	public ItemBridge bridge;

	public ImageSyncTasker() {
	}

	public ImageSyncTasker(String _szUrl, String _filename, Context _context,
			ImageView _imageView, int _drawableId, ItemBridge _bridge) {
		imageView = _imageView;
		filename = _filename;
		context = _context;
		drawableId = _drawableId;
		szUrl = _szUrl;
		bridge = _bridge;
	}

	/**
	 * Copies field by field, so the view, context and bridge are shared with the original rather
	 * than duplicated.
	 */
	public ImageSyncTasker Clone() {
		ImageSyncTasker record = new ImageSyncTasker();

		record.imageView = imageView;
		record.filename = filename;
		record.context = context;
		record.drawableId = drawableId;
		record.szUrl = szUrl;
		record.bridge = bridge;

		return record;
	}
}
