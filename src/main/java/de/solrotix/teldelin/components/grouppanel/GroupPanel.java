/*
 * Builds a Swing container panel whose position, size, font, border, background and child
 * components are read from and written back to a shared Settings store. Each setting lives under a
 * key made of the panel's address plus a suffix such as "X" or "Components". The constructor only
 * records the child address list; init() then applies the stored layout and creates each child,
 * choosing its class by the child's "Is" property and recursing for nested panels. Adding,
 * deleting, pasting, cloning and bringing to front keep the comma-separated "Components" property
 * in step with the child list. In config mode a right-click popup offers editing and creation
 * actions, and paintComponent draws an optional fill paint and background image.
 */
package de.solrotix.teldelin.components.grouppanel;

import de.solrotix.teldelin.components.JMenuItemCopy;
import de.solrotix.teldelin.components.JMenuItemDelete;
import de.solrotix.teldelin.components.JMenuItemExport;
import de.solrotix.teldelin.components.JMenuItemImport;
import de.solrotix.teldelin.components.JMenuItemInToForeground;
import de.solrotix.teldelin.components.JMenuItemInvisible;
import de.solrotix.teldelin.components.JMenuItemName;
import de.solrotix.teldelin.components.JMenuItemPaste;
import de.solrotix.teldelin.components.JMenuItemPositioner;
import de.solrotix.teldelin.components.macrobutton.MacroButton;
import de.teldelin.components.statusfield.StatusField;
import de.solrotix.teldelin.interfaces.TeldeLinComponent;
import de.solrotix.utilities.config.Settings;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

