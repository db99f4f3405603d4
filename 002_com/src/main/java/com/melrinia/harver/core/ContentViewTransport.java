/*
 * Serves CREATE_VIEW requests: it fetches an entity description, caches it, and calls the Lisp
 * function that the entity's handler table maps to the requested action. The request's TYPE names
 * the entity and ACTION names the handler. The function gets one Hashtable with the entity's
 * fields and any request data, and its result becomes a content-view response.
 */
package com.melrinia.harver.core;

import com.melrinia.document.ObjectContent;
import com.melrinia.lisp.Interpreter;
import com.melrinia.lisp.Module;
import com.melrinia.service.Request;
import com.melrinia.service.Response;
import com.melrinia.service.Transport;
import com.melrinia.service.TransportEngine;
import com.melrinia.thesaurus.Thesaurus;
import com.melrinia.thesaurus.ThesaurusManager;
import com.melrinia.thesaurus.Topic;
import com.melrinia.util.ArrayEnumerator;
import com.melrinia.util.xml.XMLElement;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class ContentViewTransport extends Transport {

	final String[] SERVICES = { "CREATE_VIEW"};
	final String[] PROTOCOLS = { "cvtp" };		

	public ContentViewTransport() {
		super();
	} 

	public void init(XMLElement prop,Hashtable moduleTable) throws Exception {
		initialize=true;
    }
	
	public String getIntName() {
	    	return this.getClass().getName();
	}

	public synchronized void startEngine() {
	    start();
	}
	
	protected synchronized Response doRequest(Request rsp) throws Exception {

		Object content=null;
		Hashtable hash=new Hashtable();

		if (rsp.data!=null)
			hash.put("user-data",rsp.data);
		
		try{						
			// Synchronous fetch of the resource "entity/" plus TYPE; if it returns an exception,
			// that becomes an error response.
			Response rs=TransportEngine.getInstance().doSyncRequest(new Request(null,"GET_RESOURCE",new String[]{"RID","entity/"+rsp.param.getProperty("TYPE")},null));
			if (rs.data instanceof Exception) {
				return new Response(rsp.uid,(Exception)rs.data,"error");					
			}
			ObjectContent cont=(ObjectContent)rs.data;
			// Cache resource
			ThesaurusManager tm = ThesaurusManager.getInstance();
			Thesaurus rsrc = tm.getThesaurus("resources");
			if (rsrc==null) {
				rsrc=new Thesaurus("resources");
				tm.addThesaurus(rsrc);
			}
			// The entity is cached under TYPE only the first time; a later fetch does not replace
			// an existing topic.
			if (rsrc.getTopic(rsp.param.getProperty("TYPE"))==null) {
				rsrc.addTopic(new Topic(rsp.param.getProperty("TYPE"),cont));
			}
			XMLElement res=(XMLElement)cont.getFieldValue("handlers/handler");					
			Dependency ref=new Dependency(res);
			// Fields with null values are skipped, and since "user-data" was put first, an entity
			// field of that name replaces it.
			for (int i=0;i<cont.getNumKeys();i++) {
				String field=cont.getKey(i);
				if (cont.getFieldValue(i)!=null)
					hash.put(field,cont.getFieldValue(i));
			}
			String action=ref.handlers.getProperty(rsp.param.getProperty("ACTION",""));
			if (action==null)
					throw new IllegalArgumentException("Handle for action "+rsp.param.getProperty("ACTION","")+" not found !");
			String f=action;
			Module module=null;
			
			// A dotted handler names a module and a function, split at the first dot: "forms.open"
			// calls open in module forms. Without a dot the module stays null.
			if (action.indexOf(".")!=-1) {
				String modName=action.substring(0,action.indexOf("."));
				module = Interpreter.getInstance().getModule(modName);
				f=action.substring(action.indexOf(".")+1);
			}

			Vector args = new Vector();
			args.addElement(hash);								
			content = Interpreter.getInstance().evalFunction(f,args,module);
				
			return new Response(rsp.uid,content,"content-view");					
		} catch(Throwable t){
			t.printStackTrace();
			return new Response(rsp.uid,t,"error");
		}
	}
	
	public synchronized void destroyEngine() {
		stop();
	}

    public String[] getProtocols() {
	return PROTOCOLS;
    }

	/**
	 * Service registration is not supported here; both add methods reject every call.
	 */
	public void addServices(Properties props) {
		throw new IllegalArgumentException();
	}

	public void addServicesContentsTypes(Properties props) {
		throw new IllegalArgumentException();
		
	}

	public Enumeration getServices() {
		return new ArrayEnumerator(SERVICES);
	}

	public void addService(String service, String charset, String contentType) {
		
	}
	
	
}
