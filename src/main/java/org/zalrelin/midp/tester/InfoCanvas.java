/*
 * Shows the most recent key event on a bordered white screen with a centred heading. Below it come
 * lines for the key code, its character when printable, and its game action when it has one.
 * keyPressed and keyRepeated store the code and request a repaint, so paint reflects the last key.
 * While the stored code is zero, a single placeholder line is shown instead.
 */
package org.zalrelin.midp.tester;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class InfoCanvas extends Canvas {
   private Font font;
   private int lastKey;
   public static int paintCount;

   public InfoCanvas() {
      this.font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   }

   public void paint(Graphics g) {
      g.setColor(0xffffff);
      g.fillRect(0, 0, getWidth(), getHeight());

      g.setColor(0x000000);
      g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);

      g.setFont(font);
      int lineSpacing = g.getFont().getHeight();
      // y grows by one font height before each line is drawn, so the first detail line sits one
      // font height below the heading.
      int y = 1;

      g.drawString(decode(""), getWidth() / 2, 1, Graphics.HCENTER | Graphics.TOP);

      if (lastKey == 0) {
         g.drawString(decode(""), 1, y += lineSpacing, Graphics.LEFT | Graphics.TOP);
      } else {
         g.drawString(decode("") + String.valueOf(lastKey), 1, y += lineSpacing,
            Graphics.LEFT | Graphics.TOP);

         // Negative codes and codes below 0x20 get no character line; code 65, for instance, is
         // drawn as 'A'.
         if (lastKey >= 0x0020) {
            g.drawString(decode("") + (char) lastKey, 1, y += lineSpacing,
               Graphics.LEFT | Graphics.TOP);
         }

         // A result of 0 means the key maps to no game action, so that line is left out.
         int gameAction = getGameAction(lastKey);

         if (gameAction != 0)
            g.drawString(decode("") + String.valueOf(gameAction), 1, y += lineSpacing,
               Graphics.LEFT | Graphics.TOP);
      }

      // Paints are counted only while GridCanvas.active is true, and Tester's constructor reads
      // this count.
      if (GridCanvas.active)
         ++paintCount;
   }

   public void keyPressed(int keyCode) {
      lastKey = keyCode;
      repaint();
   }

   public void keyRepeated(int keyCode) {
      lastKey = keyCode;
      repaint();
   }

   /**
    * Releases are ignored, so the last pressed key stays on screen.
    */
   public void keyReleased(int keyCode) {
   }

   //
   // Decodes a string stored XOR-ed with a repeating
   // five-character key.
   //
   private static String decode(String str)
   {
      // XOR with the same key undoes itself, and the key cycles with the index, so characters 0, 5
      // and 10 all use the first value.
      char[] chars = str.toCharArray();
      int i = 0;

      while (i < chars.length) {
         int key;

         switch (i % 5) {
            case 0:
               key = 76;
               break;
            case 1:
               key = 47;
               break;
            case 2:
               key = 84;
               break;
            case 3:
               key = 6;
               break;
            default:
               key = 32;
               break;
         }

         chars[i] ^= key;
         i++;
      }

      return new String(chars);
   }
}
