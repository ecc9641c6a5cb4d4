/*
 * Opens named resources either from a slice of a pack file listed in a static index or straight
 * from the classpath. readIndex parses a pack's header and table of 64-byte records into PackEntry
 * objects. open matches a path's last segment against that index, so a pack must be indexed before
 * open can find its entries; otherwise open falls back to a classpath lookup. A stream opened from
 * a pack keeps its entry, and available then reports that entry's size.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class ResourceStream extends DataInputStream {
   private static Vector packIndex = new Vector(0, 1);
   private PackEntry entry = null;
   private static Class resourceStreamClass;
   private static Class midletClass;

   private ResourceStream(InputStream stream) {
      super(stream);
      this.entry = null;
   }

   /**
    * Only the part after the last '/' is matched, and the match is exact, so equal file names in
    * different folders resolve to the first indexed entry.
    */
   public static ResourceStream open(String path) {
      ResourceStream result = null;
      InputStream stream = null;
      PackEntry found = null;
      String fileName = path;
      String[] parts;
      if ((parts = TextWrapper.split('/', path)) != null && parts.length > 0) {
         fileName = parts[parts.length - 1];
      }

      for(int index = 0; index < packIndex.size(); ++index) {
         PackEntry candidate;
         if ((candidate = (PackEntry)packIndex.elementAt(index)).entryName.compareTo(fileName) == 0) {
            found = candidate;
            break;
         }
      }

      // The pack resource is opened and skipped forward to the entry's offset; a failure is
      // printed and leaves stream null, which falls through to the classpath lookup.
      if (found != null) {
         try {
            (stream = (resourceStreamClass == null?(resourceStreamClass = loadClass("unnamed.ResourceStream")):resourceStreamClass).getResourceAsStream(found.packName)).skip(found.offset);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      // A leading '/' is added when missing; an empty path throws inside the try, the error is
      // printed, and open returns null.
      if (stream == null) {
         try {
            if (path.charAt(0) == '/') {
               stream = (midletClass == null?(midletClass = loadClass("jo.mrd.microedition.midlet.MIDlet")):midletClass).getResourceAsStream(path);
            } else {
               stream = (midletClass == null?(midletClass = loadClass("jo.mrd.microedition.midlet.MIDlet")):midletClass).getResourceAsStream(new StringBuffer().append("/").append(path).toString());
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      if (stream != null) {
         result = new ResourceStream(stream);
         if (found != null) {
            result.entry = found;
         }
      }

      return result;
   }

   public int available() throws IOException {
      return this.entry != null?this.entry.size:super.available();
   }

   // Pack header: magic, table offset, table size; the table holds 64-byte records
   // with a zero-terminated name, the data offset at +56 and the data size at +60.
   public static void readIndex(String packName) {
      // Every exception, including the bad-magic and bad-record ones thrown below, is swallowed,
      // so records indexed before a failure stay in the index.
      try {
         InputStream headerStream = (midletClass == null?(midletClass = loadClass("jo.mrd.microedition.midlet.MIDlet")):midletClass).getResourceAsStream(packName);
         byte[] header = new byte[12];
         int headerLength = 0;

         int value;
         while((value = headerStream.read()) != -1 && headerLength < header.length) {
            header[headerLength++] = (byte)value;
         }

         headerStream.close();

         int magic = readLeInt(header, 0);
         int tableOffset = readLeInt(header, 4);
         int tableSize = readLeInt(header, 8);
         // Only two magic values are accepted; tableSize / 64 gives the record count, so trailing
         // bytes that don't fill a record are ignored.
         if (magic == 1397905257 || magic == 1262698832) {
            int recordCount = tableSize / 64;
            byte[] table = new byte[tableSize];
            InputStream tableStream;
            (tableStream = (midletClass == null?(midletClass = loadClass("jo.mrd.microedition.midlet.MIDlet")):midletClass).getResourceAsStream(packName)).skip(tableOffset);
            int tableLength = 0;

            int read;
            while((read = tableStream.read()) != -1 && tableLength < table.length) {
               table[tableLength++] = (byte)read;
            }

            tableStream.close();

            for(int record = 0; record < recordCount; ++record) {
               int nameLength;
               // Record n starts at n << 6, that is n × 64; its name runs to the first zero byte,
               // and records with an empty name are skipped.
               for(nameLength = 0; table[(record << 6) + nameLength] != 0; ++nameLength) {
               }

               if (nameLength > 0) {
                  String entryName = new String(table, record << 6, nameLength);
                  int dataOffset = readLeInt(table, (record << 6) + 56);
                  int dataSize = readLeInt(table, (record << 6) + 60);
                  if (dataSize <= 0 || dataOffset <= 0) {
                     throw new NullPointerException("bad pak info");
                  }

                  PackEntry packEntry;
                  (packEntry = new PackEntry()).packName = packName;
                  packEntry.entryName = entryName;
                  packEntry.offset = dataOffset;
                  packEntry.size = dataSize;
                  packIndex.addElement(packEntry);
               }
            }

            return;
         } else {
            throw new NullPointerException("no ident");
         }
      } catch (Exception e) {
      }
   }

   /**
    * Little-endian: bytes 01 02 00 00 give 0x0201 = 513.
    */
   private static int readLeInt(byte[] data, int offset) {
      return (data[offset + 3] & 255) << 24 | (data[offset + 2] & 255) << 16 | (data[offset + 1] & 255) << 8 | data[offset] & 255;
   }

   /**
    * Callers cache the loaded class in static fields.
    */
   private static Class loadClass(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
}
