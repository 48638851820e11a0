/*
 * Base64-decodes the input, splits the resulting digits on "01", and maps each number n to the
 * character n / 2 - 18 using integer division, so "200" gives code 82. An empty piece makes
 * parseInt throw.
 */
package unnamed;

import org.apache.commons.codec.binary.Base64;

public class StringDecoder
{
   static String cachedValue = null;

   public static String decode(String value)
   {
      StringBuilder builder = new StringBuilder();

      String[] charCodes = new String(Base64.decodeBase64(value.getBytes())).split("01");

      for(String charCode: charCodes)
      {
         int intCode = Integer.parseInt(charCode);
         char ch = (char) ((intCode / 2) - 18);
         builder.append(ch);
      }

      return builder.toString();
   }
}
