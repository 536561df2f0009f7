// Part of the PDFView stand-in (see PDFView.java): the android-pdf-viewer 2.x listener signature.
package com.github.barteksc.pdfviewer.listener;

public interface OnRenderListener {

    /**
     * Called once, when the document is first shown at a known view size.
     */
    void onInitiallyRendered(int nbPages, float pageWidth, float pageHeight);
}
