/**
 * Shadowed label display.
 */
public final class ShadowedLabel extends Drawable {

    public String text;
    public int fontSize;
    public int color;
    /**
     * -1 draws the whole text. Any other value draws only the characters before that index, for
     * example "SCO" from "SCORE" with 3.
     */
    public int shadowOffset;
    public int shadowColor;
    /**
     * Adds one extra copy in shadowColor at (+1, +1).
     */
    public boolean hasOutline;
    public int outlineColor;
    /**
     * Adds four copies in outlineColor, one pixel left, right, up and down, forming a ring.
     */
    public boolean hasShadow;

    private int cacheX;
    private int cacheY;
    private int cacheZ;
    private boolean dirty;

    public ShadowedLabel() {
        resetFields();
    }

    /**
     * Fields are cleared before the base reset runs.
     */
    public final void reset() {
        resetFields();
        super.reset();
    }

    /**
     * outlineColor is not touched here, so it keeps any earlier value across reset.
     */
    private void resetFields() {
        this.text = null;
        this.fontSize = 20;
        this.color = 0;
        this.shadowOffset = -1;
        this.shadowColor = 0x42424A;
        this.hasOutline = false;
        this.hasShadow = false;
        this.cacheX = 0;
        this.cacheY = 0;
        this.cacheZ = 0;
        this.dirty = false;
    }

    @Override
    public final void update() {
    }

    @Override
    public final void drawFrame(ScreenRenderer renderer, int originX, int originY) {
        if (text == null) return;

        int x = originX + getOffsetX();
        int y = originY + getOffsetY();

        if (shadowOffset == -1) {
            if (hasShadow) {
                renderer.drawText(outlineColor, text, x + 1, y, fontSize);
                renderer.drawText(outlineColor, text, x - 1, y, fontSize);
                renderer.drawText(outlineColor, text, x, y - 1, fontSize);
                renderer.drawText(outlineColor, text, x, y + 1, fontSize);
            }
            if (hasOutline) {
                renderer.drawText(shadowColor, text, x + 1, y + 1, fontSize);
            }
            renderer.drawText(color, text, x, y, fontSize);
        } else {
            // Draw only the leading part of the text, limited by shadowOffset
            if (hasShadow) {
                renderer.drawTextSubstring(outlineColor, text, 0, shadowOffset, x + 1, y, fontSize);
                renderer.drawTextSubstring(outlineColor, text, 0, shadowOffset, x - 1, y, fontSize);
                renderer.drawTextSubstring(outlineColor, text, 0, shadowOffset, x, y - 1, fontSize);
                renderer.drawTextSubstring(outlineColor, text, 0, shadowOffset, x, y + 1, fontSize);
            }
            if (hasOutline) {
                renderer.drawTextSubstring(shadowColor, text, 0, shadowOffset, x + 1, y + 1, fontSize);
            }
            renderer.drawTextSubstring(color, text, 0, shadowOffset, x, y, fontSize);
        }
    }
}
