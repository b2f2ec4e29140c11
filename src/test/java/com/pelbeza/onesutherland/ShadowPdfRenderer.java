/*
 * Replaces the platform PDF renderer and its pages under Robolectric by scanning the document's
 * raw text instead of rendering it. The renderer's constructor reads the whole descriptor, counts
 * the page objects and takes the size from the first MediaBox. Pages made by openPage reach back
 * to that renderer's shadow for the shared width and height. Rendering and closing do nothing.
 */
package com.pelbeza.onesutherland;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Host stand-in for the platform's PDF renderer, whose native part Robolectric lacks: it reads the
 * page count and the page size from the document's page objects and leaves each page blank. A file
 * that is not a PDF is refused as the platform refuses it. Register with
 * {@code @Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})}.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    /**
     * The negative lookahead keeps "/Type /Pages", the page-tree node, from being counted as a
     * page, so only the leaf page objects add to the count.
     */
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?!s)");
    /**
     * Captures the four numbers of the first MediaBox, lower-left x and y and then upper-right x
     * and y, allowing signs and decimals.
     */
    private static final Pattern MEDIA_BOX = Pattern.compile("/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)");

    @RealObject
    private PdfRenderer realObject;
    private int pageCount;
    /**
     * These are the defaults used when no MediaBox is found. Every page reports the same size.
     */
    private int width = 612;
    private int height = 792;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        // ISO-8859-1 maps each byte to exactly one char, so binary streams decode without error
        // and byte offsets stay intact.
        String text = new String(new FileInputStream(input.getFileDescriptor()).readAllBytes(), StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) {
            throw new IOException("file not in PDF format or corrupted");
        }
        // A document with no page objects counts 0 pages. That includes a minimal file whose only
        // object is a Catalog, and then every openPage call is refused.
        for (Matcher m = PAGE.matcher(text); m.find(); ) {
            pageCount++;
        }
        Matcher box = MEDIA_BOX.matcher(text);
        if (box.find()) {
            // Width and height are the box's extents, truncated to int. For example, [0 0 595.5
            // 842] gives 595 x 842, and [10 20 622 812] gives 612 x 792.
            width = (int) (Double.parseDouble(box.group(3)) - Double.parseDouble(box.group(1)));
            height = (int) (Double.parseDouble(box.group(4)) - Double.parseDouble(box.group(2)));
        }
    }

    @Implementation
    protected int getPageCount() {
        return pageCount;
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        if (index < 0 || index >= pageCount) {
            throw new IllegalArgumentException("Invalid page index");
        }
        // Calls Page's own constructor reflectively. Robolectric routes that call to ShadowPage's
        // constructor, which records the index and the renderer.
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, realObject), ClassParameter.from(int.class, index));
    }

    @Implementation
    protected void close() {
    }

    /** A page of the document: its size, and nothing drawn. */
    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        private int index;
        private ShadowPdfRenderer document;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            this.index = index;
            // Holding the renderer's shadow lets getWidth and getHeight read the size parsed once
            // for the whole document.
            this.document = Shadow.extract(renderer);
        }

        @Implementation
        protected int getIndex() {
            return index;
        }

        @Implementation
        protected int getWidth() {
            return document.width;
        }

        @Implementation
        protected int getHeight() {
            return document.height;
        }

        /**
         * Leaves the destination bitmap exactly as it was passed in.
         */
        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
        }

        @Implementation
        protected void close() {
        }
    }
}
