package de.solrotix.teldelin.components.macro;

/**
 * Interface definition to get Macro related informations from a hosting class
 */
public interface MacroHost {
  /**
   * @return the host's address
   */
  String getAddress();

  /**
   * @return the host's name
   */
  String getName();

  /**
   * Called when the macro frame has been closed.
   */
  void close();
}
