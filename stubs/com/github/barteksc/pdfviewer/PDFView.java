// Stand-in for android-pdf-viewer 2.x's PDFView (the 2.7/2.8 API that LerFicheiro uses), which no
// served version has. It is not a PDF renderer: the file is opened with pdfbox only for its page
// count and page sizes. Pages are laid out top to bottom, fitted to the view's width, with the
// spacing between them, and each visible page is drawn as a blank sheet with its page number.
// Offsets, clamping, 0-based pages and the onLoad/onPageChange/onRender callbacks follow 2.x.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.shockwave.pdfium.PdfDocument;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PDFView extends View {

    private static final String TAG = "PDFView";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // Page sizes in PDF points, null until the document is loaded.
    private float[] pageWidths;
    private float[] pageHeights;
    private float maxPageWidth;

    private int defaultPage;
    private int spacingPx;
    private OnPageChangeListener onPageChangeListener;
    private OnLoadCompleteListener onLoadCompleteListener;
    private OnRenderListener onRenderListener;

    private int currentPage;
    private float currentXOffset;
    private float currentYOffset;
    private boolean shown;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {

        private final File file;
        private int defaultPage = 0;
        private int spacing = 0;
        private OnPageChangeListener onPageChangeListener;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnRenderListener onRenderListener;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        // Touch scrolling is not part of the stand-in.
        public Configurator enableSwipe(boolean enableSwipe) {
            return this;
        }

        // Space between pages, in dp.
        public Configurator spacing(int spacing) {
            this.spacing = spacing;
            return this;
        }

        // Pages are always laid out vertically.
        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener onPageChangeListener) {
            this.onPageChangeListener = onPageChangeListener;
            return this;
        }

        // Nothing is rendered, annotations included.
        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            this.onLoadCompleteListener = onLoadCompleteListener;
            return this;
        }

        public Configurator onRender(OnRenderListener onRenderListener) {
            this.onRenderListener = onRenderListener;
            return this;
        }

        public void load() {
            PDFView.this.defaultPage = defaultPage;
            PDFView.this.spacingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacing,
                    getResources().getDisplayMetrics());
            PDFView.this.onPageChangeListener = onPageChangeListener;
            PDFView.this.onLoadCompleteListener = onLoadCompleteListener;
            PDFView.this.onRenderListener = onRenderListener;
            PDFView.this.load(file);
        }
    }

    /**
     * Like 2.x, the document is opened off the main thread and onLoad runs later on the main
     * thread, followed by the jump to the default page. A file that cannot be read is logged and
     * leaves the view empty.
     */
    private void load(final File file) {
        pageWidths = null;
        pageHeights = null;
        currentPage = 0;
        currentXOffset = 0;
        currentYOffset = 0;
        shown = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final float[][] sizes;
                try {
                    sizes = readPageSizes(file);
                } catch (Exception e) {
                    Log.e(TAG, "load pdf error", e);
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadComplete(sizes[0], sizes[1]);
                    }
                });
            }
        }).start();
    }

    private static float[][] readPageSizes(File file) throws Exception {
        try (PDDocument document = PDDocument.load(file)) {
            int count = document.getNumberOfPages();
            float[][] sizes = new float[2][count];
            for (int i = 0; i < count; i++) {
                PDPage page = document.getPage(i);
                PDRectangle box = page.getCropBox();
                if (page.getRotation() % 180 != 0) {
                    sizes[0][i] = box.getHeight();
                    sizes[1][i] = box.getWidth();
                } else {
                    sizes[0][i] = box.getWidth();
                    sizes[1][i] = box.getHeight();
                }
            }
            return sizes;
        }
    }

    private void loadComplete(float[] widths, float[] heights) {
        pageWidths = widths;
        pageHeights = heights;
        maxPageWidth = 0;
        for (float width : widths) {
            maxPageWidth = Math.max(maxPageWidth, width);
        }
        if (onLoadCompleteListener != null) {
            onLoadCompleteListener.loadComplete(widths.length);
        }
        jumpTo(defaultPage, false);
        showIfReady();
    }

    /**
     * The first time the loaded document has a view size to be shown at, onRender is called.
     */
    private void showIfReady() {
        if (pageWidths == null || shown || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        shown = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onRenderListener != null && getPageCount() > 0) {
                    onRenderListener.onInitiallyRendered(getPageCount(), pageWidth(currentPage), pageHeight(currentPage));
                }
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (pageWidths == null) {
            return;
        }
        // Page sizes follow the width, so the current page is put back at the top.
        moveTo(currentXOffset, -pageOffset(currentPage));
        showIfReady();
    }

    private float scale() {
        return maxPageWidth > 0 ? getWidth() / maxPageWidth : 0;
    }

    private float pageWidth(int page) {
        return pageWidths[page] * scale();
    }

    private float pageHeight(int page) {
        return pageHeights[page] * scale();
    }

    // Distance from the top of the document to the top of the page.
    private float pageOffset(int page) {
        float offset = 0;
        for (int i = 0; i < page && i < getPageCount(); i++) {
            offset += pageHeight(i) + spacingPx;
        }
        return offset;
    }

    private float docLen() {
        int count = getPageCount();
        if (count == 0) {
            return 0;
        }
        return pageOffset(count - 1) + pageHeight(count - 1);
    }

    public int getPageCount() {
        return pageWidths == null ? 0 : pageWidths.length;
    }

    /**
     * Shows the page at the top of the view (or as far as the end of the document allows) and
     * reports it to onPageChange, even when it is the current page. Out-of-range pages are
     * clamped. The move is not animated here.
     */
    public void jumpTo(int page, boolean withAnimation) {
        if (getPageCount() == 0) {
            return;
        }
        page = Math.max(0, Math.min(page, getPageCount() - 1));
        moveTo(currentXOffset, -pageOffset(page));
        showPage(page);
    }

    private void showPage(int page) {
        currentPage = page;
        loadPages();
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageChanged(page, getPageCount());
        }
    }

    /**
     * Offsets are 0 at the top of the document and negative further down. The Y offset is clamped
     * to the document's ends, and a document shorter than the view is centred. The current page
     * is not changed.
     */
    public void moveTo(float offsetX, float offsetY) {
        // Pages fill the view's width, so there is nothing to move sideways.
        currentXOffset = 0;
        float contentHeight = docLen();
        if (contentHeight < getHeight()) {
            offsetY = (getHeight() - contentHeight) / 2;
        } else if (offsetY > 0) {
            offsetY = 0;
        } else if (offsetY + contentHeight < getHeight()) {
            offsetY = getHeight() - contentHeight;
        }
        currentYOffset = offsetY;
        invalidate();
    }

    public float getCurrentYOffset() {
        return currentYOffset;
    }

    // Nothing is rendered in parts here, so this only redraws.
    public void loadPages() {
        invalidate();
    }

    /**
     * How far the view is scrolled through the document, from 0 (top) to 1 (bottom).
     */
    public float getPositionOffset() {
        float scrollable = docLen() - getHeight();
        if (scrollable <= 0) {
            return 0;
        }
        return Math.max(0, Math.min(1, -currentYOffset / scrollable));
    }

    /**
     * The page found at that fraction of the document's length.
     */
    public int getPageAtPositionOffset(float positionOffset) {
        float offset = docLen() * positionOffset;
        int page = 0;
        for (int i = 1; i < getPageCount(); i++) {
            if (pageOffset(i) - spacingPx / 2f >= offset) {
                break;
            }
            page = i;
        }
        return page;
    }

    // Pages are always fitted to the view's width here, so this only redraws.
    public void fitToWidth() {
        invalidate();
    }

    public void fitToWidth(int page) {
        if (!shown) {
            Log.e(TAG, "Cannot fit, document not rendered yet");
            return;
        }
        jumpTo(page, false);
    }

    // pdfium's Meta can only be filled from its own package, so an empty one is returned.
    public PdfDocument.Meta getDocumentMeta() {
        if (pageWidths == null) {
            return null;
        }
        return new PdfDocument.Meta();
    }

    // Bookmarks are not read.
    public List<PdfDocument.Bookmark> getTableOfContents() {
        return new ArrayList<PdfDocument.Bookmark>();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        for (int i = 0; i < count; i++) {
            float top = currentYOffset + pageOffset(i);
            float bottom = top + pageHeight(i);
            if (bottom < 0 || top > getHeight()) {
                continue;
            }
            float left = currentXOffset + (getWidth() - pageWidth(i)) / 2;
            paint.setColor(Color.WHITE);
            canvas.drawRect(left, top, left + pageWidth(i), bottom, paint);
            paint.setColor(Color.BLACK);
            canvas.drawText((i + 1) + " / " + count, getWidth() / 2f, (top + bottom) / 2, paint);
        }
    }
}
