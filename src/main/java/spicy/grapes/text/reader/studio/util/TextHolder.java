package spicy.grapes.text.reader.studio.util;

/**
 * Holds a text value shared across the app while it is running.
 */
public class TextHolder {

  /**
   * Static, so one value serves the whole process. It starts empty.
   */
  public static String text = "";

}
