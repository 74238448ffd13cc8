package standin;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * Stand-in for a page of Android's PDF renderer, drawn by Apache PDFBox. render scales the page
 * to the bitmap, or to the Rect given, and sets the pixels that the page inks, opaque; the rest of
 * the bitmap is left as it was.
 */
@Implements(PdfRenderer.Page.class)
public class ShadowPdfRendererPage {
	private ShadowPdfRenderer renderer;
	private int index;

	@Implementation
	protected void __constructor__(PdfRenderer outer, int index) {
		this.renderer = Shadow.extract(outer);
		this.index = index;
	}

	private PDRectangle box() {
		return renderer.document.getPage(index).getMediaBox();
	}

	/** Width in points. */
	@Implementation
	protected int getWidth() {
		return (int) box().getWidth();
	}

	/** Height in points. */
	@Implementation
	protected int getHeight() {
		return (int) box().getHeight();
	}

	@Implementation
	protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
		// Ignores transform and renderMode, where Android applies the matrix and rejects unknown
		// modes and non-ARGB_8888 bitmaps.
		Rect target = destClip != null ? destClip : new Rect(0, 0, destination.getWidth(), destination.getHeight());
		BufferedImage image = new BufferedImage(target.width(), target.height(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = image.createGraphics();
		// PDFBox clears the page with the background colour first: keep it transparent
		graphics.setBackground(new Color(0, 0, 0, 0));
		try {
			new PDFRenderer(renderer.document).renderPageToGraphics(index, graphics, target.width() / box().getWidth(), target.height() / box().getHeight());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		} finally {
			graphics.dispose();
		}
		for (int y = 0; y < target.height(); y++) {
			for (int x = 0; x < target.width(); x++) {
				int argb = image.getRGB(x, y);
				if ((argb >>> 24) != 0) destination.setPixel(target.left + x, target.top + y, argb | 0xFF000000);
			}
		}
	}

	/**
	 * Does nothing, whereas Android's page close frees the page.
	 */
	@Implementation
	protected void close() {}
}
