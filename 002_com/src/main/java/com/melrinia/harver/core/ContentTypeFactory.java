/*
 * Turns an incoming stream into a Java object chosen by a content-type string, and keeps a
 * matching table of classes. objectFromConnection picks the stream, unwrapping gzip if asked. It
 * sends command, list and doc/ types to their own readers and all other types to objectFromStream.
 * objectFromStream maps the type name to its index in SUPPORTED_TYPES and switches on that index
 * to one private reader. Most readers decode Cp1251 and pull successive records from one stream,
 * stopping at a record with no keys, so the order of reads in each reader follows the wire layout.
 * Several readers read or fill shared thesauri held by ThesaurusManager.
 */
package com.melrinia.harver.core;

import com.melrinia.awtx.ImageGlyph;
import com.melrinia.document.DefaultContent;
import com.melrinia.document.DocumentContent;
import com.melrinia.document.ObjectContent;
import com.melrinia.document.SimpleContent;
import com.melrinia.entity.EntityReader;
import com.melrinia.lisp.EvalContext;
import com.melrinia.lisp.Interpreter;
import com.melrinia.lisp.Module;
import com.melrinia.net.protocol.IBTPConnection;
import com.melrinia.service.BufferedContentList;
import com.melrinia.service.Consumer;
import com.melrinia.service.ContentList;
import com.melrinia.service.PushChannelController;
import com.melrinia.service.TransportEngine;
import com.melrinia.thesaurus.Thesaurus;
import com.melrinia.thesaurus.ThesaurusManager;
import com.melrinia.thesaurus.Topic;
import com.melrinia.util.transaction.Command;
import com.melrinia.util.transaction.CommandReader;
import com.melrinia.util.xml.XMLElement;
import com.melrinia.util.xml.XMLParseException;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

public class ContentTypeFactory {
	public static final String LIST_CONTENT_TYPE="list";
	public static final String COMMAND_CONTENT_TYPE="command";
	
	/**
	 * Each code equals its name's index in SUPPORTED_TYPES, which objectFromStream relies on:
	 * "ref-xml" sits at index 6, so it resolves to REFERENCE.
	 */
	public static final int RAW=0;
	public static final int PROPERTIES=1;
	public static final int XML=2;
	public static final int RAW_PROPERTIES=3;
	public static final int DOCUMENT=4;
	public static final int RAW_DOC=5;
	public static final int REFERENCE=6;
	public static final int LISP_MODULE=7;
	public static final int LIST=8;
	public static final int TEXT=9;
	public static final int REF_LIST=10;
	public static final int ENTITY=11;
	public static final int IMAGE=12;
	
	public static final int MULTI_RESPONSE=13;
	
	public static final String[] SUPPORTED_TYPES = {
		"raw",
		"properties",
		"xml",
		"raw-properties",
		"document",
		"raw-doc",
		"ref-xml",
		"lisp-module",
		"list",
		"text/plain",
		"ref-list",
		"entity",
		"image",
		"multi-response"
	};
	
	/**
	 * Same order as SUPPORTED_TYPES, so one index names a format in both tables; Thesaurus appears
	 * twice because both ref-xml and ref-list produce one.
	 */
	public static final Class[] SUPPORTED_CLASSES = {
		byte[].class,
		Properties.class,
		XMLElement.class,
		InputStream.class,
		DocumentContent.class,
		DefaultContent.class,
		Thesaurus.class,
		Module.class,
		ContentList.class,
		String.class,
		Thesaurus.class,
		ObjectContent.class,
		ImageGlyph.class,
		Vector.class
	};

	public ContentTypeFactory() {
	} 
	
