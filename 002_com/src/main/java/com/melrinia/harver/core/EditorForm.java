/*
 * Wraps a given screen container in a panel and reads and writes its fields by key, looking each
 * control up in the AWTEventAdapter and, failing that, through the field-name mapping of the
 * DocumentContent built from the form XML. setContent copies service values into string fields and
 * string field values into matching controls, and it keeps the values that have no control of
 * their own in noControlValues. getContent rebuilds the same DocumentContent from those kept
 * values plus the values of visible controls. It returns that one instance each time. Hidden
 * values therefore carry over only when setContent has run before getContent.
 */
package com.melrinia.harver.core;

import com.melrinia.awtx.event.AWTEventAdapter;
import com.melrinia.document.Content;
import com.melrinia.document.ContentEditor;
import com.melrinia.document.DefaultContent;
import com.melrinia.document.DocumentContent;
import com.melrinia.document.SimpleContent;
import com.melrinia.swing.GuiHelper;
import com.melrinia.swing.LinkButton;
import com.melrinia.text.FormaterFactory;
import com.melrinia.util.xml.XMLElement;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.text.Format;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

/**
 * Форма просмотра и редактирования документа
 */
public class EditorForm extends JPanel implements ContentEditor {

    private Container screen;
    /**
     * Holds key-to-UI-object entries; every field accessor, setFormater and disableAll find their
     * components through adapter.get.
     */
    private AWTEventAdapter adapter;

    /**
     * Built from the form XML with the Cp1251 charset; getComponent uses it to turn field names
     * into index keys, and getContent fills and returns this same object.
     */
    private DocumentContent documentContent;

    /**
     * setContent fills these strings down to clientComment from keys such as SGS, ID, ST_EXT, V,
     * M, H, C and CC, except doc_state, which only setContentState changes; getContent never reads
     * them back.
     */
    private String doc_id; //идентификатор
    private String doc_state; // статус
    private String doc_ext_state;
    private String doc_signs; //подписи
    private String history; // Краткая история
    private String version;
    private String desc;

    private String comment; // комментарий
    private String clientComment; // комментарий клиента

    private String ownerId;
    private Vector attachments;
    private String defaultFieldNum = "1";

    /**
     * Vector of SimpleContent built by setObservers(String) from the OA value, or null when that
     * value is absent or empty.
     */
    private Vector observers;
    /**
     * Maps keys of the last setContent with no direct adapter entry to their string values; it is
     * cleared on each setContent and replayed into documentContent on each getContent.
     */
    private Hashtable noControlValues = new Hashtable();

    /**
     * The screen is added before formatters are installed, and setFormaters finds components
     * through this adapter, so the adapter must already hold them.
     */
    public EditorForm( Container screen, AWTEventAdapter adapter, XMLElement xmlElement ) {
        super();
        setLayout( new BorderLayout() );
        add( screen, BorderLayout.CENTER );
        this.adapter = adapter;
        this.screen = screen;
        this.documentContent = new DocumentContent( xmlElement, "Cp1251" );

        setFormaters( adapter, xmlElement );
    }

    /**
     * Only direct children named field are read, and each passes its ID, FORMATER and
     * FORMATER-RULE attributes on unchanged.
     */
    public void setFormaters( AWTEventAdapter customFormAdapter, XMLElement xmlElement ) {

        for( Enumeration e = xmlElement.enumerateChildren(); e.hasMoreElements(); ) {
            XMLElement el = ( XMLElement ) e.nextElement();
            if( el.getName().equals( "field" ) ) {
                String id    = el.getStringAttribute( "ID" );

                String fmt   = el.getStringAttribute( "FORMATER" );
                String rule  = el.getStringAttribute( "FORMATER-RULE" );

                setFormater( id, fmt, rule, customFormAdapter );
            }
        }
    }

    /**
     * Returns without effect when FORMATER is absent, when the factory throws, when the adapter
     * has nothing under the id, or when that object is not a JTextComponent; unlike getComponent,
     * the id is not translated through the field-name mapping.
     */
    private void setFormater( String id, String fmt, String rule, AWTEventAdapter customFormAdapter ) {
        if( fmt == null ) {
            return;
        }

        Format formater;
        try {
            formater = FormaterFactory.getFormater( fmt, rule  );
        } catch( Exception e ) {
            return;
        }

        Object o = customFormAdapter.get( id );
        if( o == null ) {
            return;
        }

        if( o instanceof JTextComponent ) {
            GuiHelper.setTextComponentFormat( ( JTextComponent ) o, formater );
        }
    }


