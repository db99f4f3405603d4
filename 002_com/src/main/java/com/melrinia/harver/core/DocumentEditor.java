/*
 * Keeps one editor window per XML element name in a static table. Each window shows one EditorForm
 * at a time in a scroll pane, with toolbars from the XML placed in north or south grid-bag panels.
 * setEditorForm swaps the shown form, sizes the window through the clamped getPreferredSize and
 * shows it. Methods that read the current form throw until a form has been set. The signContent
 * overloads sign the encoded content, the attachment bytes in key order and the password, and
 * return the signature as hex.
 */
package com.melrinia.harver.core;

import com.melrinia.awtx.event.AWTEventAdapter;
import com.melrinia.awtx.event.Adapter;
import com.melrinia.document.Content;
import com.melrinia.document.DocumentContent;
import com.melrinia.security.CryptoHelper;
import com.melrinia.swing.GuiBuilder;
import com.melrinia.swing.GuiHelper;
import com.melrinia.swing.Toolbar;
import com.melrinia.util.Utils;
import com.melrinia.util.xml.XMLElement;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutFocusTraversalPolicy;
import javax.swing.WindowConstants;
import javax.swing.text.JTextComponent;

public class DocumentEditor extends JFrame{
	static final int MAX_WIDTH = 660;
	/**
	 * The minimums are per instance and changed by setMinSize, while the maximums are shared
	 * constants; getPreferredSize applies all four.
	 */
	int MIN_WIDTH = 350;
	static final int MAX_HEIGHT = 630;
	int MIN_HEIGHT = 200;
	public JScrollPane sp = new JScrollPane();
	public EditorForm current;
	private AWTEventAdapter adapter; 
	private Hashtable toolbars = new Hashtable();
	private JPanel NORTH_BAR;
	private JPanel SOUTH_BAR;
	private String type;
	private AWTEventAdapter menuBarAdapter = new AWTEventAdapter("menubar");
	
	/**
	 * Editors keyed by XML element name; getInstance(XMLElement) fills this table and disposeAll
	 * empties it.
	 */
	private static Hashtable editors = new Hashtable();
	
	private DocumentEditor(XMLElement xml){
		super("");
		JPanel rootPanel = new JPanel();
		setContentPane(rootPanel);
		String editorTitle=null;
		// en_US and uk_UA get their own titles; any other locale gets the last one.
		String currentLocale = DocumentBrowser.getInstance().getCurrentLocale();
		if(currentLocale.equals("en_US"))
			editorTitle="Document Editor";
		else if(currentLocale.equals("uk_UA"))
			editorTitle="Редактор документів";
		else editorTitle="Редактор документов";
		setTitle(editorTitle);
		
		setResizable(true);
		rootPanel.setLayout(new BorderLayout());
		NORTH_BAR = new JPanel(new GridBagLayout());
		rootPanel.add(NORTH_BAR,BorderLayout.NORTH);
		rootPanel.add(sp,BorderLayout.CENTER);
		SOUTH_BAR = new JPanel(new GridBagLayout());
		rootPanel.add(SOUTH_BAR,BorderLayout.SOUTH);
		// init must run before the client property is set, because init is what creates the
		// adapter stored there.
		init(xml);
		DocumentBrowser.getInstance().registerFrame(this);
		rootPanel.putClientProperty("Adapter",adapter);
		setFocusTraversalPolicy(new DocumenEditorFocusTraversalPolicy());
		// The close button neither hides nor disposes the window.
		this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
	}

	public static DocumentEditor getInstance(XMLElement xml){
		String name = xml.getName();
		DocumentEditor editor = (DocumentEditor)editors.get(name);
		// A later call with the same name returns the existing window and ignores the new xml.
		if(editor == null){
			editor = new DocumentEditor(xml);
			editor.type = name;
			editors.put(name,editor);
		}
		return editor;
	}

	public static DocumentEditor getInstance(){
		// Returns null until an editor named "document-editor" has been created through
		// getInstance(XMLElement).
		return getInstance("document-editor");
	}

	public static DocumentEditor getInstance(String name){
		return (DocumentEditor)editors.get(name);
	}
	
	public void setMinSize(int width, int height){
		MIN_WIDTH = width;
		MIN_HEIGHT = height;
	}

	public Toolbar getToolBar(String name) {
		return (Toolbar)toolbars.get(name);
	}	
	
	public Object getListIterator(){
		return null;
	}
	
	public void setListIterator(Object iterator){
		
	}

	public void setEditorForm(EditorForm form){

		try{
			Container c = form.getScreen();
			Component oldView = sp.getViewport().getView();
			// A repack is needed only when a different screen replaces the view; a window not yet
			// showing is always packed and centered.
			boolean needPack = (form.getScreen() != oldView);
			sp.setViewportView(c);
			// The form's default field gets focus only if it is a text component.
			Object o = form.getAdapter().get(form.getDefaultFieldNum());
			if(o != null && o instanceof JTextComponent){
				((JTextComponent)o).requestFocusInWindow();
			}
			current = form;
			if(!isShowing()){
				pack();
				GuiHelper.centerWindow(this);
			}else if(needPack)
				pack();
			
			show();
			repaint();
	}catch(Exception e){
		e.printStackTrace();
	}
	}
	
