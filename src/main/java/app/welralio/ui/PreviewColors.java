/*
 * Value holder for six preview colours that also exposes five of them under role names set in the
 * constructor. equals, hashCode and toString read only the six constructor arguments; the role
 * fields are copies of those, so they can never make two instances differ.
 */
package app.welralio.ui;

import app.util.CommonUtils;

public final class PreviewColors {
    public final int canvas;
    public final int panel;
    public final int ink;
    public final int secondary;
    /**
     * primary has no counterpart among the role-named fields below.
     */
    public final int primary;
    public final int accent;
    // The same colours under the names the guide reads.
    public final int background;
    public final int surface;
    public final int text;
    public final int mutedText;
    public final int selectedTab;

    public PreviewColors(int canvas, int panel, int ink, int secondary, int primary, int accent) {
        this.canvas = canvas;
        this.panel = panel;
        this.ink = ink;
        this.secondary = secondary;
        this.primary = primary;
        this.accent = accent;
        this.background = canvas;
        this.surface = panel;
        this.text = ink;
        this.mutedText = secondary;
        this.selectedTab = accent;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PreviewColors)) {
            return false;
        }
        PreviewColors previewColors = (PreviewColors) other;
        if (this.canvas != previewColors.canvas) {
            return false;
        }
        if (this.panel != previewColors.panel) {
            return false;
        }
        if (this.ink != previewColors.ink) {
            return false;
        }
        if (this.secondary != previewColors.secondary) {
            return false;
        }
        if (this.primary != previewColors.primary) {
            return false;
        }
        if (this.accent != previewColors.accent) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // canvas is multiplied by 31 first, then panel, ink, secondary and primary are folded in
        // through hashCombineWithInt in declaration order, and accent is added last without a
        // multiply. Any field added to equals must join this chain too.
        int hashcode = Integer.hashCode(this.canvas) * 31;
        int hashcode2 = CommonUtils.hashCombineWithInt(this.panel, hashcode, 31);
        int hashcode3 = CommonUtils.hashCombineWithInt(this.ink, hashcode2, 31);
        int hashcode4 = CommonUtils.hashCombineWithInt(this.secondary, hashcode3, 31);
        int hashcode5 = CommonUtils.hashCombineWithInt(this.primary, hashcode4, 31);
        return Integer.hashCode(this.accent) + hashcode5;
    }

    /**
     * Only the six base colours are printed; the role-named copies are left out.
     */
    public final String toString() {
        return "PreviewColors(canvas=" + this.canvas + ", panel=" + this.panel + ", ink=" + this.ink + ", secondary=" + this.secondary + ", primary=" + this.primary + ", accent=" + this.accent + ")";
    }
}