	/**
	 * contentEncoding must be non-null, since equals is called on it. Only the last branch closes
	 * the stream and disconnects here; the list branch hands both the stream and the connection to
	 * the returned list's controller.
	 */
	public static final Object objectFromConnection(String ct, IBTPConnection con,String contentEncoding) throws IOException {
		InputStream in=null;
		if (contentEncoding.equals("gzip")) {
			in = new GZIPInputStream(con.getInputStream());
		} else {
			in = con.getInputStream();
		}
		if (COMMAND_CONTENT_TYPE.equals(ct)) {
			return ContentTypeFactory.multiCommandFromStream(in);
		} else if (LIST_CONTENT_TYPE.equals(ct)) {
			return ContentTypeFactory.listFromConnection(in,con);
		} else if ((ct!=null)&&(ct.startsWith("doc/"))) {
			// Any type with the doc/ prefix, doc/attach included, goes to attachFromStream.
			return ContentTypeFactory.attachFromStream(in,con);
		} else {
			try {
				return ContentTypeFactory.objectFromStream(ct,in);
			} finally {
				in.close();
				con.disconnect();
			}		
		}
	}
	
		
	public static final Object objectFromStream(String ct, InputStream in) throws IOException {
		
		int code=-1;
		for (int i =0; i<SUPPORTED_TYPES.length; i++) {
			// A null type yields an empty string rather than an exception; the check sits inside
			// the loop but fires on the first pass.
			if (ct==null) return "";
			if (ct.equals(SUPPORTED_TYPES[i])) {
				code=i;
				break;
			}
		}
		// Unknown names fail with IllegalArgumentException, not IOException.
		if (code==-1) throw new IllegalArgumentException("Content-Type "+ct+ " not supported !");
		
		switch (code) {
		case RAW:
			return ContentTypeFactory.rawFromStream(in);
		case PROPERTIES:
			return ContentTypeFactory.propertiesFromStream(in);
		case XML:
			return ContentTypeFactory.xmlFromStream(in);
		case RAW_PROPERTIES:
			// The whole body is buffered first, so the returned stream stays readable after
			// rawFromStream has closed the source.
			return new ByteArrayInputStream((byte[])ContentTypeFactory.rawFromStream(in));
		case RAW_DOC:
			return ContentTypeFactory.rawDocFromStream(in);
		case DOCUMENT:
			return ContentTypeFactory.docFromStream(in);
		case REFERENCE:
			return ContentTypeFactory.refFromStream(in);
		case LISP_MODULE:
			return ContentTypeFactory.lispFromStream(in);
		case LIST:
			return ContentTypeFactory.listFromStream(in);
		case REF_LIST:
			return ContentTypeFactory.refListFromStream(in);
		case TEXT:
			return ContentTypeFactory.textFromStream(in);
		case ENTITY:
			return ContentTypeFactory.entityFromStream(in);
		case IMAGE:
			return ContentTypeFactory.imageFromStream(in);
		case MULTI_RESPONSE:
			return ContentTypeFactory.multiResponseFromStream(in);
		default:
			return null;					
		}
		
	}
	
	// FIXME! NOT IMPLEMENTED YET !!!
	public static final void objectToStream(Object resp, OutputStream out) {
		int code=-1;
		for (int i =0; i<SUPPORTED_CLASSES.length; i++) {
			// The match is on the exact class, so an instance of a subclass, such as a Properties
			// subclass, finds no index.
			if (resp.getClass().equals(SUPPORTED_CLASSES[i])) {
				code=i;
				break;
			}
		}
		if (code==-1) throw new IllegalArgumentException("Class "+resp.getClass().getName()+"not supported !");
	}
	
	/**
	 * Copies the stream in 256-byte chunks into a growing buffer until end of stream, closes the
	 * source through the buffered wrapper, and returns a byte[].
	 */
	private static Object rawFromStream(InputStream is) throws IOException {
		int bsize=256;
    	int n;
		byte buf[] = new byte[bsize];
		ByteArrayOutputStream bos = new ByteArrayOutputStream(bsize);
		BufferedInputStream bis = new BufferedInputStream(is);
		while ((n = bis.read(buf)) >= 0) {
			bos.write(buf,0,n);
			bos.flush();
		}
		bis.close();
		return bos.toByteArray();
	}
	
