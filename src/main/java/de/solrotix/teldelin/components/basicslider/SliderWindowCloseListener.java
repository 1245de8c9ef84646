package de.solrotix.teldelin.components.basicslider;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * When the editor window is closing, removes the editor's listeners from the
 * {@link BasicSlider} and clears the slider's properties frame.
 */
@SuppressWarnings({ "serial" })
final class SliderWindowCloseListener extends WindowAdapter {

  // ////////////////////////////////////////////////
  // Section: Variables
  // ////////////////////////////////////////////////

  private BasicSliderEditor _owner;

  // //////////////////////////////////////////////////
  // Section: Constructors
  // //////////////////////////////////////////////////

  SliderWindowCloseListener(BasicSliderEditor owner) {
    super();
    _owner = owner;
  }

  // ////////////////////////////////////////////////
  // Section: Methods
  // ////////////////////////////////////////////////

  public final void windowClosing(WindowEvent we) {
    // The owner itself is registered on the slider as both component and property-change
    // listener, so it is removed under both roles.
    _owner.slider.removeComponentListener(_owner);
    _owner.slider.removePropertyChangeListener(_owner);
    _owner.slider.clearPropertiesFrame();
  }
}
