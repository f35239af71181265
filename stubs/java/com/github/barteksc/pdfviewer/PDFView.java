// Stand-in for AndroidPdfViewer's PDFView (com.github.barteksc.pdfviewer, native PDF renderer, not
// served), with the members InformationRulesActivity calls: fromAsset, then the configurator's
// defaultPage, enableSwipe, swipeHorizontal, pageFitPolicy, c (a boolean option the call does not
// name) and load. It renders nothing: load opens the asset and logs if it is missing.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

import com.github.barteksc.pdfviewer.util.FitPolicy;

public class PDFView extends View {

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(assetName);
    }

    public class Configurator {
        private final String assetName;

        Configurator(String assetName) {
            this.assetName = assetName;
        }

        /**
         * Each option method here ignores its argument and returns this; in AndroidPdfViewer these
         * set the first page, swiping and page fit that load applies.
         */
        public Configurator defaultPage(int defaultPage) {
            return this;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            return this;
        }

        public Configurator c(boolean enabled) {
            return this;
        }

        public Configurator pageFitPolicy(FitPolicy fitPolicy) {
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            return this;
        }

        /**
         * Here load only opens the asset, logs its size and closes it; AndroidPdfViewer's load
         * decodes the document and renders its pages into the view.
         */
        public void load() {
            try (InputStream in = getContext().getAssets().open(assetName)) {
                Log.i("PDFView", assetName + ": " + in.available() + " bytes");
            } catch (IOException e) {
                Log.e("PDFView", "cannot open " + assetName, e);
            }
        }
    }
}
