/*
 * Builds a main window from an XML description. The constructor lays out north and south bar
 * panels around the content pane. init then reads the window element for title, size, position and
 * icon, and turns its menubar, toolbar and screen children into Swing components through
 * GuiBuilder. Named toolbars are kept for lookup by getToolBar. The event adapter is stored on the
 * frame and as the content pane's "Adapter" client property.
 */
package com.melrinia.harver.core;

import com.melrinia.awtx.XTheme;
import com.melrinia.awtx.event.AWTEventAdapter;
import com.melrinia.swing.GuiBuilder;
import com.melrinia.swing.Toolbar;
import com.melrinia.util.ResourceManager;
import com.melrinia.util.xml.XMLElement;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToolBar;

public class DocumentBrowserFrame extends JFrame{
	private Hashtable toolbars;
	private JPanel NORTH_BAR;
	private JPanel SOUTH_BAR;
	private AWTEventAdapter adapter; 
	
	public AWTEventAdapter getAdapter() {
		return adapter;
	}

	public DocumentBrowserFrame(XMLElement xml,AWTEventAdapter adapter) throws Exception{
		JPanel rootPanel = new JPanel();
		setContentPane(rootPanel);
		rootPanel.setLayout(new BorderLayout());
		setBackground(XTheme.getTheme().getControl());
		NORTH_BAR = new JPanel(new BorderLayout());
		SOUTH_BAR = new JPanel(new BorderLayout());
		rootPanel.add(NORTH_BAR,BorderLayout.NORTH);
		rootPanel.add(SOUTH_BAR,BorderLayout.SOUTH);
		toolbars = new Hashtable();
		// init gets the adapter as a parameter, so the field being set only afterwards does not
		// affect the toolbars and screen it builds.
		init(xml,adapter);
		this.adapter = adapter;
		rootPanel.putClientProperty("Adapter",adapter);
	}

	public Toolbar getToolBar(String name) {
		return (Toolbar)toolbars.get(name);
	}	
	
	private void init(XMLElement xml, AWTEventAdapter adapter) throws Exception{
		// Only the first child of xml is read as the window description; an element with no
		// children makes elementAt throw.
		XMLElement window = (XMLElement)xml.getChildren().elementAt(0);
		ResourceManager rm = ResourceManager.getManager();
		
		setTitle(rm.getString(window.getProperty("name")));
		
		setScreenSize(window);
		
		setLocation(Integer.parseInt(window.getProperty("x","0")),Integer.parseInt(window.getProperty("y","0")));
		// The ClientApplet class is looked up once and cached in clientAppletClass, then passed to
		// the resource manager with the key "icon." plus the window's icon property.
		setIconImage(rm.getImage(clientAppletClass == null ? (clientAppletClass = classForName("com.melrinia.harver.ClientApplet")) : clientAppletClass, "icon."+window.getProperty("icon")).getImage());		
		for (Enumeration en = window.enumerateChildren(); en.hasMoreElements(); ) {
			XMLElement e = (XMLElement)en.nextElement();
			if(e.getTagName().equals("menubar"))
				setJMenuBar(GuiBuilder.createMenuBar(e));
		    else if(e.getTagName().equals("toolbar")){
		    	Toolbar toolBar = GuiBuilder.createToolBar(e,adapter);
		    	if(e.getProperty("name") != null){
		    		toolbars.put(e.getProperty("name"),toolBar);
		    	}
		    	// Vertical toolbars go to the north panel and all others to the south; both use
		    	// CENTER, so only the last toolbar added to a panel is laid out.
		    	if(toolBar.getOrientation() == JToolBar.VERTICAL){
		    		NORTH_BAR.add(toolBar,BorderLayout.CENTER);
		    	}else 
		    		SOUTH_BAR.add(toolBar,BorderLayout.CENTER);
		    }else if(e.getTagName().equals("screen")){
		    	getContentPane().add(GuiBuilder.createScreen(e,adapter),BorderLayout.CENTER);
		    }
		}
	}
	
	static Class clientAppletClass;
	private void setScreenSize(XMLElement xml){
		int screenWidth = Integer.parseInt(xml.getProperty("width","760"));
		int screenHeight = Integer.parseInt(xml.getProperty("height","480"));
		String screenSize = DocumentBrowser.getInstance().getClientProperty("screenWidth");
		String screenSize2 = DocumentBrowser.getInstance().getClientProperty("screenHeight");
		// The screenWidth and screenHeight client properties win only when both are non-empty, and
		// are then used unclamped. Otherwise the XML size, default 760x480, is clipped to the
		// screen: on a 640x480 screen 760x480 becomes 640x480.
		if(screenSize != null && screenSize.length() >0 && screenSize2 != null && screenSize2.length()>0){
			screenWidth = Integer.parseInt(screenSize);
			screenHeight = Integer.parseInt(screenSize2);
		}else{
	    	java.awt.Toolkit tk = java.awt.Toolkit.getDefaultToolkit();
	        Dimension d = tk.getScreenSize();

			if(screenWidth > d.width){
				screenWidth = d.width;
			}if(screenHeight > d.height){
				screenHeight = d.height;
			}
		}
		
		setSize(screenWidth,screenHeight);
	}
	
	static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex)
        {
            // A missing class surfaces as an Error that carries the original exception as its
            // cause, so callers need no checked-exception handling.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(ex);
        }
    }
}
