package standin;

import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

/**
 * Stand-in for Android's PDF renderer, which does not run under Robolectric: it hands on to
 * Apache PDFBox. It reads the document from the ParcelFileDescriptor it is given.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
	@RealObject private PdfRenderer realRenderer;
	private ParcelFileDescriptor input;
	PDDocument document;

	@Implementation
	protected void __constructor__(ParcelFileDescriptor input) throws IOException {
		this.input = input;
		byte[] data = new FileInputStream(input.getFileDescriptor()).readAllBytes();
		document = Loader.loadPDF(data);
	}

	@Implementation
	protected int getPageCount() {
		return document.getNumberOfPages();
	}

	@Implementation
	protected PdfRenderer.Page openPage(int index) {
		// Unlike Android's renderer, this opens a page without checking that the index is in range
		// or that the previous page was closed.
		return Shadow.newInstance(PdfRenderer.Page.class, new Class<?>[] {PdfRenderer.class, int.class}, new Object[] {realRenderer, index});
	}

	@Implementation
	protected void close() {
		try {
			document.close();
			input.close();
		} catch (IOException e) {
			// nothing left to free
		}
	}
}
