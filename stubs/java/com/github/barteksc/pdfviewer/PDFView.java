// Stand-in for AndroidPdfViewer's PDFView (com.github.barteksc.pdfviewer, native PDF renderer, not
// served), with the short member names InformationRulesActivity calls: u(asset) = fromAsset, then
// the configurator's a = defaultPage, b = enableSwipe, f = swipeHorizontal, e = pageFitPolicy,
// c = one boolean option, d = load. It renders nothing: load opens the asset and logs if it is
// missing.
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

    public Configurator u(String assetName) {
        return new Configurator(assetName);
    }

    public class Configurator {
        private final String assetName;

        Configurator(String assetName) {
            this.assetName = assetName;
        }

        public Configurator a(int defaultPage) {
            return this;
        }

        public Configurator b(boolean enableSwipe) {
            return this;
        }

        public Configurator c(boolean enabled) {
            return this;
        }

        public Configurator e(FitPolicy fitPolicy) {
            return this;
        }

        public Configurator f(boolean swipeHorizontal) {
            return this;
        }

        public void d() {
            try (InputStream in = getContext().getAssets().open(assetName)) {
                Log.i("PDFView", assetName + ": " + in.available() + " bytes");
            } catch (IOException e) {
                Log.e("PDFView", "cannot open " + assetName, e);
            }
        }
    }
}