@SuppressWarnings("serial")
public class GroupPanel
extends JLayeredPane
implements TeldeLinComponent, MouseListener 
{
	/**
	 * Suffixes appended to the panel address to form the per-panel settings keys; clone copies
	 * them, deleteComponents removes them and export writes them, so a newly persisted property
	 * must be listed here to take part in all three.
	 */
	private static final String[] propertyKeys =
	{
		"Is",
		"Visible",
		"Components",
		"FontPoints",
		"FontStyle",
		"Background",
		"BackgroundColor",
		"BackgroundImage",
		"BackgroundStyle",
		"BackgroundImageX",
		"BackgroundImageY",
		"Transparent",
		"Border",
		"ShowImage",
		"Width",
		"Height",
		"X",
		"Y",
	};
	
	/**
	 * Key prefix for all of this panel's settings; the bare address key holds the display name.
	 */
	protected String address;
	protected String name;
	protected Font font;
	
	private Paint paint;
	private BufferedImage image;
	/**
	 * One of SCALED, TILED or ACTUAL; paintComponent falls back to scaled drawing for any other
	 * value.
	 */
	private int backgroundStyle = SCALED;
	private static final int SCALED = 0;
  private static final int TILED = 1;
  private static final int ACTUAL = 2;
  
  /**
   * Horizontal alignment of an ACTUAL-size image from 0 (left) to 1 (right); 0.5 centres it, and
   * the setter clamps to this range.
   */
  private float backgroundImageX = 0.5f;
  private float backgroundImageY = 0.5f;
	
	/**
	 * Set on each mouse press in this panel's coordinates and used as the location for pasted or
	 * newly created children.
	 */
	protected Point clickPoint;
	
	/**
	 * Child addresses in the order stored in the "Components" setting; init gives later entries
	 * higher layers.
	 */
	protected ArrayList componentAddresses;
	
	protected Settings settings;
	/**
	 * Instances of extra component types; a child's "Is" value is matched against their simple
	 * class names and their getInstance creates new children.
	 */
	protected ArrayList prototypes;
	protected ArrayList componentPool;
	
	protected JFrame frame = null;
	
	/**
	 * Leaves settings, address and the lists null; methods that read settings need an instance
	 * from the four-argument constructor.
	 */
	public GroupPanel()
	{}
	
	public GroupPanel(ArrayList prototypes, ArrayList componentPool, String address, Settings settings)
	{
		this.prototypes = prototypes;
		this.componentPool = componentPool;
		this.address = address;
		this.settings = settings;
		
		// The display name defaults to the address itself when no name is stored.
		this.name = this.settings.getProperty(this.address, this.address);
		
		componentAddresses = new ArrayList();
		
		// A stored value such as "a, b,c" splits into a, b and c because the pattern also consumes
		// whitespace around commas; the literal "NULL" means no children.
		String components2 = this.settings.getProperty(this.address + "Components", "NULL");
		if (!components2.equals("NULL"))
		{
			for (String s: components2.split("\\s*,\\s*"))
			{
				componentAddresses.add(s);
			}
		}
	}
	
	/**
	 * Passes on this instance's prototypes, so a panel made this way can build the same extra
	 * component types.
	 */
	public TeldeLinComponent getInstance(ArrayList componentPool, String address, Settings settings)
	{
		return new GroupPanel(prototypes, componentPool, address, settings);
	}
	
	public String getMenuName()
	{
		return "GroupPanel";
	}
	
	/**
	 * Applies all stored settings and creates the children; it must run after construction, and
	 * clone runs it again after copying properties.
	 */
	public void init()
	{
	  // Removing before adding keeps this listener registered only once when init runs more than
	  // once, as after clone.
	  removeMouseListener(this);
	  addMouseListener(this);
	  setBackground(new Color(UIManager.getColor("Panel.background").getRGB()));
	  // Position and size default to 100,100 and 200x150 when nothing is stored.
	  int x = this.settings.getPropertyInt(this.address + "X", "100");
		int y = this.settings.getPropertyInt(this.address + "Y", "100");
		
		int width = this.settings.getPropertyInt(this.address + "Width", "200");
		int height = this.settings.getPropertyInt(this.address + "Height", "150");
		
		setSize(width, height);
		setLocation(x, y);
		
		// select font
		font = new JPanel().getFont();
		// A negative value, including the -1 default, keeps the default panel font size; 14, for
		// example, gives a 14-point font.
		int fontPoints = this.settings.getPropertyInt(this.address + "FontPoints", "-1");
		if (fontPoints >= 0)
		{
			font = new Font(font.getName(), font.getStyle(), fontPoints);
		}
		String fontStyle = this.settings.getProperty(this.address + "FontStyle", "NULL");
		int style = Font.PLAIN;
		// Any value other than BOLD, ITALIC or BOLDITALIC yields a plain font.
		if (fontStyle.equals("PLAIN") || fontStyle.equals("NULL"))
    {
	    style = Font.PLAIN;
    }
    else if (fontStyle.equals("BOLD"))
    {
	    style = Font.BOLD;
    }
    else if (fontStyle.equals("ITALIC"))
    {
	    style = Font.ITALIC;
    }
    else if (fontStyle.equals("BOLDITALIC"))
    {
	    style = Font.BOLD | Font.ITALIC;
    }
		// Rebuilt after the size step so that both the point size and the chosen style apply.
		font = new Font(font.getName(), style, font.getSize());
		
		// The border title uses the font just built, so this call must follow the font selection.
		updateBorder();
		
    boolean transparent = this.settings.getPropertyBoolean(this.address + "Transparent", false);
    if (transparent)
    {
      setOpaque(false);
    }
    else
    {
      setOpaque(true);
    }
    
    // Colour, style, image offsets and image file are loaded only when the "Background" flag is
    // set.
    boolean background = this.settings.getPropertyBoolean(this.address + "Background", false);
    if (background)
    {
      String colorS = this.settings.getProperty(this.address + "BackgroundColor", "NULL");
      if (!colorS.equals("NULL"))
      {
        // The colour is stored as the decimal integer of its RGB value; a value that is not a
        // number makes parseInt throw out of init.
        Paint color = new Color(Integer.parseInt(colorS));
        setBackgroundPaint(color);
      }
      
      // An unknown style name leaves the current style unchanged, which starts as SCALED.
      String style2 = this.settings.getProperty(this.address + "BackgroundStyle", "SCALED");
      if (style2.equals("SCALED"))
      {
        setBackgroundStyle(SCALED);
      }
      else if (style2.equals("TILED"))
      {
        setBackgroundStyle(TILED);
      }
      else if (style2.equals("ACTUAL"))
      {
        setBackgroundStyle(ACTUAL);
      }
      
      // Offsets are stored as percentages: 50 becomes 0.5, which centres the image, and values
      // outside 0 to 100 are clamped by the setter.
      setBackgroundImageX(this.settings.getPropertyInt(this.address + "BackgroundImageX", "50") * 0.01f);
      setBackgroundImageY(this.settings.getPropertyInt(this.address + "BackgroundImageY", "50") * 0.01f);
      
      String fileName = this.settings.getProperty(this.address + "BackgroundImage", "");
      if (!fileName.equals(""))
      {
        try
        {
          // If reading the file throws, the exception is swallowed and the image stays as it was.
          BufferedImage image = ImageIO.read(new File(fileName));
          setBackgroundImage(image);
        }
        catch (Exception e)
        {}
      }
    }
    
    // Layers start at 1 and rise in list order, so later children paint above earlier ones.
    int layer = 1;
    for (String address: (ArrayList<String>) componentAddresses)
    {
    	String componentName = this.settings.getProperty(address + "Is", "NULL");
    	
    	TeldeLinComponent component = null;
    	// Several spellings of each built-in type are accepted as stored type names.
    	if (componentName.equals("GroupPanel") || componentName.equals("panel"))
    	{
    		component = new GroupPanel(prototypes, componentPool, address, this.settings);
    	}
    	else if (componentName.equals("MacroButton") || componentName.equals("macroButton") || componentName.equals("makroButton"))
    	{
    		component = new MacroButton(componentPool, address, this.settings);
    	}
    	else if (componentName.equals("StatusField") || componentName.equals("statusField"))
    	{
    		component = new StatusField(componentPool, address, this.settings);
    	}
    	else
    	{
    		// other component types are matched by the simple class name of a prototype
    		for (TeldeLinComponent prototype: (ArrayList<TeldeLinComponent>) prototypes)
    		{
    			// The simple class name is the text after the last dot, so a.b.Clock gives Clock;
    			// dots are first turned into colons because split takes a regular expression.
    			String className = prototype.getClass().getName();
    			className = className.replace(".",":");
    			String[] split = className.split(":");
    			if (componentName.equals(split[split.length - 1]))
    			{
    				component = prototype.getInstance(componentPool, address, this.settings);
    				break;
    			}
    		}
    	}
    	
    	// An unmatched type name creates no child, but its address stays in the list.
    	if (component != null)
    	{
    		((Component) component).addMouseListener(this.settings.getComponents());
    	  ((Component) component).addMouseMotionListener(this.settings.getComponents());
    	  // The child is added before init runs, so its own init already happens inside this
    	  // panel.
    	  add((JComponent) component, Integer.valueOf(layer++)); 	  
    	  component.init();
    	}
    }
    
    // Hidden state is stored only as an explicit false; a missing key means visible, matching
    // setVisible.
    boolean visible = this.settings.getPropertyBoolean(this.address + "Visible", true);
    if (!visible)
    {
    	setVisible(false);
    }
	}
	
	public final void resetFrame()
	{
		frame = null;
	}
	
	/**
	 * Sets the font used for the border title without changing the Swing component font;
	 * updateBorder must run for the change to show.
	 */
	public final void setFont2(Font font)
	{
		this.font = font;
	}
	
	public final Font getFont2()
	{
		return font;
	}
	
	// TeldeLin set/get name methods
	public String getAddress()
	{
		return this.address;
	}
	
	public String getName()
	{
		return this.name;
	}
	
	/**
	 * Fires the change before updating the field so listeners receive both old and new values,
	 * then persists the name under the bare address and redraws the titled border.
	 */
	public void setName(String name)
	{
		firePropertyChange("name", this.name, name);
		
		this.name = name;
		
		this.settings.setProperty(this.address, this.name);
		
		updateBorder();
	}
	
	/**
	 * Rebuilds the border from the "Border" flag, which defaults to true: an etched border titled
	 * with the name in the current font, or else an empty border.
	 */
	public final void updateBorder()
	{
		boolean border = this.settings.getPropertyBoolean(this.address + "Border", true);
		if (border)
		{
			super.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), this.name, TitledBorder.CENTER, TitledBorder.TOP, font));
			if (!border)
			{
				this.settings.remove(this.address + "Border");
			}
		}
		else
		{
			super.setBorder(BorderFactory.createEmptyBorder());
			if (border)
			{
				this.settings.setProperty(this.address + "Border", false);
			}
		}
		
		repaint();
	}
	
	/**
	 * Null until the first mouse press on this panel.
	 */
	public final Point getClickPoint()
	{
		return clickPoint;
	}
	
	public final ArrayList getComponentPool()
	{
		return componentPool;
	}
	
	public final ArrayList getPrototypes()
	{
		return prototypes;
	}
	
	/**
	 * Every child is treated as a TeldeLinComponent. Returns null when no address matches.
	 */
	public final TeldeLinComponent findComponent(String address)
	{
		// Searches direct children only and does not descend into nested panels.
		for (Component component: this.getComponents())
		{
			String componentAddress = ((TeldeLinComponent) component).getAddress();
			if (componentAddress.equals(address))
			{
				return (TeldeLinComponent) component;
			}
		}
		
		return null;
	}
	
	/**
	 * Appends the address and rewrites the whole "Components" setting from the list, so [a, b] is
	 * stored as "a,b".
	 */
	protected final void addComponentAddress(String address)
	{
		componentAddresses.add(address);
		
		String addresses = "";
		for (String componentAddress: (ArrayList<String>) componentAddresses)
		{
			if (addresses.equals(""))
			{
				addresses = componentAddress;
			}
			else
			{
				addresses = addresses + "," + componentAddress;
			}
		}
		if (addresses.equals(""))
		{
			this.settings.remove(this.address + "Components");
		}
		else
		{
			this.settings.setProperty(this.address + "Components", addresses);
		}
	}
	
	/**
	 * Does nothing unless the address is in the list; otherwise it rewrites the "Components"
	 * setting from the remaining addresses, removes the key once none remain, and detaches the
	 * child. The child's own settings are kept; delete() clears those.
	 */
	public void deleteComponent(TeldeLinComponent component)
	{
		if (componentAddresses.remove(component.getAddress()))
		{
		  String addresses = "";
		  for (String address: (ArrayList<String>) componentAddresses)
		  {
		  	if (addresses.equals(""))
		  	{
		  		addresses = address;
		  	}
		  	else
		  	{
		  		addresses = addresses + "," + address;
		  	}
		  }
		  if (addresses.equals(""))
		  {
		  	this.settings.remove(this.address + "Components");
		  }
		  else
		  {
		  	this.settings.setProperty(this.address + "Components", addresses);
		  }
		  
			remove((Component) component);
	    
			revalidate();
	    repaint();
		}
	}
	
	/**
	 * Moves the child to the end of the address list and one layer above highestLayer(), so it
	 * paints on top and is created last after a reload.
	 */
	public final void bringToFront(TeldeLinComponent component)
	{
		String address = component.getAddress();
		
		// deleteComponent detaches the child, which is added back below at the new layer.
		deleteComponent(component);
		addComponentAddress(address);
		add((JComponent) component, Integer.valueOf(highestLayer() + 1));
    
		revalidate();
    repaint();
	}
	
	// copies the settings of the panel at sourceAddress, giving every sub-component a fresh address
	public void clone(String sourceAddress)
	{
		// Appends the source panel's child addresses to this panel's list; each one is then copied
		// under a fresh address.
		String listOfComponentAddresses = this.settings.getProperty(sourceAddress+"Components", "NULL");
		if (!listOfComponentAddresses.equals("NULL"))
    {
			for (String s: listOfComponentAddresses.split("\\s*,\\s*"))
			{
				componentAddresses.add(s);
			}
    }
		
		int layer = 1;
    String address2 = "";
		// address2 collects the new child addresses in order; only children with a stored "Is"
		// type are copied.
		for (String address: (ArrayList<String>) componentAddresses)
		{
			String type = this.settings.getProperty(address+"Is", "NULL");
			if (!type.equals("NULL"))
			{
				String address3 = this.settings.findFreeHvName();
				if (address2.equals(""))
				{
					address2 = address3;
				}
				else
				{
					address2 = address2 + "," + address3;
				}
				this.settings.setProperty(address3+"Is", type);
				
	    	TeldeLinComponent component = null;
	    	if (type.equals("GroupPanel") || type.equals("panel"))
	    	{
	    		component = new GroupPanel(prototypes, componentPool, address3, this.settings);
	    	}
	    	else if (type.equals("MacroButton") || type.equals("macroButton") || type.equals("makroButton"))
	    	{
	    		component = new MacroButton(componentPool, address3, this.settings);
	    	}
	    	else if (type.equals("StatusField") || type.equals("statusField"))
	    	{
	    		component = new StatusField(componentPool, address3, this.settings);
	    	}
	    	else
	    	{
	    		for (TeldeLinComponent prototype: (ArrayList<TeldeLinComponent>) prototypes)
	    		{
	    			String className = prototype.getClass().getName();
	    			className = className.replace(".",":");
	    			String[] split = className.split(":");
	    			if (type.equals(split[split.length-1]))
	    			{
	    				component = prototype.getInstance(componentPool, address3, this.settings);
	    				break;
	    			}
	    		}
	    	}
	    	
	    	// The child copies its own settings through its clone; for a nested GroupPanel this
	    	// repeats this whole method one level down.
	    	if (component != null)
	    	{
	    		add((JComponent) component, Integer.valueOf(layer++));
	    		((Component) component).addMouseListener(this.settings.getComponents());
	    		((Component) component).addMouseMotionListener(this.settings.getComponents());
	    		component.clone(address);
	    	}
			}
		}
		// The temporary children and the source addresses are discarded, because init at the end
		// rebuilds the children from the new address list.
		removeAll();
		componentAddresses.clear();
		
		if (!address2.equals(""))
		{
			this.settings.setProperty(this.address + "Components", address2);
			for (String adress: address2.split("\\s*,\\s*"))
			{
				componentAddresses.add(adress);
			}
		}
		else
		{
			this.settings.remove(this.address + "Components");
		}
		
		// Copies the display name stored under the bare source address.
		address2 = this.settings.getProperty(sourceAddress, "NULL");
		if (!address2.equals("NULL"))
		{
			name = address2;
			this.settings.setProperty(this.address, address2);
		}
		
		for (String property: propertyKeys)
		{
			String property2 = this.settings.getProperty(sourceAddress+property, "NULL");
			if (!property2.equals("NULL"))
			{
				// Components is skipped because it already holds the new child addresses, not the
				// source ones.
				if (!property.equals("Components"))
				{
					this.settings.setProperty(this.address+property, property2);
				}
			}
		}
		
		// init re-reads everything just copied, including creating the children.
		init();
	}
	
	/**
	 * Calls delete on each child, which recurses into nested panels, then removes this panel's
	 * name and every propertyKeys entry from the settings.
	 */
	public void deleteComponents()
	{
		for (Component component: this.getComponents())
		{
			((TeldeLinComponent) component).delete();
		}
		this.settings.remove(this.address);
		for (String propertyKey: propertyKeys)
		{
	    this.settings.remove(this.address + propertyKey);
		}
	}
	
	/**
	 * Clears the settings first, then casts the parent to GroupPanel and has it remove this panel
	 * from its list.
	 */
	public void delete()
	{
		deleteComponents();
		((GroupPanel) this.getParent()).deleteComponent(this);
	}
	
	/**
	 * Writes the children first, then this panel's keys, each prefixed with "Ex" so the exported
	 * copy uses different addresses; returns false as soon as any child export or any write fails.
	 */
	public boolean export(BufferedWriter writer)
	{
		String serializedComponentAddresses = "";
		for (Component component: this.getComponents())
		{
			if (serializedComponentAddresses.equals(""))
			{
				serializedComponentAddresses = "Ex" + ((TeldeLinComponent) component).getAddress();
			}
			else
			{
				// New addresses are prepended, so the list runs from the last child to the first:
				// children a then b give "Exb,Exa".
				serializedComponentAddresses = "Ex" + ((TeldeLinComponent) component).getAddress() + "," + serializedComponentAddresses;
			}
			if (!((TeldeLinComponent) component).export(writer))
			{
				return false;
			}
		}
		
		if (serializedComponentAddresses.equals(""))
		{
			serializedComponentAddresses = "NULL";
		}
		
		try
		{
			String type = this.settings.getProperty(this.address, "NULL");
      if (!type.equals("NULL"))
      {
        writer.write("Ex" + this.address + "=" + type);
        writer.newLine();
      }
      for (String property: propertyKeys)
      {
      	type = this.settings.getProperty(this.address+property, "NULL");
      	// The Components value is replaced by the Ex-prefixed child list, or by "NULL" when there
      	// are no children, which suppresses the line.
      	if (property.equals("Components"))
      	{
      		type = serializedComponentAddresses;
      	}
				if (!type.equals("NULL"))
		    {
	        writer.write("Ex" + this.address + property + "=" + type);
	        writer.newLine();
		    }
			}
		}
		catch (Exception e)
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * Creates a copy of the component stored at address2 as a new top-layer child with a fresh
	 * address, then moves it to the last click point if there is one.
	 */
	public final void pasteComponent(String address2)
	{
		String address3 = this.settings.findFreeHvName();
		addComponentAddress(address3);
		String propertie = this.settings.getProperty(address2+"Is", "NULL");
		// An unknown type still records the new address and its "Is" key but creates no child.
		this.settings.setProperty(address3+"Is", propertie);
    
  	TeldeLinComponent component = null;
  	if (propertie.equals("GroupPanel") || propertie.equals("panel"))
  	{
  		component = new GroupPanel(prototypes, componentPool, address3, this.settings);
  	}
  	else if (propertie.equals("MacroButton") || propertie.equals("macroButton") || propertie.equals("makroButton"))
  	{
  		component = new MacroButton(componentPool, address3, this.settings);
  	}
  	else if (propertie.equals("StatusField") || propertie.equals("statusField"))
  	{
  		component = new StatusField(componentPool, address3, this.settings);
  	}
  	else
  	{
  		for (TeldeLinComponent prototype: (ArrayList<TeldeLinComponent>) prototypes)
  		{
  			String className = prototype.getClass().getName();
  			className = className.replace(".",":");
  			String[] split = className.split(":");
  			if (propertie.equals(split[split.length-1]))
  			{
  				component = prototype.getInstance(componentPool, address3, this.settings);
  				break;
  			}
  		}
  	}
  	
  	if (component != null)
  	{
  		add((JComponent) component, Integer.valueOf(highestLayer() + 1));
  		((Component) component).addMouseListener(this.settings.getComponents());
      ((Component) component).addMouseMotionListener(this.settings.getComponents());
  		// clone copies the source settings, so writing X and Y afterwards overrides the copied
  		// position.
  		component.clone(address2);
  		
      if (clickPoint != null)
      {
        this.settings.setProperty(address3+"X", clickPoint.x);
        this.settings.setProperty(address3+"Y", clickPoint.y);
        
        ((Component) component).setLocation(clickPoint.x, clickPoint.y);
      }
			((Component) component).repaint();
  	}
	}
	
	/**
	 * Builds the menu only for popup-trigger events on this panel itself without Control or Shift,
	 * and only while the global "configMode" flag is set.
	 */
	private void showPopupMenu(MouseEvent evt)
	{
		Object source = evt.getSource();
		if ((source == this) && evt.isPopupTrigger() && !evt.isControlDown() && !evt.isShiftDown())
		{
			boolean configMode = this.settings.getPropertyBoolean("configMode");
			
			if (configMode)
			{
				JPopupMenu popupMenu = new JPopupMenu();
				
				JMenuItemName properties = new JMenuItemName(this, this.settings);
				PropertiesMenuItem propertiesFrame = new PropertiesMenuItem(this, this.settings);
				
				JMenuItemExport export = new JMenuItemExport(this, this.settings);
				JMenuItemImport menuItemImport = new JMenuItemImport(this, this.settings);
				JMenuItemInToForeground inToForeground = new JMenuItemInToForeground(this, this.settings);
				JMenuItemCopy copy = new JMenuItemCopy(this, this.settings);
				JMenuItemPaste paste = new JMenuItemPaste(this, this.settings);
				JMenuItemInvisible invisible = new JMenuItemInvisible(this, this.settings);
				JMenuItemDelete delete = new JMenuItemDelete(this, this.settings);
				
				JMenuItemPositioner positionSettings = new JMenuItemPositioner(this.settings);
				
        GroupPanelMenuItem groupPanel = new GroupPanelMenuItem(this, this.settings);
        MacroButtonMenuItem macroButton = new MacroButtonMenuItem(this, this.settings);
        StatusFieldMenuItem statusField = new StatusFieldMenuItem(this, this.settings);
        JMenuItem allVisible = new AllVisibleMenuItem(this, this.settings);
        
        popupMenu.add(properties);
        popupMenu.add(propertiesFrame);
        popupMenu.addSeparator();
        
        popupMenu.add(export);
        popupMenu.add(menuItemImport);
        popupMenu.add(inToForeground);
        popupMenu.add(copy);
        popupMenu.add(paste);
        popupMenu.add(invisible);
        popupMenu.add(delete);
        popupMenu.addSeparator();
        
        popupMenu.add(positionSettings);
        popupMenu.add(groupPanel);
        popupMenu.add(macroButton);
        popupMenu.add(statusField);
        
        // One menu item per prototype; its action matches prototypes by menu text and creates a
        // child for every match.
        for (TeldeLinComponent prototype: (ArrayList<TeldeLinComponent>) prototypes)
        {
        	final TeldeLinComponent prototype2 = prototype;
        	String className = prototype2.getClass().getName();
        	className = className.replace(".",":");
        	
        	JMenuItem addComponent = new JMenuItem(prototype2.getMenuName());
          addComponent.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent e)
            {
            	for (TeldeLinComponent prototype: (ArrayList<TeldeLinComponent>) prototypes)
        			{
            		TeldeLinComponent prototype3 = prototype;
            		if (prototype3.getMenuName().equals(menuItem.getText()))
            		{
            			String className = prototype3.getClass().getName();
                	className = className.replace(".",":");
                	String[] split = className.split(":");
            			String type = split[split.length - 1];
            			// The new child is registered, typed, created on the top layer,
            			// initialised, and then placed at the click point recorded by the press
            			// that opened this menu.
            			String address = settings.findFreeHvName();
            			
  	            	addComponentAddress(address);
  	            	settings.setProperty(address+"Is", type);
  	            	
  	            	TeldeLinComponent component2 = prototype3.getInstance(componentPool, address, settings);
  	            	add((JComponent) component2, Integer.valueOf(highestLayer() + 1));
  	            	((Component) component2).addMouseListener(settings.getComponents());
  	              ((Component) component2).addMouseMotionListener(settings.getComponents());
  	            	component2.init();
  	            	
  	              settings.setProperty(address+"X", clickPoint.x);
  	              settings.setProperty(address+"Y", clickPoint.y);
  	              
  	              ((Component) component2).setLocation(clickPoint.x, clickPoint.y);
  	              
  	              ((Component) component2).repaint();
            		}
        			}
            }
            // Field of the anonymous listener that holds the menu item its action compares
            // against.
            final JMenuItem menuItem = addComponent;
          });
          
        	popupMenu.add(addComponent);
        }
        
        popupMenu.addSeparator();
        popupMenu.add(allVisible);
        
        // Lists each hidden child by its address; choosing an entry shows that child again.
        int visible = 0;
        for (Component subComponent: getComponents())
        {
        	if (!subComponent.isVisible())
        	{
        		JMenuItem visibleComponent = new JMenuItem(((TeldeLinComponent) subComponent).getAddress());
            visibleComponent.addActionListener(new ActionListener()
            {
              public void actionPerformed(ActionEvent e)
              {
              	for (Component subComponent: getComponents())
          		{
              		if (((TeldeLinComponent) subComponent).getAddress().equals(subComponents.getText()))
              		{
              			subComponent.setVisible(true);
              	  }
          		  }
              }
              final JMenuItem subComponents = visibleComponent;
            });
            popupMenu.add(visibleComponent);
            visible++;
        	}
        }
        // With no hidden children, the separator just before the show-all item is removed.
        if (visible == 0)
        {
          popupMenu.remove(popupMenu.getComponentIndex(allVisible) - 1);
        }
        // The show-all item is shown only when at least two children are hidden.
        if (visible < 2)
        {
        	allVisible.setVisible(false);
        }
        
        popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
			}
		}
	}
	
	/**
	 * Both press and release check for the popup trigger because platforms report it on different
	 * events.
	 */
	public void mouseReleased(MouseEvent evt)
	{
		showPopupMenu(evt);
	}
	
  public void mouseExited(MouseEvent evt)
	{}
  
  public void mouseEntered(MouseEvent evt)
	{}
  
  /**
   * The point is recorded before the popup check so that menu actions use where this press
   * happened.
   */
  public void mousePressed(MouseEvent evt)
  {
  	clickPoint = evt.getPoint();
  	showPopupMenu(evt);
  }
  
  public void mouseClicked(MouseEvent evt)
	{}
  
  /**
   * Showing the panel removes a stored false and hiding it stores false, so the key exists only
   * for hidden panels.
   */
  public void setVisible(boolean paramBoolean)
	{
		super.setVisible(paramBoolean);
		// Only plain GroupPanel instances persist their visibility; subclasses change only the
		// Swing state.
		if (GroupPanel.class.getName().equals(getClass().getName()))
		{
			if (paramBoolean)
			{
				if (!this.settings.getPropertyBoolean(this.address + "Visible", true))
				{
					this.settings.remove(this.address + "Visible");
				}
			}
			else if (this.settings.getPropertyBoolean(this.address + "Visible", true))
			{
				this.settings.setProperty(this.address + "Visible", false);
			}
		}
	}
	
	public final void setBackgroundImage(BufferedImage image)
  {
    this.image = image;
    repaint();
  }
  
  public final void setBackgroundStyle(int style)
  {
    backgroundStyle = style;
    repaint();
  }

  public final void setBackgroundPaint(Paint paint)
  {
    this.paint = paint;
    repaint();
  }
  
  public final void setBackgroundImageX(float value)
  {
  	// Clamps to the range 0 to 1, so 1.3 becomes 1 and -0.2 becomes 0.
  	backgroundImageX = value > 1 ? 1 : value < 0 ? 0 : value;
  	repaint();
  }
  
  public final void setBackgroundImageY(float value)
  {
  	backgroundImageY = value > 1 ? 1 : value < 0 ? 0 : value;
  	repaint();
  }

  /**
   * When transparent, nothing more is drawn unless "ShowImage" is set; the fill paint is drawn
   * only when opaque, and any image is then drawn over it in the chosen style.
   */
  protected void paintComponent(Graphics g)
  {
    super.paintComponent(g);
    boolean image = this.settings.getPropertyBoolean(this.address + "ShowImage", false);
    if ((!isOpaque()) && (!image))
    {
      return;
    }
    if ((paint != null) && (isOpaque()))
    {
      Dimension size = getSize();
      Graphics2D g2d = (Graphics2D)g;
      g2d.setPaint(paint);
      Rectangle rect = new Rectangle(0, 0, size.width, size.height);
      g2d.fill(rect);
    }
    if (this.image == null)
    {
      return;
    }
    
    switch (backgroundStyle)
    {
    	case SCALED:
		    drawScaled(g);
		    break;
		  case TILED:
		    drawTiled(g);
		    break;
		  case ACTUAL:
		    Dimension compSize = getSize();
		    Insets insets = getInsets();
		    int w = compSize.width - insets.left - insets.right;
		    int h = compSize.height - insets.top - insets.bottom;
		    // ACTUAL draws the image unscaled inside the insets, shifted by the alignment share of
		    // the spare room: a 200 px inner width, an 80 px image and 0.5 give 60 px from the
		    // left inset, and a larger image gets a negative offset and is cropped on both sides.
		    float valX = ((w - this.image.getWidth(null)) * backgroundImageX);
		    float valY = ((h - this.image.getHeight(null)) * backgroundImageY);
		    g.drawImage(this.image, (int) valX + insets.left, (int) valY + insets.top, this);
		    break;
		  default:
		    drawScaled(g);
    }
  }
  
  private void drawScaled(Graphics g)
  {
    Dimension size = getSize();
    // Stretches the image over the whole size, insets included, without keeping its aspect ratio.
    g.drawImage(this.image, 0, 0, size.width, size.height, null);
  }

  private void drawTiled(Graphics g)
  {
    Dimension size = getSize();
    int w = this.image.getWidth(null);
    int h = this.image.getHeight(null);
    // Repeats the image from the top-left corner; the last row and column are clipped at the
    // edges.
    for (int x = 0; x < size.width; x += w) {
      for (int y = 0; y < size.height; y += h) {
        g.drawImage(this.image, x, y, null, null);
      }
    }
  }
	
	
}