	/**
	 * Request properties choose the result: DOCUMENT gives a raw DefaultContent, FILE copies the
	 * body to that path and returns a File, and otherwise the connection's content type decides.
	 */
	private static Object attachFromStream(InputStream is,IBTPConnection con) throws IOException {
		if (con.getRequestProperty("DOCUMENT")!=null) {
			return rawDocFromStream(is);
		} else {
			if (con.getRequestProperty("FILE")!=null) {
		    	int n;
				byte buf[] = new byte[256];
				FileOutputStream fos = new FileOutputStream(con.getRequestProperty("FILE"));
				BufferedInputStream bis = new BufferedInputStream(is);
				while ((n = bis.read(buf)) >= 0) {
					fos.write(buf,0,n);
					fos.flush();
				}
				
				bis.close();
				fos.close();
				return new File(con.getRequestProperty("FILE"));
			} else {
				String rsrc=con.getContentType();
				if (rsrc.equals("doc/attach")) {
					return rawFromStream(is);
				} else {
					DefaultContent dc=(DefaultContent)rawDocFromStream(is);
					Thesaurus resources=ThesaurusManager.getInstance().getThesaurus("resources");
					// The four-character "doc/" prefix is cut off to get the topic name, while the
					// item key is the full type: for "doc/invoice" the topic is "invoice" and the
					// item is "doc/invoice". That definition then rebuilds the record as a
					// DocumentContent.
					XMLElement defDoc = (XMLElement)resources.getTopic(rsrc.substring(4)).getItem(rsrc);
					if (defDoc==null) throw new IOException("Couldn't find doc definition : "+rsrc);
					return dc.toDocumentContent2(defDoc,"Cp1251").getEncodedWithExcludedFields();
				}
			}
		}
	}
	
	private static Object imageFromStream(InputStream is) throws IOException {
		byte[] raw = (byte[])ContentTypeFactory.rawFromStream(is);
		ImageGlyph ig = new ImageGlyph("",raw);
		// Returns the decoded image held by the glyph, not the glyph itself.
		return ig.getImage();
	}
	
	private static Object textFromStream(InputStream is) throws IOException {
    	int n;
		int bsize=256;
		byte buf[] = new byte[bsize];
		ByteArrayOutputStream bos = new ByteArrayOutputStream(bsize);
		BufferedInputStream bis = new BufferedInputStream(is);
		while ((n = bis.read(buf)) >= 0) {
			bos.write(buf,0,n);
		}
		bis.close();
		// Bytes become text with the platform default charset, unlike the Cp1251 readers.
		return new String(bos.toByteArray());
	}

	private static Object entityFromStream(InputStream is) throws IOException {
		Object result=null;
		try {
			// Any failure is rethrown as an IOException that carries only the message, so the
			// original stack trace is lost.
			return EntityReader.readObjectContent("",is);
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}
	}
	
