/*
 * A plain holder for one image request, which ImageTaskerDownLoader reads for its view, context,
 * default drawable id and member flag.
 */
package VelriRel.Common;

import android.content.Context;
import android.widget.ImageView;

public class ImageTasker {
	public ImageView imageView;
	public String filename;
	public int nSequence;
	public Context context;
	public int drawableId;
	public String szUrl;
	/**
	 * When true, a missing cached file is downloaded; when false, the default drawable is used
	 * instead.
	 */
	public boolean bMember;

	public ImageTasker() {
	}

	public ImageTasker(String _szUrl, String _filename, int _nSequence,
			ImageView _imageView, Context _context, int _drawableId,
			boolean _bMember) {
		imageView = _imageView;
		filename = _filename;
		nSequence = _nSequence;
		context = _context;
		drawableId = _drawableId;
		szUrl = _szUrl;
		bMember = _bMember;
	}

	/**
	 * The copy shares the view and context references with the original.
	 */
	public ImageTasker Clone() {
		ImageTasker record = new ImageTasker();

		record.imageView = imageView;
		record.filename = filename;
		record.nSequence = nSequence;
		record.context = context;
		record.drawableId = drawableId;
		record.szUrl = szUrl;
		record.bMember = bMember;
		return record;
	}
}