    public String getContentType() {
        return documentContent.getType();
    }

    public String getSigns() {
        return doc_signs;
    }

    /**
     * Returns the value it has just stored.
     */
    public String setSigns( String doc_signs ) {
        return this.doc_signs = doc_signs;
    }

    public String getContentID() {
        return doc_id;
    }

    public void setContentID( String id ) {
        doc_id = id;
    }

    public String getContentExtState() {
        return doc_ext_state;
    }

    public void setContentVersion( String v ) {
        version = v;
    }

    public String getContentVersion() {
        return version;
    }

    public void setContentComment( String comment ) {
        this.comment = comment;
    }

    public String getContentComment() {
        return comment;
    }

    public void setContentHistory( String history ) {
        this.history = history;
    }

    public String getContentHistory() {
        return history;
    }

    public void setContentDesc( String desc ) {
        this.desc = desc;
    }

    public String getContentDesc() {
        return desc;
    }


    public String getContentState() {
        return doc_state;
    }

    public Vector getAttachments() {
        return attachments;
    }

    public void setContentState( String doc_state ) {
        this.doc_state = doc_state;
    }

    public void setContentExtState( String doc_ext_state ) {
        this.doc_ext_state = doc_ext_state;
    }
    
    public void setAttachments( Vector v ) {
        attachments = v;
    }

    public void setOwnerId( String ownerId ) {
        this.ownerId = ownerId;
    }
    public String getOwnerId() {
        return ownerId;
    }

    public String getClientComment() {
        return clientComment;
    }

    public void setClientComment( String clientComment ) {
        this.clientComment = clientComment;
    }

    public AWTEventAdapter getAdapter() {
        return adapter;
    }

    public Container getScreen() {
        return screen;
    }

    public void clearField( String key ) {
        GuiHelper.clearField( getComponent( key ) );
    }

    /**
     * getComponent yields null for unknown keys, so those keys are ignored here.
     */
    public void setEnabledField( String key, boolean enabled ) {
        Component comp = getComponent( key );
        if( comp != null ) {
            comp.setEnabled( enabled );
        }
    }

    /**
     * Only text components are affected; a key naming any other component is ignored.
     */
    public void setEditableField( String key, boolean editable ) {
        Component comp = getComponent( key );
        if( comp instanceof JTextComponent ) {
            ( ( JTextComponent ) comp ).setEditable( editable );
        }
    }

    /**
     * Shorter form of the three-argument setValue with addToList false; declared to throw
     * Exception though the call it delegates to declares none.
     */
    public void setValue( String key, Object value ) throws Exception {
        setValue( key, value, false );
    }

    public void setValue( String key, Object value, boolean addToList ) {
        GuiHelper.setValue( getComponent( key ), value, addToList );
    }

    public Object getValue( String key ) {
        return getValue( key, false );
    }

    public Object getValue( String key, boolean withFormat ) {
        return GuiHelper.getValue( getComponent( key ), withFormat );
    }

    /**
     * Tries the key as given first and then the index key that documentContent maps it to; a
     * result that is not a Component is returned as null.
     */
    private Component getComponent( String key ) {

        Object uiObject = adapter.get( key );
        if( uiObject == null ) {
            uiObject = adapter.get( documentContent.getIdxByFieldName( key ) );
        }

        return uiObject instanceof Component ? ( Component ) uiObject : null;
    }

    // Устанавливает введенный контент в разные контролы формы
    public void setContent( Content content ) {
        // Holds the AWT tree lock for the whole load, so layout and painting cannot interleave
        // with the field updates.
        synchronized( getTreeLock() ) {
            try {
                // A Content that is not a DefaultContent throws ClassCastException here, which the
                // catch below prints, and then nothing is loaded.
                DefaultContent c = ( DefaultContent ) content;

                setSigns( c.getValue( "SGS" ) );
                setContentID( c.getValue( "ID" ) );
                setContentExtState( c.getValue( "ST_EXT" ) );
                setContentVersion( c.getValue( "V" ) );
                setContentDesc( c.getValue( "M" ) );
                setContentHistory( c.getValue( "H" ) ); // краткая история
                setContentComment( c.getValue( "C" ) );
                setClientComment( c.getValue( "CC" ) );
                setAttachments( ( Vector ) c.getFieldValue( "ATTS" ) );
                setOwnerId( c.getValue( "OWNER_ID" ) );

                // Splits the OA text into observer records; malformed text throws inside this try
                // and stops the rest of the load.
                setObservers( c.getValue( "OA" ) );
                noControlValues.clear();
                for( int i = 0; i < c.getNumKeys(); i++ ) {
                    String key = c.getKey( i );
                    Object fieldValue = c.getFieldValue( i );
                    // Only String values reach controls, so non-string values such as the ATTS
                    // vector are skipped; service keys like SGS also pass through setValue when a
                    // control bears their name.
                    if( fieldValue instanceof String ) {
                        String value = ( String ) fieldValue;
                        setValue( key, value );
                        // Only a direct adapter entry counts here, so a key found only through the
                        // field-name mapping is both set on its control and kept in
                        // noControlValues.
                        if( adapter.get( key ) == null ) {
                            documentContent.setValueByIdx( key, value );
                            noControlValues.put( key, value );
                        }

                    }
                }

            } catch( Throwable e ) {
                // Any failure ends the load at that point and leaves the values already applied in
                // place.
                e.printStackTrace();
            }
        }
    }

