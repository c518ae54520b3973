/*
 * Extends the loader with per-request naming, so that a source name plus a sequence number maps to
 * a cached copy named "<image>_<sequence>.jpg" in the same directory. If that exact copy is
 * missing, any file starting with "<image>_" is used instead. Only after that does a member
 * request download the image, and otherwise the task's default drawable resource is returned.
 * originName holds the requested name, while filename holds the derived cache path that downloads
 * are written to.
 */
package VelriRel.Common;

import VelteNia.StringUtils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;

public class ImageTaskerDownLoader extends ImageSyncLoader {
	public ImageTaskerDownLoader(ImageTasker tasker) {
		super(tasker.imageView);
		this.tasker = tasker;
	}

	public ImageTasker GetImageTasker() {
		return this.tasker;
	}

	public Bitmap LoadImage(String szFilename, int nSequence, String szUrl) {
		Bitmap bitmapImage = null;

		// A sequence of 0 or less, or an empty name, skips the disk and returns the default
		// drawable, or null when drawableId is not positive.
		if (nSequence <= 0 || StringUtils.isNullOrEmpty(szFilename)) {
			if (tasker.drawableId > 0)
				bitmapImage = BitmapFactory.decodeResource(
						tasker.context.getResources(), tasker.drawableId);
			return bitmapImage;
		}

		String szPathname = null;
		String szImagename = null;

		int lastIndex = szFilename.lastIndexOf('/');

		if (lastIndex <= 0) {
			szImagename = szFilename;
		} else {
			szImagename = szFilename.substring(lastIndex + 1);
			szPathname = szFilename.substring(0, lastIndex);
		}

		if (originName != null && szFilename.compareTo(originName) == 0)
			return bitmapImage;

		originName = szFilename;
		pathname = szPathname;
		imagename = szImagename;

		// For example, "/data/pics/photo.png" with sequence 3 becomes
		// "/data/pics/photo.png_3.jpg".
		String szName = String.format("%s_%d.jpg", szImagename, nSequence);

		filename = GetPathFilename(pathname, szName);

		File file = new File(filename);
		if (file.exists()) {
			bitmapImage = GetOpenFileBitmap(filename);
		} else {
			// An older sequence of the same image is accepted, and the first match in directory
			// listing order wins.
			szName = String.format("%s_", szImagename);
			File file1 = GetFile(pathname, szName);
			if (file1 != null) {
				szName = file1.getName();
				String szPathFilename = GetPathFilename(pathname, szName);
				bitmapImage = GetOpenFileBitmap(szPathFilename);
				filename = szPathFilename;
			} else if (tasker.bMember) {
				if (tasker.imageView != null) {
					if (!StringUtils.isNullOrEmpty(szUrl)) {
						fetchDrawableOnThread(szUrl, tasker.imageView);
					}
				}

			} else {
				if (tasker.drawableId > 0)
					bitmapImage = BitmapFactory.decodeResource(
							tasker.context.getResources(), tasker.drawableId);
			}
		}
		return bitmapImage;
	}

	@Override
	public Bitmap LoadImage(String szFilename) {
		Bitmap bitmapImage = null;

		if (StringUtils.isNullOrEmpty(szFilename)) {
			if (tasker.drawableId > 0)
				bitmapImage = BitmapFactory.decodeResource(
						tasker.context.getResources(), tasker.drawableId);
			return bitmapImage;
		}

		String szPathname = null;
		String szImagename = null;

		int lastIndex = szFilename.lastIndexOf('/');

		if (lastIndex <= 0) {
			szImagename = szFilename;
		} else {
			szImagename = szFilename.substring(lastIndex + 1);
			szPathname = szFilename.substring(0, lastIndex);
		}

		if (originName != null && szFilename.compareTo(originName) == 0)
			return bitmapImage;

		originName = szFilename;
		pathname = szPathname;
		imagename = szImagename;
		int nPosition = szImagename.indexOf('@');
		String szNickname = null;
		if (nPosition > 0)
			szNickname = szImagename.substring(0, nPosition);
		else
			szNickname = szImagename;

		String szName = String.format("%s_", szNickname);

		File file1 = GetFile(pathname, szName);
		if (file1 != null) {
			szName = file1.getName();
			String szPathFilename = GetPathFilename(pathname, szName);
			bitmapImage = GetOpenFileBitmap(szPathFilename);
		} else {
			if (tasker.drawableId > 0)
				bitmapImage = BitmapFactory.decodeResource(
						tasker.context.getResources(), tasker.drawableId);
		}

		return bitmapImage;
	}

	/**
	 * Deletes every file starting with "<image>_" so that only the newly saved copy remains.
	 */
	@Override
	protected void saveFile(ImageView view) {
		String szName = String.format("%s_", imagename);
		deleteFiles(pathname, szName);

		super.saveFile(view);
	}

	public String GetPathFilename(String pathName, String szFilename) {
		return String.format("%s/%s", pathName, szFilename);
	}

	/**
	 * Returns the first entry whose name starts with specificName, or null when the path is null,
	 * missing or unreadable.
	 */
	private File GetFile(String rootPath, final String specificName) {
		if (rootPath == null)
			return null;
		File dir = new File(rootPath);
		if (dir.exists()) {
			File[] fList = dir.listFiles();
			if (fList == null)
				return null;

			for (int i = 0; i < fList.length; i++) {
				String szFileName = fList[i].getName();
				int pos = szFileName.indexOf(specificName, 0);
				if (pos == 0) {
					return fList[i];
				}
			}
		}
		return null;
	}

	private void deleteFiles(String rootPath, final String specificName) {
		if (rootPath == null)
			return;
		File dir = new File(rootPath);
		if (dir.exists()) {
			File[] fList = dir.listFiles();
			if (fList == null)
				return;

			for (int i = 0; i < fList.length; i++) {
				String szFileName = fList[i].getName();
				int pos = szFileName.indexOf(specificName, 0);
				if (pos == 0) {
					fList[i].delete();
				}
			}
		}
	}

	/**
	 * originName is compared against new requests, because filename is rewritten to the cache
	 * path.
	 */
	private ImageTasker tasker;
	private String originName;
}
