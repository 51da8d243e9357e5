// Stand-in for the Tencent X5 WebSettings. What the obfuscated setters set is not known here, so they are kept
// without effect, but for the layout algorithm and render priority that their arguments name;
// WebView itself turns on JavaScript and DOM storage, which the page needs.
package com.tencent.smtt.sdk;

import android.webkit.WebSettings;

public class o {
    public enum a_2 { NARROW_COLUMNS }

    public enum b { ON_DEMAND }

    public enum c { HIGH }

    private final WebSettings settings;

    o(WebSettings settings) {
        this.settings = settings;
    }

    public void a(a_2 algorithm) {
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.valueOf(algorithm.name()));
    }

    @SuppressWarnings("deprecation")
    public void a(c priority) {
        settings.setRenderPriority(WebSettings.RenderPriority.valueOf(priority.name()));
    }

    public void a(b state) {
    }

    public void a(boolean on) {
    }

    public void b(boolean on) {
    }

    public void c(boolean on) {
    }

    public void d(boolean on) {
    }

    public void e(boolean on) {
    }

    public void f(boolean on) {
    }

    public void g(boolean on) {
    }

    public void h(boolean on) {
    }

    public void i(boolean on) {
    }

    public void j(boolean on) {
    }

    public void k(boolean on) {
    }

    public void l(boolean on) {
    }

    public void a(long size) {
    }

    public void a(int value) {
    }
}
