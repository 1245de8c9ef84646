/*
 * Static helpers that turn byte arrays into uppercase hex strings and back, and that build a
 * relative path from one file location to another.
 */
package de.teldelin.utilities;

import java.io.File;
import java.io.IOException;

public class Utility {
   public static String hexEncoding(byte[] bytes) {
      StringBuffer buffer = new StringBuffer();

      for(int i = 0; i < bytes.length; ++i) {
         String hex;
         // Negative bytes are sign-extended by toHexString, so only the last two digits are kept:
         // -1 gives "ffffffff", which becomes "FF".
         if ((hex = Integer.toHexString(bytes[i])).length() > 2) {
            hex = hex.substring(hex.length() - 2);
         }

         // Pads single digits so each byte takes exactly two characters: 10 gives "a", which
         // becomes "0A".
         if (hex.length() < 2) {
            hex = "0" + hex;
         }

         buffer.append(hex.toUpperCase());
      }

      return new String(buffer);
   }

   public static byte[] hexDecoding(String hex) {
      // Reads two characters per byte and ignores a trailing odd one: "0AFF" gives {10, -1}, since
      // 255 is cast to byte. A non-hex pair throws NumberFormatException.
      byte[] bytes = new byte[hex.length() / 2];

      for(int i = 0; i < hex.length() / 2; ++i) {
         bytes[i] = (byte)Integer.parseInt(hex.substring(i << 1, (i << 1) + 2), 16);
      }

      return bytes;
   }

   public static String findRelativePath(String base, String target) throws IOException {
      String basePath = (new File(base)).getCanonicalFile().toURI().getPath();
      target = (new File(target)).getCanonicalFile().toURI().getPath();
      String[] baseParts = basePath.split("/");
      String[] targetParts = target.split("/");
      // different roots: no relative path possible
      if (!baseParts[1].equals(targetParts[1])) {
         return target;
      } else {
         target = targetParts[targetParts.length - 1];
         int common = 0;

         // Counts leading segments both paths share, never counting the target's last segment, the
         // file name.
         while(common < baseParts.length && common < targetParts.length - 1 && baseParts[common].equals(targetParts[common])) {
            ++common;
         }

         StringBuffer result = new StringBuffer("");
         int i;
         // With base "/a/b" and target "/a/c/f.txt", common is 2, so one "../" is added here, none
         // in the loop below, then "c/" and the name, giving "../c/f.txt".
         if (common < baseParts.length) {
            result.append("../");
         }

         for(i = common; i < baseParts.length - 1; ++i) {
            result.append("../");
         }

         for(i = common; i < targetParts.length - 1; ++i) {
            result.append(targetParts[i]);
            result.append("/");
         }

         result.append(target);
         return result.toString();
      }
   }
}