	/**
	 * Reads records in sequence: the first supplies header fields that are copied into the second,
	 * with SIGNS stored under the key SGS. A third record's CT tells whether attachment records
	 * follow.
	 */
	private static Object docFromStream(InputStream is) throws IOException {
		DefaultContent dc=new DefaultContent(is,"Cp1251");
		
		DefaultContent dc1 = new DefaultContent(is,"Cp1251");
		
		dc1.set("CT",dc.getValue("CT"));
		dc1.set("ID",dc.getValue("ID"));
		dc1.set("ST",dc.getValue("ST"));
		dc1.set("ST_EXT",dc.getValue("ST_EXT"));	
		dc1.set("SGS",dc.getValue("SIGNS"));				
		dc1.set("V",dc.getValue("V"));
		dc1.set("H",dc.getValue("H"));
		dc1.set("M",dc.getValue("M"));
		dc1.set("C",dc.getValue("C"));					
		dc1.set("CC",dc.getValue("CC"));		
		dc1.set("BB",dc.getValue("BB"));			
		dc1.set("BN",dc.getValue("BN"));
		dc1.set("BA",dc.getValue("BA"));
		dc1.set("OWNER_ID",dc.getValue("OWNER_ID"));
		dc1.set("OA",dc.getValue("OA"));
		
		if ("doc/attach".equals(new DefaultContent(is,"Cp1251").getValue("CT"))) {
			Vector atts=new Vector();			
			DefaultContent att=new DefaultContent(is,"Cp1251");
			// Attachments are read until a record with no keys, which ends the list and is not
			// kept.
			while (att.getNumKeys()!=0) {
				atts.addElement(att);
				att=new DefaultContent(is,"Cp1251");
			}			
			dc1.set("ATTS",atts,"doc/attach");
		}
		return dc1;		
	}
	
	private static Object rawDocFromStream(InputStream is) throws IOException {
		return new DefaultContent(is,"Cp1251");
	}
	
	/**
	 * Builds a new thesaurus, not registered with the manager, named by the root's name attribute.
	 * Each item child is keyed by its id, else by its name, and is skipped if it has neither.
	 * Every attribute, id and name included, becomes a String item of the topic.
	 */
	private static Object refFromStream(InputStream is) throws IOException {
		XMLElement root=(XMLElement)xmlFromStream(is);
		Thesaurus th = new Thesaurus(root.getProperty("name"));								
		Enumeration en=root.enumerateChildren();
		while (en.hasMoreElements()) {
			XMLElement itm=(XMLElement)en.nextElement();
			if (itm.getTagName().equals("item")) {
				String key=itm.getProperty("id",itm.getProperty("name"));
				if (key!=null) {	
					Topic tp=new Topic(key,new ObjectContent());
					Enumeration props=itm.enumeratePropertyNames();
					while (props.hasMoreElements()) {
						String prop=(String)props.nextElement();
						tp.addItem(prop,itm.getProperty(prop),"String");						
					}
					th.addTopic(tp);
				}
			}
		}
		return th;
	}
	
	private static Object propertiesFromStream(InputStream is) throws IOException {
		Properties prop=new Properties();
		prop.load(is);
		return prop;
	}
	
	private static Object lispFromStream(InputStream is) throws IOException {
		try {
			ByteArrayInputStream bais=new ByteArrayInputStream((byte[])ContentTypeFactory.rawFromStream(is));
			Interpreter int1=Interpreter.getInstance();
			EvalContext ec= int1.loadLibrary("",bais);
			bais.close();
			return ec;
		} catch(IOException io) {
			io.printStackTrace();
			throw io;
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}
	}
	
