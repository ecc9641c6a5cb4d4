/*
 * Turns keypad presses into characters for an EditableText host, with multi-tap cycling. Static
 * tables built at class load hold per-key letters, digits and extra symbols; setMode merges them
 * into the static keyMap for the host's mode, and handleKey rebuilds that map whenever the host's
 * mode differs. handleNumericKey inserts one digit and sets numericPending, which makes the next
 * handleKey call do nothing but clear it. keyMap, keyMode and capsLock are static, so all
 * instances share them.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;

public final class T9Input {
   private EditableText host = null;
   private static boolean capsLock;
   private static Hashtable keyMap = new Hashtable();
   private static Hashtable modeTables = new Hashtable();
   private long lastKeyTime = 0L;
   /**
    * cycleIndex is the position within the current key's characters; lastKey and lastKeyTime
    * decide whether the next press cycles instead of inserting.
    */
   private int cycleIndex;
   private String pendingKey;
   private String lastKey;
   private boolean numericPending;
   private static int keyMode;
   private static Hashtable modeIds = new Hashtable();

   public T9Input(EditableText host) {
      this.host = host;
      this.setMode(this.host.getMode());
   }

   /**
    * Keys come only from the letters table, so only "0" to "9" enter the map. In mode 0, key "2"
    * maps to "ABC2", "1" to "1.-@" and "0" to "0 ". Without a letters table the map stays empty.
    */
   private void setMode(int mode) {
      keyMode = mode;
      keyMap.clear();
      Hashtable letters;
      if ((letters = (Hashtable)modeTables.get("letters")) == null) {
         return;
      } else {
         Hashtable lettersTable;
         Enumeration keys = (lettersTable = (Hashtable)modeTables.get("letters")) == null?null:lettersTable.keys();
         letters = (Hashtable)modeTables.get("letters");
         Hashtable numbers = (Hashtable)modeTables.get("numbers");
         Hashtable alternatives = (Hashtable)modeTables.get("alternative");
         switch(mode) {
         case 0:
            while(keys.hasMoreElements()) {
               String key = (String)keys.nextElement();
               String chars = "";
               if (letters.containsKey(key)) {
                  chars = chars.concat((String)letters.get(key));
               }

               if (numbers.containsKey(key)) {
                  chars = chars.concat((String)numbers.get(key));
               }

               if (alternatives.containsKey(key)) {
                  chars = chars.concat((String)alternatives.get(key));
               }

               keyMap.put(key, chars);
            }
            break;
         case 1:
            while(keys.hasMoreElements()) {
               String key = (String)keys.nextElement();
               String chars = "";
               if (letters.containsKey(key)) {
                  chars = chars.concat((String)letters.get(key));
               }

               keyMap.put(key, chars);
            }
            break;
         case 2:
            while(keys.hasMoreElements()) {
               String key = (String)keys.nextElement();
               String chars = "";
               if (numbers.containsKey(key)) {
                  chars = chars.concat((String)numbers.get(key));
               }

               keyMap.put(key, chars);
            }
            break;
         // Modes 3 and 4 and unknown modes leave the map empty, so handleKey accepts no key.
         case 3:
         default:
            break;
         case 4:
            while(keys.hasMoreElements()) {
               keys.nextElement();
            }
         }

      }
   }

   /**
    * Returns "0" to "9" for digit keys and null for anything else. # toggles the shared caps flag
    * and * steps a changeable host through modes 0, 1 and 2 (3 goes to 1, 4 to 2); both return
    * null, so handleKey reports them unhandled. A disabled host gets null with no side effect.
    */
   private String translateKey(int keyCode) {
      if (!this.host.isEnabled()) {
         return null;
      } else {
         String key = null;
         switch(keyCode) {
         case Canvas.KEY_POUND:
            capsLock = !capsLock;
            break;
         case Canvas.KEY_STAR:
            if (this.host.isModeChangeable()) {
               this.host.setMode((this.host.getMode() + 1) % 3);
            }
            break;
         case Canvas.KEY_NUM0:
            key = "0";
            break;
         case Canvas.KEY_NUM1:
            key = "1";
            break;
         case Canvas.KEY_NUM2:
            key = "2";
            break;
         case Canvas.KEY_NUM3:
            key = "3";
            break;
         case Canvas.KEY_NUM4:
            key = "4";
            break;
         case Canvas.KEY_NUM5:
            key = "5";
            break;
         case Canvas.KEY_NUM6:
            key = "6";
            break;
         case Canvas.KEY_NUM7:
            key = "7";
            break;
         case Canvas.KEY_NUM8:
            key = "8";
            break;
         case Canvas.KEY_NUM9:
            key = "9";
         }

         return key;
      }
   }

   public final boolean handleKey(int keyCode) {
      // Rebuilds the map after a mode change, such as one made by a * press on the previous call.
      if (keyMode != this.host.getMode()) {
         this.setMode(this.host.getMode());
      }

      // The press after handleNumericKey is consumed here and reported as handled.
      if (this.numericPending) {
         this.numericPending = false;
         return true;
      } else {
         this.pendingKey = this.translateKey(keyCode);
         if (this.pendingKey == null) {
            return false;
         } else if (keyMap != null && !keyMap.isEmpty()) {
            if (this.pendingKey != null) {
               String text = this.host.getText();
               String mapped;
               // A key with an empty mapping, such as "0" in mode 1, returns false.
               if ((mapped = (String)keyMap.get(this.pendingKey)) != null && mapped.length() != 0) {
                  String chars;
                  if (capsLock) {
                     chars = mapped.toUpperCase();
                  } else {
                     chars = mapped.toLowerCase();
                  }

                  // A repeated press of the same key within 750 ms cycles through its characters.
                  if (this.pendingKey.equals(this.lastKey) && System.currentTimeMillis() - this.lastKeyTime <= 750L) {
                     // In mode 1, three quick presses of 2 insert 'a', then replace it with 'b'
                     // and 'c'; a fourth press wraps to 'a'. Replacing doesn't grow the text, so
                     // the length limit isn't checked here.
                     if (this.cycleIndex < chars.length() - 1) {
                        ++this.cycleIndex;
                     } else {
                        this.cycleIndex = 0;
                     }

                     this.lastKeyTime = System.currentTimeMillis();
                     this.host.replaceLastChar(chars.charAt(this.cycleIndex));
                  } else if (text.length() < this.host.getMaxLength()) {
                     this.lastKey = this.pendingKey;
                     this.cycleIndex = 0;
                     this.lastKeyTime = System.currentTimeMillis();
                     this.host.insertChar(chars.charAt(this.cycleIndex));
                  }

                  this.pendingKey = null;
                  // A single-character mapping has nothing to cycle, so clearing lastKey makes the
                  // next press insert another character.
                  if (chars.length() <= 1) {
                     this.lastKey = null;
                  }
               } else {
                  this.pendingKey = null;
                  return false;
               }
            }

            return true;
         } else {
            return false;
         }
      }
   }

   /**
    * numericPending is set before the key is checked, so it stays set even when this returns
    * false. The digit comes from the numbers table in any mode, and lastKey is cleared so a
    * following press starts a new character.
    */
   public final boolean handleNumericKey(int keyCode) {
      if (this.numericPending) {
         return true;
      } else {
         this.numericPending = true;
         this.pendingKey = this.translateKey(keyCode);
         if (this.pendingKey == null) {
            return false;
         } else {
            if (this.pendingKey != null) {
               Hashtable numbers;
               if ((numbers = (Hashtable)modeTables.get("numbers")) == null) {
                  return false;
               }

               String digit;
               if ((digit = (String)numbers.get(this.pendingKey)) == null || digit == "") {
                  return false;
               }

               if (this.host.getText().length() < this.host.getMaxLength()) {
                  this.host.insertChar(digit.charAt(0));
                  this.lastKey = null;
               }
            }

            return true;
         }
      }
   }

   public final boolean clearNumericPending() {
      this.numericPending = false;
      return true;
   }

   static {
      // Builds the shared tables once per class load; letters hold nothing for 0 and 1, and the
      // alternative table gives them a space and ".-@".
      if (modeTables.isEmpty()) {
         modeTables.clear();
         Hashtable table = new Hashtable(10);
         table.put("0", "");
         table.put("1", "");
         table.put("2", "ABC");
         table.put("3", "DEF");
         table.put("4", "GHI");
         table.put("5", "JKL");
         table.put("6", "MNO");
         table.put("7", "PQRS");
         table.put("8", "TUV");
         table.put("9", "WXYZ");
         modeTables.put("letters", table);
         table = new Hashtable(10);
         table.put("0", "0");
         table.put("1", "1");
         table.put("2", "2");
         table.put("3", "3");
         table.put("4", "4");
         table.put("5", "5");
         table.put("6", "6");
         table.put("7", "7");
         table.put("8", "8");
         table.put("9", "9");
         modeTables.put("numbers", table);
         table = new Hashtable(10);
         table.put("0", " ");
         table.put("1", ".-@");
         modeTables.put("alternative", table);
         capsLock = false;
      }

      // Maps mode names to the mode numbers used by setMode, stored as strings.
      if (modeIds.isEmpty()) {
         modeIds.put("all", Integer.toString(0));
         modeIds.put("abc", Integer.toString(1));
         modeIds.put("custom", Integer.toString(4));
         modeIds.put("num", Integer.toString(2));
         modeIds.put("none", Integer.toString(3));
      }

   }
}
