// Part of the PDFView stand-in (see PDFView.java): the android-pdf-viewer 2.x listener signature.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {

    /**
     * @param page      the new page, 0-based
     * @param pageCount the number of pages
     */
    void onPageChanged(int page, int pageCount);
}