	public Dimension getPreferredSize(){
		Dimension d= super.getPreferredSize();
		
		int maxHeight = MAX_HEIGHT;
		// On a screen 600 pixels high the height cap drops from 630 to 571.
		if(Toolkit.getDefaultToolkit().getScreenSize().height == 600){
			maxHeight = 571;
		}
		d.width = Math.min(d.width , MAX_WIDTH);
		if(d.height > maxHeight){
			d.height = maxHeight;
		}
		d.width = Math.max(d.width , MIN_WIDTH);
		d.height = Math.max(d.height , MIN_HEIGHT);
		// Example: a preferred 800x100 is cut to 660 wide, raised to the default 200 high, then
		// widened by 15, giving 675x200.
		d.width+=15;
		return d;
	}
	
	public void disposeAll(){
		// Only this window is disposed; other editors are removed from the table but remain open.
		editors.clear();
		dispose();
	}
	
	public AWTEventAdapter getAdapter(){
		if(current == null)
			throw new IllegalStateException("Editor null");
		return current.getAdapter();
	}

	public AWTEventAdapter getDEAdapter(){
		return adapter;
	}
	
	public EditorForm getView() {
		if(current == null)
			throw new IllegalStateException("Editor null");
		return current;
	}
	
	public Content getContent(){
		if(current == null)
			throw new IllegalStateException("Editor null");
		return current.getContent();
	}
	
	public String getContentType(){
		return current==null?null:current.getContentType();
	}
	 
	public String signContent(DocumentContent content, String password) throws Exception {
	    ByteArrayOutputStream bos = new ByteArrayOutputStream();
	    // The signed bytes are the encoded content followed by the password in ASCII.
	    bos.write(content.getEncoded());
	    bos.write(password.getBytes("ASCII"));
	    bos.flush();

	    ByteArrayInputStream data = new ByteArrayInputStream(bos.toByteArray());
	    String sign = Utils.bytesToHex(CryptoHelper.getEngine().sign(data));
	    data.close();
	    bos.close();
	    return sign;
	  }

	public String signContent(DocumentContent content, Hashtable attachContent, String password) throws Exception {
		// With no attachments this gives the same result as the two-argument overload.
		if (attachContent == null) {
			return signContent(content, password);
		} else {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bos.write(content.getEncoded());
			
			Vector attachmentsIDs = new Vector();
			for(Enumeration e = attachContent.keys();e.hasMoreElements();){
				attachmentsIDs.addElement(e.nextElement());
			}
			// Sorting the keys fixes the order of the attachment bytes, so the signature does not
			// depend on Hashtable iteration order; the keys must be mutually comparable.
			Collections.sort(attachmentsIDs);
			
			for(int i=0;i<attachmentsIDs.size();i++){
				bos.write((byte[])attachContent.get(attachmentsIDs.elementAt(i)));
				bos.flush();
			}
			
			bos.write(password.getBytes("ASCII"));
			
			ByteArrayInputStream data = new ByteArrayInputStream(bos.toByteArray());
			String sign = Utils.bytesToHex(CryptoHelper.getEngine().sign(data));
			data.close();
			bos.close();
			bos = null;
			System.gc();
			return sign;
		}
	}

	public void init(XMLElement xml) {
		adapter = new AWTEventAdapter("DocumentEditor");
		// Registers the frame itself in its adapter under the frame's component name.
		adapter.add(this.getName(),this,512);
		for(int i=0; i< xml.getChildren().size(); i++) {
			XMLElement e = (XMLElement)xml.getChildren().elementAt(i);
			if(e.getName().equals("menubar")){
				// The menu bar gets its own adapter, exposed by getMenuBarAdapter, while toolbars
				// share the frame adapter.
				setJMenuBar(GuiBuilder.createMenuBar(e,menuBarAdapter));					
			}else if(e.getName().equals("toolbar")) {
				Toolbar toolBar = GuiBuilder.createToolBar(e,adapter);
				if(e.getStringAttribute("name") != null)
					toolbars.put(e.getStringAttribute("name"),toolBar);
				//position toolbar to given location
				GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
				gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
				gridBagConstraints1.anchor = GridBagConstraints.NORTH;
				// REMAINDER gives each toolbar its own row, stretched across the full width by
				// HORIZONTAL fill.
				gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
				gridBagConstraints1.weightx = 1.0;
				gridBagConstraints1.weighty = 0;

				// Any orientation other than NORTH goes south; a toolbar without the attribute
				// throws here.
				if(e.getStringAttribute("orientation").equals("NORTH")){
					NORTH_BAR.add(toolBar,gridBagConstraints1);
				}else{
					SOUTH_BAR.add(toolBar,gridBagConstraints1);					
				}
			}
		}
	}
	
	public String getEditorType(){
		return type;
	}
	
	public Adapter getMenuBarAdapter(){
		return menuBarAdapter;
	}

	/**
	 * Focus traversal skips read-only text components; all other components follow the layout
	 * policy.
	 */
	private static class DocumenEditorFocusTraversalPolicy extends LayoutFocusTraversalPolicy {
	    protected boolean accept(Component c) {
			boolean r = super.accept(c);
			if(r && c instanceof JTextComponent){
				r = ((JTextComponent)c).isEditable();
			}
			return r;
	    }
	}
}
