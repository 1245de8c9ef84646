/*
 * Displays one configurable label whose text, font, colours, border and background image come from
 * Settings keys made of the component's address plus a suffix. init reads the normal appearance
 * and registers the field with its state device. statePerformed then takes each matching state
 * event, picks the normal or state text pattern, fills it with the event values and calls
 * updateDisplay. updateDisplay switches alignment, font, colours, border, opacity and image
 * between the normal keys and the State-prefixed keys. In configuration mode a popup menu opens
 * the properties and state windows through the two listeners, while clone, delete and export all
 * work over one shared suffix list. paintComponent draws the chosen background image scaled, tiled
 * or at actual size, and can redraw the text on top of it.
 */
package de.teldelin.components.statusfield;

import de.solrotix.teldelin.components.JMenuItemCopy;
import de.solrotix.teldelin.components.JMenuItemDelete;
import de.solrotix.teldelin.components.JMenuItemExport;
import de.solrotix.teldelin.components.JMenuItemInToForeground;
import de.solrotix.teldelin.components.JMenuItemInvisible;
import de.solrotix.teldelin.components.JMenuItemName;
import de.solrotix.teldelin.components.grouppanel.GroupPanel;
import de.solrotix.teldelin.interfaces.TeldeLinComponent;
import de.solrotix.teldelin.interfaces.TeldeLinDevice;
import de.solrotix.teldelin.interfaces.StateEvent;
import de.solrotix.teldelin.interfaces.StateListener;
import de.solrotix.utilities.config.Settings;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class StatusField extends JLabel implements TeldeLinComponent, StateListener, MouseListener
{

	/**
	 * Suffixes appended to address to form every per-component settings key that clone, delete and
	 * export handle; a setting whose suffix is missing here is neither copied, removed nor
	 * exported. The lower-case stateDevice, stateSource and stateNegation keys are listed beside
	 * the capitalised ones because the readers fall back to them.
	 */
	protected String[]			propertySuffixes	= { "Is", "Visible", "State", "Text", "StateText", "LabelChoose", "StateLabelChoose", "FontAlignment", "StateFontAlignment", "FontPoints",
			"StateFontPoints", "FontStyle", "StateFontStyle", "TextColor", "StateTextColor", "BackgroundColor", "StateBackgroundColor", "Images", "BackgroundImage", "StateBackgroundImage",
			"ImageStyle", "StateImageStyle", "ImageText", "StateImageText", "Transparent", "StateTransparent", "ShowImage", "StateShowImage", "Border", "StateBorder", "Width", "Height", "X", "Y",
			"StateDevice", "StateSource", "stateDevice", "stateSource", "stateNegation", "StateNegation" };

	/**
	 * Prefix for all of this field's settings keys, e.g. address "F3" with suffix "Width" reads
	 * the key "F3Width".
	 */
	protected String			address;

	/**
	 * True while the state appearance is shown; statePerformed sets it and forces it back to false
	 * when hasState is off.
	 */
	protected boolean			stateActive			= false;

	/**
	 * Mirrors the State setting; when false, state events only update the text and
	 * updateDisplay(false) does not restyle.
	 */
	protected boolean			hasState;

	/**
	 * Resolved label text: the Text pattern filled with event values, or with "?" before the first
	 * event. updateDisplay reapplies it, and paintComponent overlays it on images.
	 */
	protected String			text;

	protected Settings			settings;

	/**
	 * Built by init from FontPoints/FontStyle and StateFontPoints/StateFontStyle; updateDisplay
	 * switches between the two.
	 */
	private Font				normalFont, stateFont;

	// Bildhaltung und Optionen
	private BufferedImage		currentImage		= null;	// aktuell gezeichnetes Bild

	/**
	 * Loaded by init from the BackgroundImage path; stays null when the path is empty or the read
	 * fails.
	 */
	public BufferedImage		backgroundImage			= null;	// Hintergrundbild normal

	/**
	 * Loaded by init after backgroundImage, from StateBackgroundImage; shown only once
	 * updateDisplay enters the state branch with Images on.
	 */
	public BufferedImage		stateBackgroundImage	= null;	// Hintergrundbild status

	/**
	 * Set through setImageStyle from ImageStyle or StateImageStyle; paintComponent draws any value
	 * outside 0 to 2 scaled.
	 */
	private int					imageStyle			= 0;	// 0=SCALED

	// 1=TILED
	// 2=ACTUAL

	private float				imageAlignX			= .5f;	// horizontale

	// Ausrichtung

	private float				imageAlignY			= .5f;	// vertikal

	// Eigenschaftenrahmen
	protected JFrame			propertiesWindow	= null;

	// Statusrahmen
	JFrame						stateWindow			= null;

	/**
	 * Raw list searched by name for the state device; each element is cast to TeldeLinDevice
	 * during the search.
	 */
	protected ArrayList			devices;

	/**
	 * Leaves settings, address and devices null, so getName returns null; getInstance still works
	 * on such an instance because it uses only its arguments.
	 */
	public StatusField()
	{
		super();
	}

	/**
	 * Only stores the inputs and a pending text; init must run before the field is styled,
	 * positioned or linked to its device.
	 */
	public StatusField( ArrayList inputDevices, String inputAddress, Settings inputSettings )
	{
		super();
		address = inputAddress;
		devices = inputDevices;
		settings = inputSettings;

		// A missing Text key falls back to the address itself, so address "F3" first shows "F3".
		text = pendingText( settings.getProperty( address + "Text", address ) );
	}

	/**
	 * The Text pattern with "?" for every placeholder {0} to {16}, as shown until the first state
	 * event supplies values.
	 */
	private static String pendingText( String pattern )
	{
		// Seventeen entries cover indexes {0} to {16}; e.g. "Temp {1} C" becomes "Temp ? C".
		String[] args = new String[17];
		for ( int i = 0; i <= 16; i++ )
		{
			args[i] = "?";
		}
		// MessageFormat treats single quotes as escapes, and a malformed pattern such as an
		// unclosed brace throws IllegalArgumentException.
		MessageFormat form = new MessageFormat( pattern );
		return form.format( args );
	}

	@Override
	public TeldeLinComponent getInstance( ArrayList inputDevices, String inputAddress, Settings inputSettings )
	{
		// Builds a new field from the arguments alone; the receiver's own fields are not used.
		return new StatusField( inputDevices, inputAddress, inputSettings );
	}

	@Override
	public String getMenuName()
	{
		return "StatusField";
	}

	@Override
	public void init()
	{
		// Registers this field as its own mouse listener so that presses and releases reach
		// showPopupMenu.
		this.addMouseListener( this );

		String stateDeviceName;
		// StateDevice is read first and the lower-case stateDevice only when it is absent; "NULL"
		// means no device.
		if ( ( stateDeviceName = settings.getProperty( address + "StateDevice", "NULL" ) ).equals( "NULL" ) )
		{
			stateDeviceName = settings.getProperty( address + "stateDevice", "NULL" );
		}
		// Registers with the first device whose name matches, and break prevents a second
		// registration when names repeat. With no match, the field never receives state events.
		if ( !stateDeviceName.equals( "NULL" ) )
			for ( Iterator iter = devices.iterator(); iter.hasNext(); )
			{
				TeldeLinDevice myDevice = ( TeldeLinDevice ) iter.next();
				if ( myDevice.getName().equals( stateDeviceName ) )
				{
					myDevice.addStateListener( this );
					break;
				}
			}

		boolean myIs = false;
		if ( myIs = settings.getPropertyBoolean( address + "State", false ) )
		{
			hasState = true;
		}
		else
		{
			hasState = false;
		}

		String myChooser;
		// Any chooser other than TEXT means the text comes from an event value, so the label stays
		// empty until the first event.
		if ( !( myChooser = settings.getProperty( address + "LabelChoose", "TEXT" ) ).equals( "TEXT" ) )
		{
			text = "";
		}

		this.setText( text );

		// Opaque so the background colour is painted; the Transparent setting below can undo this.
		this.setOpaque( true );

		String myAlign;
		// An alignment other than CENTER, LEFT or RIGHT leaves the label's current alignment.
		if ( ( myAlign = settings.getProperty( address + "FontAlignment", "CENTER" ) ).equals( "CENTER" ) )
		{
			this.setHorizontalAlignment( JLabel.CENTER );
		}
		else if ( myAlign.equals( "LEFT" ) )
		{
			this.setHorizontalAlignment( JLabel.LEFT );
		}
		else if ( myAlign.equals( "RIGHT" ) )
		{
			this.setHorizontalAlignment( JLabel.RIGHT );
		}

		int myPoints;
		// FontPoints defaults to -1, meaning keep the current font size; e.g. 14 builds a 14-point
		// font of the same family and style. The state font is likewise derived from the current
		// label font, not from normalFont.
		if ( ( myPoints = settings.getPropertyInt( address + "FontPoints", "-1" ) ) >= 0 )
			normalFont = new Font( this.getFont().getName(), this.getFont().getStyle(), myPoints );
		else
		{
			normalFont = this.getFont();
		}
		if ( ( myPoints = settings.getPropertyInt( address + "StateFontPoints", "-1" ) ) >= 0 )
			stateFont = new Font( this.getFont().getName(), this.getFont().getStyle(), myPoints );
		else
		{
			stateFont = this.getFont();
		}

		String myStyle;
		int myInt = 0;
		// Style words map to Font constants; an unknown FontStyle keeps myInt at 0, which is
		// Font.PLAIN.
		if ( ( myStyle = settings.getProperty( address + "FontStyle", "PLAIN" ) ).equals( "PLAIN" ) )
		{
			myInt = Font.PLAIN;
		}
		else if ( myStyle.equals( "BOLD" ) )
		{
			myInt = Font.BOLD;
		}
		else if ( myStyle.equals( "ITALIC" ) )
		{
			myInt = Font.ITALIC;
		}
		else if ( myStyle.equals( "BOLDITALIC" ) )
		{
			myInt = Font.BOLD | Font.ITALIC;
		}
		normalFont = new Font( normalFont.getName(), myInt, normalFont.getSize() );

		// An unknown StateFontStyle keeps the value just chosen for the normal style, since myInt
		// is reused.
		if ( ( myStyle = settings.getProperty( address + "StateFontStyle", "PLAIN" ) ).equals( "PLAIN" ) )
		{
			myInt = Font.PLAIN;
		}
		else if ( myStyle.equals( "BOLD" ) )
		{
			myInt = Font.BOLD;
		}
		else if ( myStyle.equals( "ITALIC" ) )
		{
			myInt = Font.ITALIC;
		}
		else if ( myStyle.equals( "BOLDITALIC" ) )
		{
			myInt = Font.BOLD | Font.ITALIC;
		}
		stateFont = new Font( stateFont.getName(), myInt, stateFont.getSize() );

		// On a later init call, as from clone, getFont above returns this font.
		this.setFont( normalFont );

		// The defaults give an 80 by 40 field at x 200, y 100.
		int myX = settings.getPropertyInt( address + "X", "200" );
		int myY = settings.getPropertyInt( address + "Y", "100" );
		int myWidth = settings.getPropertyInt( address + "Width", "80" );
		int myHeight = settings.getPropertyInt( address + "Height", "40" );
		this.setSize( myWidth, myHeight );
		this.setLocation( myX, myY );

		String myColor;
		// Colours are stored as decimal RGB integers, e.g. "16711680" (0xFF0000) gives red; a
		// non-numeric value throws NumberFormatException out of init.
		if ( !( myColor = settings.getProperty( address + "BackgroundColor", "NULL" ) ).equals( "NULL" ) )
		{
			this.setBackground( new Color( Integer.parseInt( myColor ) ) );
		}
		if ( !( myColor = settings.getProperty( address + "TextColor", "NULL" ) ).equals( "NULL" ) )
		{
			this.setForeground( new Color( Integer.parseInt( myColor ) ) );
		}

		boolean myVis;
		// Only hides; a true Visible value leaves visibility untouched. The call goes through the
		// overridden setVisible, which finds Visible already false and writes nothing.
		if ( !( myVis = settings.getPropertyBoolean( address + "Visible", true ) ) )
		{
			this.setVisible( false );
		}

		// A true Border borrows a JTextField's border so the label looks like a text field;
		// otherwise the border is empty.
		if ( myVis = settings.getPropertyBoolean( address + "Border", true ) )
		{
			this.setBorder( new JTextField().getBorder() );
		}
		else
		{
			this.setBorder( BorderFactory.createEmptyBorder() );
		}

		// Turns off the opacity set above and clears the background colour.
		if ( myVis = settings.getPropertyBoolean( address + "Transparent", false ) )
		{
			this.setOpaque( false );
			this.setBackground( null );
		}

		String myFormat;
		// ImageStyle defaults to ACTUAL (2); an unknown value leaves imageStyle unchanged.
		if ( ( myFormat = settings.getProperty( address + "ImageStyle", "ACTUAL" ) ).equals( "SCALED" ) )
		{
			setImageStyle( 0 );
		}
		else if ( myFormat.equals( "TILED" ) )
		{
			setImageStyle( 1 );
		}
		else if ( myFormat.equals( "ACTUAL" ) )
		{
			setImageStyle( 2 );
		}

		String myName;
		// An empty path skips loading. Any read error is swallowed and leaves backgroundImage as
		// it was, and ImageIO.read returns null for a format it has no reader for.
		if ( !( myName = settings.getProperty( address + "BackgroundImage", "" ) ).equals( "" ) )
		{
			try
			{
				BufferedImage sourceImage = ImageIO.read( new File( myName ) );
				backgroundImage = sourceImage;

			}
			catch ( Exception e )
			{
			}
		}

		boolean myImages = false;
		// With Images on, the normal image is shown at once; the state image below is only loaded
		// for later use by updateDisplay.
		if ( myImages = settings.getPropertyBoolean( address + "Images", false ) )
		{
			setCurrentImage( backgroundImage );
		}

		if ( !( myName = settings.getProperty( address + "StateBackgroundImage", "" ) ).equals( "" ) )
		{
			try
			{
				BufferedImage sourceImage = ImageIO.read( new File( myName ) );
				stateBackgroundImage = sourceImage;

			}
			catch ( Exception e )
			{
			}
		}
	}

	/**
	 * After clearing, OpenPropertiesListener builds a fresh editor on the next click instead of
	 * raising the stored window.
	 */
	public final void clearPropertiesWindow()
	{
		propertiesWindow = null;
	}

	/**
	 * After clearing, OpenStateListener builds a fresh StatusFrame on the next click.
	 */
	public void clearStateWindow()
	{
		stateWindow = null;
	}

	/**
	 * Repeats the lookup done in init: StateDevice, then stateDevice, then the first device with
	 * that name. Returns null when neither key is set or no device matches.
	 */
	public final TeldeLinDevice getStateDevice()
	{
		TeldeLinDevice result;
		String stateDeviceName;
		if ( ( stateDeviceName = settings.getProperty( address + "StateDevice", "NULL" ) ).equals( "NULL" ) )
		{
			stateDeviceName = settings.getProperty( address + "stateDevice", "NULL" );
		}
		if ( !stateDeviceName.equals( "NULL" ) )
			for ( Iterator iter = devices.iterator(); iter.hasNext(); )
			{
				TeldeLinDevice myDevice = ( TeldeLinDevice ) iter.next();
				if ( myDevice.getName().equals( stateDeviceName ) )
				{
					result = myDevice;
					return result;
				}
			}
		return null;
	}

	/**
	 * Stores the font without applying it; it shows after the next updateDisplay that restyles
	 * with the state inactive.
	 */
	public final void setNormalFont( Font inputNormalFont )
	{
		normalFont = inputNormalFont;
	}

	public final Font getNormalFont()
	{
		return normalFont;
	}

	/**
	 * Stores the font without applying it; it shows on the next restyling updateDisplay while
	 * stateActive is true.
	 */
	public final void setStateFont( Font inputStateFont )
	{
		stateFont = inputStateFont;
	}

	public final Font getStateFont()
	{
		return stateFont;
	}

	/**
	 * Changes only the flag; call updateDisplay to switch the appearance. statePerformed
	 * overwrites it on the next matching event.
	 */
	public final void setStateActive( boolean inputStateActive )
	{
		stateActive = inputStateActive;
	}

	public final boolean isStateActive()
	{
		return stateActive;
	}

	/**
	 * Gates state styling in updateDisplay and statePerformed; the State setting is not written.
	 */
	public final void setHasState( boolean inputHasState )
	{
		hasState = inputHasState;
	}

	@Override
	public String getAddress()
	{
		return address;
	}

	/**
	 * Sets the text that updateDisplay will show, without touching the Text setting.
	 */
	public final void setStoredText( String inputText )
	{
		text = inputText;
	}

	/**
	 * Returns the raw Text pattern with its placeholders, not the formatted label; null when the
	 * field was built without settings.
	 */
	@Override
	public String getName()
	{
		if ( settings != null )
			return settings.getProperty( address + "Text", address );
		else
			return null;
	}

	/**
	 * Fires the change with the stored pattern as the old value. newName is shown as typed only
	 * outside the state appearance, and the Text setting is updated in either case. Placeholders
	 * in newName stay unformatted until the next event.
	 */
	@Override
	public void setName( String newName )
	{
		firePropertyChange( "name", getName(), newName );
		if ( !stateActive )
		{
			text = newName;
			setText( newName );
		}
		settings.setProperty( address + "Text", newName );
	}

	/**
	 * Copies every listed setting from oldAddress to this address, skipping those absent there,
	 * then rebuilds the appearance with init. Keys under this address that oldAddress lacks are
	 * kept.
	 */
	@Override
	public void clone( String oldAddress )
	{
		String cloneName;
		if ( !( cloneName = settings.getProperty( oldAddress + "Text", "NULL" ) ).equals( "NULL" ) )
		{
			// Uses the old pattern with "?" placeholders; init clears it again if LabelChoose is
			// not TEXT.
			text = pendingText( cloneName );
		}
		for ( String element: propertySuffixes )
		{
			String cloneConfiguration;
			if ( !( cloneConfiguration = settings.getProperty( oldAddress + element, "NULL" ) ).equals( "NULL" ) )
				settings.setProperty( address + element, cloneConfiguration );
		}
		this.init();
	}

	/**
	 * Removes the bare address key and each suffixed key, then asks the parent to drop this
	 * component. The parent must be a GroupPanel, or the cast throws ClassCastException.
	 */
	@Override
	public void delete()
	{
		settings.remove( address );
		for ( String element: propertySuffixes )
		{
			settings.remove( address + element );
		}
		GroupPanel myGroup = ( GroupPanel ) this.getParent();
		myGroup.deleteComponent( this );
	}

	/**
	 * Writes each stored key as a line prefixed with Ex, e.g. address "F3" with Width "80" gives
	 * "ExF3Width=80". Returns false on any exception; lines already written stay in the writer.
	 */
	@Override
	public boolean export( BufferedWriter exportWriter )
	{
		try
		{
			String exportLabel;
			if ( !( exportLabel = settings.getProperty( address, "NULL" ) ).equals( "NULL" ) )
			{
				exportWriter.write( "Ex" + address + "=" + exportLabel );
				exportWriter.newLine();
			}
			for ( String element: propertySuffixes )
			{
				String exportConfiguration;
				if ( !( exportConfiguration = settings.getProperty( address + element, "NULL" ) ).equals( "NULL" ) )
				{
					exportWriter.write( "Ex" + address + element + "=" + exportConfiguration );
					exportWriter.newLine();
				}
			}
			return true;
		}
		catch ( Exception e )
		{
			return false;
		}
	}

	/**
	 * Always reapplies the text, but restyles only when hasState or forceUpdate is true, so a
	 * field without state needs forceUpdate to pick up changed settings. stateActive chooses
	 * between the State-prefixed keys and the normal ones.
	 */
	public final void updateDisplay( boolean forceUpdate )
	{
		this.setText( text );
		if ( hasState || forceUpdate )
		{
			if ( stateActive )
			{
				String myAlign;
				if ( ( myAlign = settings.getProperty( address + "StateFontAlignment", "CENTER" ) ).equals( "CENTER" ) )
				{
					this.setHorizontalAlignment( JLabel.CENTER );
				}
				else if ( myAlign.equals( "LEFT" ) )
				{
					this.setHorizontalAlignment( JLabel.LEFT );
				}
				else if ( myAlign.equals( "RIGHT" ) )
				{
					this.setHorizontalAlignment( JLabel.RIGHT );
				}

				this.setFont( stateFont );

				String myColor;
				// Without StateBackgroundColor, the look-and-feel's inactive text-field colour is
				// used. If that key is absent, getColor returns null, getRGB throws, and
				// Panel.background is tried next. If both fail, the background stays unchanged.
				if ( !( myColor = settings.getProperty( address + "StateBackgroundColor", "NULL" ) ).equals( "NULL" ) )
				{
					this.setBackground( new Color( Integer.parseInt( myColor ) ) );
				}
				else
				{
					try
					{
						this.setBackground( new Color( UIManager.getColor( "TextField.inactiveBackground" ).getRGB() ) );
					}
					catch ( Exception ex )
					{
						try
						{
							this.setBackground( new Color( UIManager.getColor( "Panel.background" ).getRGB() ) );
						}
						catch ( Exception pex )
						{
						}
					}

				}
				// Falls back to the look-and-feel's text-field foreground; if that key is missing,
				// the colour stays unchanged.
				if ( !( myColor = settings.getProperty( address + "StateTextColor", "NULL" ) ).equals( "NULL" ) )
				{
					this.setForeground( new Color( Integer.parseInt( myColor ) ) );
				}
				else
				{
					try
					{
						this.setForeground( new Color( UIManager.getColor( "TextField.foreground" ).getRGB() ) );
					}
					catch ( Exception ex )
					{
					}
				}

				boolean myVis;
				if ( myVis = settings.getPropertyBoolean( address + "StateBorder", true ) )
				{
					this.setBorder( new JTextField().getBorder() );
				}
				else
				{
					this.setBorder( BorderFactory.createEmptyBorder() );
				}

				// Unlike init, state transparency only sets opacity and keeps the background
				// colour chosen above.
				if ( myVis = settings.getPropertyBoolean( address + "StateTransparent", false ) )
				{
					this.setOpaque( false );
				}
				else
				{
					this.setOpaque( true );
				}

				String myFormat;
				if ( ( myFormat = settings.getProperty( address + "StateImageStyle", "ACTUAL" ) ).equals( "SCALED" ) )
				{
					setImageStyle( 0 );
				}
				else if ( myFormat.equals( "TILED" ) )
				{
					setImageStyle( 1 );
				}
				else if ( myFormat.equals( "ACTUAL" ) )
				{
					setImageStyle( 2 );
				}

				boolean myImages = false;
				// Images switches both appearances; with it off, the image set earlier stays in
				// place.
				if ( myImages = settings.getPropertyBoolean( address + "Images", false ) )
				{
					setCurrentImage( stateBackgroundImage );
				}
			}
			else
			{
				String myAlign;
				if ( ( myAlign = settings.getProperty( address + "FontAlignment", "CENTER" ) ).equals( "CENTER" ) )
				{
					this.setHorizontalAlignment( JLabel.CENTER );
				}
				else if ( myAlign.equals( "LEFT" ) )
				{
					this.setHorizontalAlignment( JLabel.LEFT );
				}
				else if ( myAlign.equals( "RIGHT" ) )
				{
					this.setHorizontalAlignment( JLabel.RIGHT );
				}

				this.setFont( normalFont );

				String myColor;
				// Same fallback chain as the state branch, but starting from the normal
				// BackgroundColor key.
				if ( !( myColor = settings.getProperty( address + "BackgroundColor", "NULL" ) ).equals( "NULL" ) )
				{
					this.setBackground( new Color( Integer.parseInt( myColor ) ) );
				}
				else
				{
					try
					{
						this.setBackground( new Color( UIManager.getColor( "TextField.inactiveBackground" ).getRGB() ) );
					}
					catch ( Exception ex )
					{
						try
						{
							this.setBackground( new Color( UIManager.getColor( "Panel.background" ).getRGB() ) );
						}
						catch ( Exception pex )
						{
						}
					}

				}
				if ( !( myColor = settings.getProperty( address + "TextColor", "NULL" ) ).equals( "NULL" ) )
				{
					this.setForeground( new Color( Integer.parseInt( myColor ) ) );
				}
				else
				{
					try
					{
						this.setForeground( new Color( UIManager.getColor( "TextField.foreground" ).getRGB() ) );
					}
					catch ( Exception ex )
					{
					}
				}

				boolean myVis;
				// Only hides; a true Visible value does not show a hidden field.
				if ( !( myVis = settings.getPropertyBoolean( address + "Visible", true ) ) )
				{
					this.setVisible( false );
				}

				if ( myVis = settings.getPropertyBoolean( address + "Border", true ) )
				{
					this.setBorder( new JTextField().getBorder() );
				}
				else
				{
					this.setBorder( BorderFactory.createEmptyBorder() );
				}

				// Opacity is set both ways here, so leaving the state appearance restores an
				// opaque background.
				if ( myVis = settings.getPropertyBoolean( address + "Transparent", false ) )
				{
					this.setOpaque( false );
				}
				else
				{
					this.setOpaque( true );
				}

				String myFormat;
				if ( ( myFormat = settings.getProperty( address + "ImageStyle", "ACTUAL" ) ).equals( "SCALED" ) )
				{
					setImageStyle( 0 );
				}
				else if ( myFormat.equals( "TILED" ) )
				{
					setImageStyle( 1 );
				}
				else if ( myFormat.equals( "ACTUAL" ) )
				{
					setImageStyle( 2 );
				}

				boolean myImages = false;
				if ( myImages = settings.getPropertyBoolean( address + "Images", false ) )
				{
					setCurrentImage( backgroundImage );
				}
			}
		}
		// Repaints even when no style changed, since the image overlay in paintComponent depends
		// on text and stateActive.
		repaint();
	}

	/**
	 * Synchronized, so events arriving from several threads are handled one at a time for this
	 * field.
	 */
	@Override
	public synchronized void statePerformed( StateEvent e )
	{
		boolean oldState = stateActive;
		String oldText = text;
		String stateSourceName;
		if ( ( stateSourceName = settings.getProperty( address + "StateSource", "NULL" ) ).equals( "NULL" ) )
		{
			stateSourceName = settings.getProperty( address + "stateSource", "NULL" );
		}
		// Only events whose source equals StateSource, or stateSource when that key is missing,
		// are handled; all others are ignored.
		if ( e.getSource().equals( stateSourceName ) )
		{
			if ( e.getState() )
			{
				stateActive = true;
			}
			else
			{
				stateActive = false;
			}
			String negationString;
			// StateNegation "TRUE" inverts the event state, e.g. an event state of false gives
			// stateActive true; any other value, including the default FALSE, keeps it.
			if ( ( negationString = settings.getProperty( address + "StateNegation", "NULL" ) ).equals( "NULL" ) )
			{
				negationString = settings.getProperty( address + "stateNegation", "FALSE" );
			}
			if ( negationString.equals( "TRUE" ) )
			{
				// Zustand invertieren
				if ( stateActive )
				{
					stateActive = false;
				}
				else
				{
					stateActive = true;
				}
			}
			String myChooser;
			String myString;
			// Without hasState, the flag is forced off and the normal Text/LabelChoose pair is
			// used even for a true event.
			if ( hasState && stateActive )
			{
				myChooser = settings.getProperty( address + "StateLabelChoose", "TEXT" );
				myString = settings.getProperty( address + "StateText", "" );
			}
			else
			{
				stateActive = false;
				myChooser = settings.getProperty( address + "LabelChoose", "TEXT" );
				myString = settings.getProperty( address + "Text", "" );
			}
			// args[0] is empty, so {0} in a pattern prints nothing and chooser index 0 clears the
			// label; {1} to {16} take event values 1 to 16.
			String[] args = new String[17];
			args[0] = "";

			for ( int i = 1; i <= 16; i++ )
			{
				args[i] = e.getValue( i );
			}

			// TEXT formats the pattern with all values, e.g. "Level {2}" with value 2 equal to "7"
			// gives "Level 7".
			if ( myChooser.equals( "TEXT" ) )
			{
				MessageFormat form = new MessageFormat( myString );
				text = form.format( args );
			}
			else
			{

				// Any other chooser holds the value index from its sixth character on, and the
				// parsed number must lie between 0 and 16 to index args. A parse error keeps
				// labelNo at 0, which gives empty text.
				int labelNo = 0;
				try
				{
					labelNo = Integer.parseInt( myChooser.substring( 5 ) );
				}
				catch ( Exception labelError )
				{
					System.out.println( "can not parse integer StatusField " + myChooser.substring( 5 ) );
				}
				text = args[labelNo];
			}
			// Redraws only when the state or the text changed; the property event then always
			// fires, because its old value is null.
			if ( oldState != stateActive || !oldText.equals( text ) )
			{
				this.firePropertyChange( "state", null, Boolean.valueOf( stateActive ) );
				updateDisplay( false );
			}
		}
	}

	/**
	 * Builds a fresh menu on each trigger. Ctrl or Shift suppresses it, and it appears only when
	 * the global configMode setting, read without the address prefix, is true.
	 */
	private void showPopupMenu( MouseEvent e )
	{
		// Popup nur im Konfigurationsmodus
		if ( e.isPopupTrigger() && ! ( e.isControlDown() ) && ! ( e.isShiftDown() ) )
		{
			boolean configMode;
			if ( configMode = settings.getPropertyBoolean( "configMode" ) )
			{
				ResourceBundle messages = settings.getMessages();

				JPopupMenu popup = new JPopupMenu();
				JMenuItemName nameChange = new JMenuItemName( this, settings );
				JMenuItem properties = new JMenuItem( messages.getString( "Popup.Properties" ) );
				JMenuItem setState = new JMenuItem( messages.getString( "Popup.SetState" ) );
				JMenuItemExport export = new JMenuItemExport( this, settings );
				JMenuItemInToForeground foreground = new JMenuItemInToForeground( this, settings );
				JMenuItemCopy copy = new JMenuItemCopy( this, settings );
				JMenuItemInvisible setInvisible = new JMenuItemInvisible( this, settings );
				JMenuItemDelete delete = new JMenuItemDelete( this, settings );

				String myChooser;
				// Renaming edits the Text pattern, which is not shown when the label comes from an
				// event value, so that item is disabled.
				if ( ! ( myChooser = settings.getProperty( address + "LabelChoose", "TEXT" ) ).equals( "TEXT" ) )
				{
					nameChange.setEnabled( false );
				}

				// Both listeners hold this field, so its stored windows are reused across clicks.
				properties.addActionListener( new OpenPropertiesListener( this ) );

				setState.addActionListener( new OpenStateListener( this ) );

				popup.add( nameChange );
				popup.add( properties );
				popup.add( setState );
				popup.addSeparator();
				popup.add( export );
				popup.add( foreground );
				popup.add( copy );
				popup.add( setInvisible );
				popup.add( delete );

				// Opens at the mouse point, relative to the clicked component.
				popup.show( e.getComponent(), e.getX(), e.getY() );
			}
		}
	}

	/**
	 * Both press and release are forwarded because platforms raise the popup trigger on different
	 * ones; isPopupTrigger filters the rest.
	 */
	@Override
	public void mouseReleased( MouseEvent e )
	{
		showPopupMenu( e );
	}

	@Override
	public void mouseExited( MouseEvent arg0 )
	{
	}

	@Override
	public void mouseEntered( MouseEvent arg0 )
	{
	}

	@Override
	public void mousePressed( MouseEvent e )
	{
		showPopupMenu( e );
	}

	@Override
	public void mouseClicked( MouseEvent e )
	{
	}

	/**
	 * Keeps the Visible setting in step: showing removes the key so its default of true applies,
	 * and hiding stores false. Each write happens only when the stored value differs.
	 */
	@Override
	public void setVisible( boolean newVisible )
	{
		super.setVisible( newVisible );

		if ( newVisible )
		{
			if ( !settings.getPropertyBoolean( address + "Visible", true ) )
			{
				settings.remove( address + "Visible" );
			}
		}
		else
		{
			if ( settings.getPropertyBoolean( address + "Visible", true ) )
			{
				settings.setProperty( address + "Visible", false );
			}
		}
	}

	/**
	 * The image is held by reference and drawn on the next paint; null turns image drawing off.
	 */
	public final void setCurrentImage( BufferedImage pCurrentImage )
	{
		currentImage = pCurrentImage;
		repaint();
	}

	/**
	 * Only 0 to 2 have their own drawing; the repaint applies the new style.
	 */
	public final void setImageStyle( int pImageStyle )
	{
		imageStyle = pImageStyle;
		repaint();
	}

	/**
	 * Paints the label normally, then the image over it, then the text again on top of the image.
	 */
	@Override
	protected void paintComponent( Graphics g )
	{
		super.paintComponent( g );

		// Wenn kein Bild, dann nicht zeichnen
		boolean isVisible = settings.getPropertyBoolean( this.address + "ShowImage", false );
		boolean stateIsVisible = settings.getPropertyBoolean( this.address + "StateShowImage", false );

		// Since && binds tighter than ||, an opaque field never returns here. A transparent one
		// returns when the ShowImage flag for its current appearance is off, e.g. stateActive
		// false with ShowImage false.
		if ( ! ( this.isOpaque() ) && ( ! ( isVisible ) && !stateActive || ! ( stateIsVisible ) && stateActive ) )
		{
			return;
		}

		if ( currentImage == null )
		{
			return;
		}

		// Bildzeichnen je nach Stil
		switch ( imageStyle )
		{
			case 0:
				drawScaled( g );
				break;
			case 1:
				drawTiled( g );
				break;
			case 2:
				Image bufImage = currentImage;
				JComponent component = this;

				// Komponente bestimmen
				Dimension d = component.getSize();

				// insets bestimmen
				Insets insets = component.getInsets();
				// Space inside the border. With alignment 0.5 the image is centred, e.g. an inner
				// width of 80 and an image width of 60 give x = 10 before insets.left is added. A
				// larger image gets a negative offset and is clipped equally on both sides.
				int iwidth = d.width - insets.left - insets.right;
				int iheight = d.height - insets.top - insets.bottom;

				// Bestimmen, wo die obere linke Ecke liegen muss und
				// das Bild zeichnen
				float x = ( iwidth - bufImage.getWidth( null ) ) * imageAlignX;
				float y = ( iheight - bufImage.getHeight( null ) ) * imageAlignY;
				g.drawImage( bufImage, (int) x + insets.left, (int) y + insets.top, component );
				break;
			default:
				drawScaled( g );
				break;
		}
		// Text is redrawn only if it is non-empty and the flag for the current appearance,
		// ImageText when normal or StateImageText in state, is true or unset.
		if ( !( text == null || text.equals( "" ) || text.length() <= 0 ) )
		{
			boolean displayAnyway = settings.getPropertyBoolean( address + "ImageText", true );
			if ( ! ( stateActive ) && ! ( displayAnyway ) )
			{
				return;
			}
			else
			{
				displayAnyway = settings.getPropertyBoolean( address + "StateImageText", true );
				if ( stateActive && ! ( displayAnyway ) )
				{
					return;
				}
			}
			Graphics2D g2D = (Graphics2D) g;
			// A throwaway JLabel draws the text centred over the whole component in the field's
			// font and colour, whatever the field's own alignment.
			JLabel drawingLabel = new JLabel( text );
			drawingLabel.setHorizontalAlignment( SwingConstants.CENTER );
			drawingLabel.setFont( this.getFont() );
			drawingLabel.setForeground( this.getForeground() );
			drawingLabel.setSize( this.getSize() );
			drawingLabel.paint( g2D );
		}
	}

	/**
	 * Stretches the image over the full component, border area included, without keeping the
	 * aspect ratio.
	 */
	private void drawScaled( Graphics g )
	{
		// Größe der Komponente bestimmen und Bild skaliert zeichnen
		Dimension d = this.getSize();
		g.drawImage( currentImage, 0, 0, d.width, d.height, null );
	}

	/**
	 * Repeats the image from the top-left corner in image-sized steps; e.g. an 80 by 40 field and
	 * a 30 by 30 image draw at x 0, 30, 60 and y 0, 30, giving six copies, the outer ones clipped.
	 */
	private void drawTiled( Graphics g )
	{
		// Größe der Komponente und des Bildes bestimmen
		Dimension d = this.getSize();
		int iwidth = currentImage.getWidth( null );
		int iheight = currentImage.getHeight( null );

		// Über die Bildbreite und -höhe nebeneinander zeichnen
		for ( int x = 0; x < d.width; x += iwidth )
		{
			for ( int y = 0; y < d.height; y += iheight )
			{
				g.drawImage( currentImage, x, y, null, null );
			}
		}
	}
}
