/*
 * These tests start the Tester MIDlet fresh in headless MicroEmulator before each test and act as
 * its user by sending commands and key events through the emulator's DisplayAccess. They check the
 * result by the current screen's class name suffix, by the text of a one-item Form, or by
 * comparing painted pixels with a reference drawn in keyScreen. Every read goes through current(),
 * which first waits for the emulator's event queue, so commands and setCurrent calls have taken
 * effect before anything is inspected.
 */
package org.zalrelin.midp.tester;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;
import org.microemu.device.ui.CommandUI;

/**
 * Drives Tester in MicroEmulator as its user does. MicroEmulator loads the
 * MIDlet's classes itself, so screens are told apart by class name.
 */
public class TesterTest {
   private DisplayAccess display;

   @Before
   public void start() {
      // The launch must come first: the next line asks the bridge for whichever MIDlet is now
      // current.
      Headless.main(new String[] { Tester.class.getName() });
      display = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
   }

   @Test
   public void startShowsKeyCodesWithMenuAndExit() {
      assertShows("InfoCanvas");
      // With no lines, keyScreen gives the bordered blank screen expected before any key is
      // pressed.
      assertArrayEquals(keyScreen(), paint());
      command(Command.SCREEN);
      command(Command.EXIT);
   }

   @Test
   public void keyCodesPaintCodeCharacterAndGameAction() {
      display.keyPressed('1');
      // Key '1' traces to code 49, character "1" and game action 9, drawn as three lines.
      assertArrayEquals(keyScreen("49", "1", "9"), paint());
      display.keyRepeated(-2);
      // Code -2 has no printable character, so only two lines appear, with game action 6.
      assertArrayEquals(keyScreen("-2", "6"), paint());
      display.keyReleased('5');
      // A release does not change the screen: the earlier repeat's reading stays.
      assertArrayEquals(keyScreen("-2", "6"), paint());
   }

   @Test
   public void menuOpensTheEntryChosenWithOk() {
      List menu = (List) run(command(Command.SCREEN));
      assertEquals(5, menu.size());
      // Entry 4 is picked with the OK command here, where open() uses List.SELECT_COMMAND.
      menu.setSelectedIndex(4, true);
      run(command(Command.OK));
      assertShows("GridCanvas");
      open(0);
      assertShows("InfoCanvas");
   }

   @Test
   public void memoryShowsTotalAndFreeMemory() {
      String[] reading = text(open(1)).split("\n");
      long total = Long.parseLong(reading[0]);
      long free = Long.parseLong(reading[1]);
      // The emulator runs in this JVM, so its total memory cannot exceed the host's maximum.
      assertTrue(0 < free && free <= total && total <= Runtime.getRuntime().maxMemory());
   }

   @Test
   public void propertiesShowSevenLines() {
      // The -1 limit keeps trailing empty pieces, so pieces minus one counts newlines: "a\nb\n"
      // gives 3 pieces, so 2.
      assertEquals(7, text(open(2)).split("\n", -1).length - 1);
   }

   @Test
   public void capabilitiesShowTheDevicesFigures() {
      Displayable keys = current();
      // The width and height are read from the key screen before the menu is opened.
      assertEquals("\n" + display.getDisplay().numColors() + "\n" + keys.getWidth() + "\n"
            + keys.getHeight() + "\n\n\n\n", text(open(3)));
   }

   @Test
   public void gridDrawsALineEveryTenPixels() {
      Displayable grid = open(4);
      assertShows("GridCanvas");
      int w = grid.getWidth();
      int h = grid.getHeight();
      int[] pixels = paint();
      // The bottom row is checked from x 20 on; alpha is masked off, and a pixel must be black
      // exactly when x is a multiple of 10.
      for (int x = 20; x < w; x++)
         assertEquals("x " + x, x % 10 == 0, (pixels[(h - 1) * w + x] & 0xffffff) == 0);
      for (int y = 20; y < h; y++)
         assertEquals("y " + y, y % 10 == 0, (pixels[y * w + w - 1] & 0xffffff) == 0);
   }

   @Test
   public void exitHandsBackToTheLauncher() {
      assertFalse(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
      // Not run(): the destroyed MIDlet's event queue no longer answers.
      display.commandAction(command(Command.EXIT), current());
      assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
   }

   @Test
   public void memoryReplacesItsEarlierReading() {
      open(1);
      // A second memory reading still leaves a single item in the form.
      assertEquals(1, ((Form) open(1)).size());
   }

   @Test
   public void backReturnsToTheScreenTheMenuCameFrom() {
      Displayable capabilities = open(3);
      run(command(Command.SCREEN));
      // Back must return the same screen object, not a new one.
      assertSame(capabilities, run(command(Command.BACK)));
   }

   /** Waits for the host's event queue, where setCurrent and key events go, then reads the screen. */
   private Displayable current() {
      // callSerially runs its task after the events already queued, so when the latch opens,
      // earlier setCurrent calls and key events are done; after 5 seconds the test fails.
      final CountDownLatch done = new CountDownLatch(1);
      display.getDisplay().callSerially(done::countDown);
      try {
         assertTrue(done.await(5, TimeUnit.SECONDS));
      } catch (InterruptedException e) {
         throw new AssertionError(e);
      }
      return display.getCurrent();
   }

   private Command command(int type) {
      // Settle first, so the commands read belong to the screen now shown.
      current();
      for (Object ui : display.getCurrentUI().getCommandsUI()) {
         Command c = ((CommandUI) ui).getCommand();
         if (c.getCommandType() == type)
            return c;
      }
      throw new AssertionError("no command of type " + type);
   }

   private Displayable run(Command c) {
      display.commandAction(c, current());
      return current();
   }

   private Displayable open(int entry) {
      List menu = (List) run(command(Command.SCREEN));
      menu.setSelectedIndex(entry, true);
      display.commandAction(List.SELECT_COMMAND, menu);
      return current();
   }

   private void assertShows(String screen) {
      // Matching "." plus the name keeps a class such as XGridCanvas from passing.
      assertTrue(current().getClass().getName().endsWith("." + screen));
   }

   private static String text(Displayable form) {
      assertEquals(1, ((Form) form).size());
      return ((StringItem) ((Form) form).get(0)).getText();
   }

   private int[] paint() {
      Displayable d = current();
      // The offscreen image matches the current screen's size, so pixel indexes line up with
      // keyScreen's.
      Image image = Image.createImage(d.getWidth(), d.getHeight());
      display.paint(image.getGraphics());
      return pixels(image);
   }

   private int[] keyScreen(String... lines) {
      Displayable d = current();
      int w = d.getWidth();
      int h = d.getHeight();
      Image image = Image.createImage(w, h);
      Graphics g = image.getGraphics();
      g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
      g.setColor(0xffffff);
      g.fillRect(0, 0, w, h);
      g.setColor(0x000000);
      g.drawRect(0, 0, w - 1, h - 1);
      for (int i = 0; i < lines.length; i++)
         g.drawString(lines[i], 1, 1 + (i + 1) * g.getFont().getHeight(), Graphics.LEFT | Graphics.TOP);
      return pixels(image);
   }

   private static int[] pixels(Image image) {
      int[] rgb = new int[image.getWidth() * image.getHeight()];
      // The scan length equals the width, so pixel (x, y) is at index y × width + x.
      image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
      return rgb;
   }
}
