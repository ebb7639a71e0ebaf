/*
 * Paints a white screen ruled with black lines every ten pixels in both directions. Each vertical
 * line is numbered along the top edge and each horizontal line along the left edge.
 */
package org.zalrelin.midp.tester;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class GridCanvas extends Canvas {
   public static boolean active;

   private static final int GRID_SPACING = 10;

   private Font font;

   public GridCanvas() {
      this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   }

   public void paint(Graphics g) {
      int w = getWidth();
      int h = getHeight();

      g.setColor(0xffffff);
      g.fillRect(0, 0, w, h);

      g.setColor(0x000000);
      g.setFont(font);

      for (int x = 0; x < w; x += GRID_SPACING) {
         g.drawLine(x, 0, x, h);
         // Labels count from one and sit one pixel right of their line: the line at x = 20 is
         // labelled 20 / 10 + 1 = 3.
         g.drawString(String.valueOf(x / GRID_SPACING + 1), x + 1, 0, Graphics.TOP | Graphics.LEFT);
      }

      for (int y = 0; y < h; y += GRID_SPACING) {
         g.drawLine(0, y, w, y);
         g.drawString(String.valueOf(y / GRID_SPACING + 1), 1, y, Graphics.TOP | Graphics.LEFT);
      }
   }
}
