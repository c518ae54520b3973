package tormelor.android.omnipdfengine;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * One open PDF document and its current page, rendered with Apache PDFBox. open replaces the
 * document opened before; move selects the page that getPageWidth, getPageHeight and draw use.
 */
public class PdfDocumentManager {
	private static PdfDocumentManager instance;
	private PDDocument document;
	private PDFRenderer renderer;
	private int pageIndex = -1;
	private float pageWidth;
	private float pageHeight;

	public static synchronized PdfDocumentManager getInstance() {
		if (instance == null) {
			instance = new PdfDocumentManager();
		}
		return instance;
	}

	public synchronized void open(String path) throws PdfException {
		close();
		try {
			document = PDDocument.load(new File(path));
		} catch (IOException e) {
			throw new PdfException(path, e);
		}
		renderer = new PDFRenderer(document);
	}

	private void close() {
		if (document != null) {
			try {
				document.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		document = null;
		renderer = null;
		pageIndex = -1;
	}

	public synchronized int getMaxPage() {
		return document == null ? 0 : document.getNumberOfPages();
	}

	/** Selects page index (0 based); false when there is no such page. */
	public synchronized boolean move(int index) {
		if (index < 0 || index >= getMaxPage())
			return false;
		PDPage page = document.getPage(index);
		PDRectangle box = page.getCropBox();
		// A page turned by a quarter shows its box on its side.
		if (page.getRotation() % 180 != 0) {
			pageWidth = box.getHeight();
			pageHeight = box.getWidth();
		} else {
			pageWidth = box.getWidth();
			pageHeight = box.getHeight();
		}
		pageIndex = index;
		return true;
	}

	public synchronized float getPageWidth() {
		return pageWidth;
	}

	public synchronized float getPageHeight() {
		return pageHeight;
	}

	/**
	 * Renders the current page scaled to fill the whole bitmap, over the pixels already there.
	 */
	public synchronized boolean draw(Bitmap bitmap) {
		if (pageIndex < 0)
			return false;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = image.createGraphics();
		try {
			graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			// PDFBox clears the page area with the background colour first; a clear one keeps
			// what the bitmap holds where the page draws nothing.
			graphics.setBackground(new Color(0, 0, 0, 0));
			renderer.renderPageToGraphics(pageIndex, graphics, width / pageWidth, height / pageHeight);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			graphics.dispose();
		}
		int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
		Bitmap pageBitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawBitmap(pageBitmap, 0, 0, null);
		pageBitmap.recycle();
		return true;
	}
}
