// Part of the PDFView stand-in (see PDFView.java): the android-pdf-viewer 2.x listener signature.
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {

    void loadComplete(int nbPages);
}
