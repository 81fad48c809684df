package pdfengine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.PdfProcessor;
import android.graphics.pdf.RenderParams;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the platform's PDF engine, which Robolectric does not have: on SDK 35
 * {@code PdfRenderer} and its pages work through {@code PdfProcessor}, shadowed here. It reads the
 * file through the given descriptor; the pages are its page objects ({@code /Type /Page}), each as
 * wide and high as its {@code /MediaBox} (or, where it has none, the first one in the file); a file
 * without a page object is refused with an IOException, as the platform does. A page is rendered
 * plain white: the page's contents are not drawn. Registered with {@code shadows=} in
 * src/test/resources/robolectric.properties.
 */
@Implements(value = PdfProcessor.class, minSdk = 35, isInAndroidSdk = false)
public class ShadowPdfProcessor {
    private static final Pattern OBJECT = Pattern.compile("\\d+\\s+\\d+\\s+obj\\b(.*?)endobj", Pattern.DOTALL);
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern MEDIA_BOX = Pattern.compile("/MediaBox\\s*\\[\\s*([-+.\\d]+)\\s+([-+.\\d]+)\\s+([-+.\\d]+)\\s+([-+.\\d]+)\\s*\\]");

    /** Width and height of each page, in points. */
    private final List<int[]> pages = new ArrayList<>();

    @Implementation
    protected void create(ParcelFileDescriptor input, LoadParams params) throws IOException {
        // the renderer closes the descriptor itself, so the stream is left open
        String text = new String(new FileInputStream(input.getFileDescriptor()).readAllBytes(), StandardCharsets.ISO_8859_1);
        Matcher object = OBJECT.matcher(text);
        while (object.find()) {
            if (PAGE.matcher(object.group(1)).find()) {
                Matcher box = MEDIA_BOX.matcher(object.group(1));
                if (!box.find() && !(box = MEDIA_BOX.matcher(text)).find()) {
                    throw new IOException("page without a media box");
                }
                pages.add(new int[]{size(box.group(1), box.group(3)), size(box.group(2), box.group(4))});
            }
        }
        if (pages.isEmpty()) {
            throw new IOException("not a PDF file, or one without pages");
        }
    }

    private static int size(String from, String to) {
        return (int) Math.abs(Double.parseDouble(to) - Double.parseDouble(from));
    }

    @Implementation
    protected int getNumPages() {
        return pages.size();
    }

    @Implementation
    protected int getPageWidth(int pageNum) {
        return pages.get(pageNum)[0];
    }

    @Implementation
    protected int getPageHeight(int pageNum) {
        return pages.get(pageNum)[1];
    }

    @Implementation
    protected void renderPage(int pageNum, Bitmap bitmap, Rect destClip, Matrix transform, RenderParams params, boolean renderFormFields) {
        Canvas canvas = new Canvas(bitmap);
        if (destClip != null) {
            canvas.clipRect(destClip);
        }
        canvas.drawColor(Color.WHITE);
    }

    @Implementation
    protected void retainPage(int pageNum) {
        // pages are held in memory from the start
    }

    @Implementation
    protected void releasePage(int pageNum) {
        // nothing to free
    }

    @Implementation
    protected void ensurePdfDestroyed() {
        pages.clear();
    }
}
