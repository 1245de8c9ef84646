package de.solrotix.utilities.config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Customized Formatter fuer die LOG- Ausgabe des TeldeLin.
 * <br />
 * basiert auf der java.util.logging.Formatter Klasse.
 * <br /><br />
 * Methoden welche den TeldeLinFormatter nutzen sind:
 * <ul>
 *   <li>setFormater von java.util.logging.Handler</li>
 * </ul>
 */

public class TeldeLinFormatter extends Formatter {

  public TeldeLinFormatter() { }

  /**
   * Ueberschriebene format Methode mit zeit und zeilenumbruch
   *
   * @return formatierten string
   */
  public String format(LogRecord along) {
    SimpleDateFormat dateformat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
    dateformat.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
    StringBuffer sbuf = new StringBuffer("");
    sbuf.append(dateformat.format(new Date(along.getMillis())));
    sbuf.append(" : ");
    String message = along.getMessage();
    message = message.replaceAll("\r\n", " ");
    message = message.replaceAll("\n\r", " ");
    sbuf.append(message);
    sbuf.append(System.getProperty("line.separator"));

    return sbuf.toString();
  }

}
