package com.almemex.mobile;

/**
 * A link that the app does not know opens as a plain page: the same screen as InAppView.
 */
public class PageView extends InAppView {
}