	/**
	 * The first record is the list header; its Filter value, else its CT, picks the consumer,
	 * falling back to the document browser's list. The stream and connection stay open and pass to
	 * the push controller, which reads the remaining rows.
	 */
	private static Object listFromConnection(InputStream in, IBTPConnection con) throws IOException {
		try {
			DefaultContent dc = new DefaultContent(in,"Cp1251");
			String filter=dc.getValue("Filter")!=null ? dc.getValue("Filter") : dc.getValue("CT"); 
			Consumer consumer=TransportEngine.getInstance().getConsumer(filter);
			if (consumer==null) consumer=DocumentBrowser.getInstance().getList();
			return new ContentList(dc,new PushChannelController(in,con,consumer));
		} catch (IOException io) {
			io.printStackTrace();
			throw io;
		}catch (Exception e) {
			throw new IOException(e.getMessage());
		}
	}
	
	
	/**
	 * The header's CT names a shared thesaurus, which is created and registered if absent. Its
	 * topics are cleared, so it ends up holding only this response's rows, and SIZE is kept as a
	 * header.
	 */
	private static Object refListFromStream(InputStream is) throws IOException {
		DefaultContent cnt=new DefaultContent(is,"Cp1251");
		
		String thesaurusName=cnt.getValue("CT");
		Thesaurus th = ThesaurusManager.getInstance().getThesaurus(thesaurusName);
		if (th==null) {
			th=new Thesaurus(thesaurusName);
			ThesaurusManager.getInstance().addThesaurus(th);			
		}
		th.removeAllTopics();
		th.setHeader("SIZE",cnt.getValue("SIZE"));		
		if (th!=null) {			
			// The row layout comes from the resources thesaurus, topic documentBrowser, item
			// "struct/" plus the name: for CT "clients" the item is "struct/clients".
			XMLElement def = (XMLElement)ThesaurusManager.getInstance().getThesaurus("resources").getTopic("documentBrowser").getItem("struct/"+thesaurusName);			
			if (def==null) throw new IOException("Couldn't find thesaurus definition : "+thesaurusName);			
			
			cnt = new DefaultContent(is,"Cp1251");
			
			while (cnt.getNumKeys()!=0) {				
				String id="";
				// Rows without an ID field are keyed by their field named "0".
				if (cnt.getValue("ID")!=null) {
					id=cnt.getValue("ID");
				} else {
					id=cnt.getValue("0");
				}
				DocumentContent dc=new DocumentContent(def,"Cp1251");
				dc.fromDefaultContent(cnt);
				th.addTopic(new Topic(id,dc.toDefaultContentWithNames()));
				cnt=new DefaultContent(is,"Cp1251");
			}			 
		}	
		return th;
	}

	/**
	 * Decodes as Cp1251 and interns the parsed tree; parse errors become an IOException with the
	 * parser's message.
	 */
	private static Object xmlFromStream(InputStream is) throws IOException {
		byte buf[] = new byte[256];		
    	XMLElement xe=new XMLElement();
    	BufferedReader bir=new BufferedReader(new InputStreamReader(is,"Cp1251"));
		try {
			xe.parseFromReader(bir);
			xe.intern();
		} catch (XMLParseException xpe) {
			throw new IOException(xpe.getMessage());
		}
		return xe;
	}	
	
	/**
	 * Each record is a response header, and only a header whose code is "0" is followed by a
	 * payload, decoded recursively by its content-type. With codes 0, 1, 0 the vector holds
	 * header, payload, header, header, payload. Every header must carry a code field.
	 */
	private static Vector multiResponseFromStream(InputStream is) throws IOException {
		Vector buff = new Vector();
		SimpleContent sc=new SimpleContent(is,"Cp1251");
		while (sc.getNumKeys()!=0) {
			buff.add(sc);
			if (sc.getFieldValue("code").equals("0")) {
				buff.add(ContentTypeFactory.objectFromStream((String)sc.getFieldValue("content-type"),is));				
			}
			sc=new SimpleContent(is,"Cp1251");
		}		
		return buff;
	}
	
	private static Vector multiCommandFromStream(InputStream is) throws IOException {
		Vector buff =new Vector();
		// Reads commands until readCommand returns null; the vector keeps them in stream order.
		CommandReader cr = new CommandReader(is,"Cp1251");
		Command c=cr.readCommand();
		while (c!=null) {
			buff.addElement(c);
			c=cr.readCommand();		
		}
		return buff;
	}	
	
	private static Object listFromStream(InputStream is) throws IOException {
		Vector buff = new Vector();
		// The first record is the header and is kept apart from the rows; rows end at a record
		// with no keys.
		SimpleContent header=new SimpleContent(is,"Cp1251");
		SimpleContent sc=new SimpleContent(is,"Cp1251");
		while (sc.getNumKeys()!=0) {
			buff.add(sc);
			sc=new SimpleContent(is,"Cp1251");
		}
		return new BufferedContentList(header,buff);
	}	
	
}
