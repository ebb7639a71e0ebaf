/*
 * Runs a device tester whose screens show key codes, heap figures, system properties, display
 * capabilities and a pixel grid. The constructor builds all the screens and fills the properties
 * and capabilities forms once. Each content screen carries the same menu and exit commands.
 * commandAction opens the menu and remembers the screen it came from; choosing an item switches
 * screens, and the memory form is rebuilt on each visit.
 */
package org.zalrelin.midp.tester;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

public class Tester extends MIDlet implements CommandListener {

   private Canvas infoCanvas;
   private Canvas gridCanvas = new GridCanvas();

   private Display display;
   /**
    * Holds the screen that was showing when the menu was opened, so the menu's back command
    * returns there.
    */
   private Displayable previous;

   private Command exitCommand = new Command(decode(""), Command.EXIT, 1);
   private Command menuCommand = new Command(decode(""), Command.SCREEN, 1);
   private Command backCommand = new Command(decode(""), Command.BACK, 1);
   private Command okCommand = new Command(decode(""), Command.OK, 1);

   private static final String[] menuItems =
   {
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
   };

   /**
    * Because the list is IMPLICIT, selecting an item fires List.SELECT_COMMAND, and the order of
    * the items fixes the indexes used in commandAction.
    */
   private List menu = new List(decode(""), List.IMPLICIT, menuItems, null);

   private Form memoryForm = new Form(decode(""));
   private Form propertiesForm = new Form(decode(""));
   private Form capabilitiesForm = new Form(decode(""));

   private static final String[] propertyKeys =
   {
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
   };

   public Tester() {
      super();

      infoCanvas = new InfoCanvas();
      infoCanvas.addCommand(menuCommand);
      infoCanvas.addCommand(exitCommand);
      infoCanvas.setCommandListener(this);

      memoryForm.addCommand(menuCommand);
      memoryForm.addCommand(exitCommand);
      memoryForm.setCommandListener(this);

      StringBuffer sb = new StringBuffer();

      // The flag shared with both canvases is flipped only if InfoCanvas has already counted a
      // paint, and that count grows only while the flag is true.
      if (InfoCanvas.paintCount != 0) {
         GridCanvas.active = !GridCanvas.active;
      }

      //
      // Reading system properties may be denied by the platform.
      //
      try {
         // A SecurityException from any lookup ends the loop, so lines already appended stay and
         // the remaining keys are replaced by a single note.
         for (int i = 0; i < propertyKeys.length; i++) {
            sb.append(describeProperty(propertyKeys[i])).append('\n');
         }
      } catch (SecurityException se) {
         sb.append(decode(""));
      }

      propertiesForm.append(sb.toString());
      propertiesForm.addCommand(menuCommand);
      propertiesForm.addCommand(exitCommand);
      propertiesForm.setCommandListener(this);

      sb = new StringBuffer();

      Display d = Display.getDisplay(this);

      sb.append(decode("") + (d.isColor() ? decode("") : decode(""))).append('\n');
      sb.append(decode("") + d.numColors()).append('\n');
      // The sizes are read before the canvas is first shown, and the text is fixed here.
      sb.append(decode("") + infoCanvas.getWidth()).append('\n');
      sb.append(decode("") + infoCanvas.getHeight()).append('\n');
      sb.append(decode("") + (infoCanvas.hasRepeatEvents() ? decode("") : decode(""))).append('\n');
      sb.append(decode("") + (infoCanvas.hasPointerEvents() ? decode("") : decode(""))).append('\n');
      sb.append(decode("") + (infoCanvas.hasPointerMotionEvents() ? decode("") : decode(""))).append('\n');
      sb.append(decode("") + (infoCanvas.isDoubleBuffered() ? decode("") : decode("")));

      capabilitiesForm.append(sb.toString());
      capabilitiesForm.addCommand(menuCommand);
      capabilitiesForm.addCommand(exitCommand);
      capabilitiesForm.setCommandListener(this);

      gridCanvas.addCommand(menuCommand);
      gridCanvas.addCommand(exitCommand);
      gridCanvas.setCommandListener(this);

      menu.addCommand(okCommand);
      menu.addCommand(backCommand);
      menu.setCommandListener(this);
   }

   /**
    * Sets the display field that commandAction uses, then starts on the key-code screen; resuming
    * after pauseApp lands there as well.
    */
   public void startApp() {
      display = Display.getDisplay(this);
      display.setCurrent(infoCanvas);
   }

   public void pauseApp() {
      display.setCurrent(null);
   }

   public void destroyApp(boolean unconditional) {
      pauseApp();
   }

   public void commandAction(Command c, Displayable d) {
      // Exit is checked first and returns at once, then notifyDestroyed tells the platform the
      // MIDlet has ended.
      if (c == exitCommand) {
         destroyApp(false);
         notifyDestroyed();
         return;
      }

      // OK and the implicit select both act on the highlighted index, and an index outside 0–4
      // leaves the screen unchanged.
      if (c == okCommand || c == List.SELECT_COMMAND) {
         switch (menu.getSelectedIndex()) {
            case 0: // Key codes
               display.setCurrent(infoCanvas);
               break;
            case 1: // Memory
               Runtime runtime = Runtime.getRuntime();

               // Replace any previous reading.
               while (memoryForm.size() != 0) {
                  // Items shift down after each delete, so removing index 0 until the size is zero
                  // empties the form.
                  memoryForm.delete(0);
               }

               memoryForm.append(
                     decode("") + runtime.totalMemory() + '\n' +
                     (decode("") + runtime.freeMemory()));

               display.setCurrent(memoryForm);
               break;
            case 2: // Properties
               display.setCurrent(propertiesForm);
               break;
            case 3: // Capabilities
               display.setCurrent(capabilitiesForm);
               break;
            case 4: // Grid
               display.setCurrent(gridCanvas);
               break;
            default:
               break;
         }

         return;
      }

      if (c == backCommand) {
         display.setCurrent(previous);
         return;
      }

      if (c == menuCommand) {
         // The current screen is saved before the switch, so back returns to whichever content
         // screen opened the menu.
         previous = display.getCurrent();
         display.setCurrent(menu);
      }
   }

   private String describeProperty(String key) {
      // A missing property yields null and gets its own text; a found value is followed by a
      // closing quote.
      String val = System.getProperty(key);

      return key + decode("")
            + (val == null ? decode("")
                           : val + '"');
   }

   //
   // Decodes a string stored XOR-ed with a repeating
   // five-character key.
   //
   private static String decode(String str)
   {
      // Uses the same XOR scheme as InfoCanvas.decode but with its own five key values.
      char[] chars = str.toCharArray();
      int i = 0;

      while (i < chars.length) {
         int key;

         switch (i % 5) {
            case 0:
               key = 92;
               break;
            case 1:
               key = 78;
               break;
            case 2:
               key = 14;
               break;
            case 3:
               key = 48;
               break;
            default:
               key = 48;
               break;
         }

         chars[i] ^= key;
         i++;
      }

      return new String(chars);
   }
}
