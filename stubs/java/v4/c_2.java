// Stand-in for AndroidPdfViewer's page fit policy (com.github.barteksc.pdfviewer.util.FitPolicy,
// not served), under the name InformationRulesActivity imports; taken by PDFView's e(...).
package v4;

public enum c_2 {
    WIDTH
}
