/*
 * Lets other code drive a page's loading and help texts without touching its views.
 */
package ui;

/**
 * A page that shows a loading text and a help text (the add-device pages).
 */
public interface LoadingView {

    void setLoadingText(String str);

    void setHelpVisibility(int visibility);

    void setLoadingVisibility(int visibility);
}
