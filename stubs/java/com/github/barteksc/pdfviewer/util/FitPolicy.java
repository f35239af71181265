// Stand-in for AndroidPdfViewer's page fit policy (not served); taken by PDFView's pageFitPolicy(...).
package com.github.barteksc.pdfviewer.util;

/**
 * This stub has only WIDTH; AndroidPdfViewer's FitPolicy also has HEIGHT and BOTH.
 */
public enum FitPolicy {
    WIDTH
}