    /**
     * Text components become read-only rather than disabled, LinkButton instances stay enabled,
     * and adapter entries that are not components are left alone.
     */
    public void disableAll() {
        synchronized( getTreeLock() ) {

            for( Enumeration e = adapter.elements(); e.hasMoreElements(); ) {
                Object o = e.nextElement();
                if( o instanceof JTextComponent ) {
                    ( ( JTextComponent ) o ).setEditable( false );
                } else if( o instanceof Component ) {
                    if( !( o instanceof LinkButton ) ) {
                        Component c = ( Component ) o;
                        c.setEnabled( false );
                    }
                }
            }
        }
    }

    public void disableAll1() {
        disableAll();
    }

    // Берет из элементов формы введенный документ
    public Content getContent() {

        // The content is rebuilt on every call; only values with no control of their own, as
        // loaded by setContent, carry over.
        documentContent.clear();//предварительно все чистим
        // Replays the values saved by the last setContent, so fields with no control survive the
        // clear above.
        for( Enumeration e = noControlValues.keys(); e.hasMoreElements(); ) {
            String k = ( String ) e.nextElement();
            documentContent.setValueByIdx( k, ( String ) noControlValues.get( k ) );
        }
        String[] keys    = documentContent.getIDS();
        for( int i = 0; i < keys.length; i++ ) {

            String key = keys[i];

            Object o = adapter.get( key );

            // IDs with no matching Component in the adapter are skipped and keep whatever clear()
            // and the restored values left in them.
            if( !( o instanceof Component ) ) {
                continue;
            }

            Component c = ( Component ) o;

            // Все что не видно отсюда не берется
            documentContent.setValueByIdx( key, "" );
            // The blank is written before the visibility check, so a hidden control yields an
            // empty string even if a saved value was restored under its key.
            if( !c.isVisible() ) {
                continue;
            }

            // Takes the unformatted value (withFormat false) and stores its toString.
            Object obj = GuiHelper.getValue( c, false );
            documentContent.setValueByIdx( keys[i], obj.toString() );
        }
        // The same instance is returned on every call, and the next call clears it.
        return documentContent;

    }

    public String getDefaultFieldNum() {
        return defaultFieldNum;
    }

    public void setDefaultFieldNum( String defaultFieldNum ) {
        this.defaultFieldNum = defaultFieldNum;
    }

    public void setObservers( Vector observers ) {
        this.observers = observers;
    }
    /**
     * Expects lines in pairs, ADDRESS_TYPE= then ADDRESS=, and cuts each prefix by length without
     * checking the text: "ADDRESS_TYPE=mail\nADDRESS=x" gives one record with ADDRESS_TYPE mail
     * and ADDRESS x, while an odd number of lines makes nextToken throw NoSuchElementException.
     */
    private void setObservers( String str ) {
        if( str != null && str.length() > 0 ) {
            StringTokenizer st = new StringTokenizer( str, "\n" );
            Vector v = new Vector();

            while( st.hasMoreElements() ) {
                String type = st.nextToken();
                SimpleContent c = new SimpleContent();
                c.add( "ADDRESS_TYPE", type.substring( "ADDRESS_TYPE=".length() ) );
                String s = st.nextToken();
                c.add( "ADDRESS", s.substring( "ADDRESS=".length() ) );
                v.add( c );
            }

            setObservers( v );
        } else {
            setObservers( ( Vector ) null );
        }
    }
    public Vector getObservers() {
        return observers;
    }

}
