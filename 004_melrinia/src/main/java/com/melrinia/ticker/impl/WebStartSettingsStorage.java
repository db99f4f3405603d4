/*
 * Keeps ticker settings in Web Start persistent storage, with entries keyed by URLs under the
 * codebase, and fills one shared ConfigData that the save methods read back. Network settings come
 * from an XML file on the codebase, named by the jnlp.ticker.config.file system property, plus a
 * properties file it points to. The user list and the per-uid profiles live in entries opened
 * through getFileContents, which creates any that is missing. current is created lazily by
 * loadUsers or loadNetProperties, so one of them must run before loadProfile or either save
 * method.
 */
package com.melrinia.ticker.impl;

import com.melrinia.codec.xml.XmlElement;
import com.melrinia.model.EventBus;
import com.melrinia.model.Record;
import com.melrinia.security.file.FileStorageLoader;
import com.melrinia.security.token.DeviceStorageHelper;
import com.melrinia.ticker.ConfigData;
import com.melrinia.ticker.SettingsStorage;
import com.melrinia.ticker.TickerLog;
import com.melrinia.ticker.User;
import com.melrinia.ticker.net.ServiceTickerException;
import com.melrinia.ticker.support.TickerUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;

import javax.jnlp.BasicService;
import javax.jnlp.FileContents;
import javax.jnlp.PersistenceService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;

public class WebStartSettingsStorage extends SettingsStorage
{
  /**
   * Null until loadUsers or loadNetProperties runs, so getCurrent can return null before then.
   */
  private ConfigData current;

  @Override
  public ConfigData getCurrent()
  {
    return current;
  }

  @Override
  public synchronized void loadUsers()
  {
    try
    {
      if(current==null)current=new ConfigData();
      FileContents fc=getFileContents("users.txt");
      // An entry just created by getFileContents is empty, so the user list loads as an empty
      // property list.
      BufferedInputStream bis=new BufferedInputStream(fc.getInputStream());
      Properties props=new Properties();
      props.load(bis);
      bis.close();
      current.setProfileProperties(props);
    }
    catch(Exception e)
    {
        e.printStackTrace();
        throw new ServiceTickerException(e);
    }
  }

  @Override
  public synchronized void loadNetProperties()
  {
    try {

    	if(current==null)
    		current=new ConfigData();

        BasicService bs = (BasicService)ServiceManager.lookup("javax.jnlp.BasicService");
        URL codebase = bs.getCodeBase();
        String s = System.getProperty("jnlp.ticker.config.file");
        URL confURL = new URL(codebase, s);
        XmlElement xml = new XmlElement();
        URLConnection uc = confURL.openConnection();
        InputStream is = uc.getInputStream();
        BufferedInputStream bis = new BufferedInputStream(is);
        // The config XML is read as Cp1251 text.
        InputStreamReader isr = new InputStreamReader(bis, "Cp1251");
        xml.read(isr);
        isr.close();
        // The init record goes to the event bus after the config is read and before file storages
        // and device helpers are set up from the root element's attributes.
        Record cfg=new Record("init");
        EventBus.getInstance().post(cfg);
        System.out.println("Adding fileStorages attribute...");
        String fileStorages=xml.getAttribute("fileStorages");
        FileStorageLoader.initFileStorages(fileStorages);
        System.out.println("Adding deviceHelpers attribute...");
        String deviceHelpers=xml.getAttribute("deviceHelpers");
        DeviceStorageHelper.initDeviceHelpers(deviceHelpers);
        Properties mains=new Properties();
        // Properties.setProperty rejects null values, so the transport element and its host, port
        // and root attributes must all be present or the catch turns the error into
        // ServiceTickerException.
        XmlElement trXml = xml.getChild("transport");
        String host = trXml.getAttribute("host");
        String port = trXml.getAttribute("port");
        String root = trXml.getAttribute("root");
        mains.setProperty("host", host);
        mains.setProperty("port", port);
        mains.setProperty("root", root);


	    String prxhost=TickerUtils.getProxyHost();
	    // The proxy is added only when a proxy host is known and deployment.proxy.type is not "0";
	    // an unset property counts as not "0".
	    if(prxhost!=null && !"0".equals(System.getProperty("deployment.proxy.type")))
	    {
	        mains.setProperty("proxyAddr",prxhost);
	        mains.setProperty("proxyPort",Integer.toString(TickerUtils.getProxyPort()));
	    }

        String key = trXml.getAttribute("key");
        // key names a properties file resolved against the codebase; its entries are merged last,
        // so on a clash they override host, port, root and the proxy keys.
        URL keyURL = new URL(codebase, key);
        InputStream isPub = keyURL.openStream();
        BufferedInputStream bisPub = new BufferedInputStream(isPub);
        Properties props = new Properties();
        props.load(bisPub);
        bisPub.close();


		  if(uc instanceof HttpURLConnection)
		  {
			  HttpURLConnection huc=(HttpURLConnection)uc;
			  huc.disconnect();

		      // Unlike the proxyAddr branch, this check ignores deployment.proxy.type.
		      if(prxhost!=null)
		      {
		        String u=TickerUtils.getProxyAuthorization(huc);
		      	if(u!=null)
		      	{
		      		// The credentials split at the first colon, e.g. "u1:p:w" gives proxyUser u1
		      		// and proxyPass p:w; a value without a colon is dropped.
		      		int idx=u.indexOf(':');
		      		if(idx!=-1)
		      		{
		      			String name=u.substring(0,idx);
		      			String pass=u.substring(idx+1);
		      	        mains.setProperty("proxyUser",name);
		      	        mains.setProperty("proxyPass",pass);
		      		}
		      	}
		      }
		  }

        mains.putAll(props);
        current.setNetProperties(mains);
    }
    catch
    (	Exception e)
    {
      e.printStackTrace();
      throw new ServiceTickerException(e);
    }
  }

  @Override
  public synchronized void loadProfile(User user)
  {
	FileContents fc;
	try
	{
	  // The entry name is the uid plus .xml under the codebase, the same entry saveProfile writes.
	  String xmlName=user.getUid()+".xml";
	  fc=getFileContents(xmlName);
	}
	catch(UnavailableServiceException e)
	{
		TickerLog.logException(e);
		throw new ServiceTickerException(e);
	}
	catch(IOException e)
	{
		TickerLog.logException(e);
		throw new ServiceTickerException(e);
	}

    Reader isr=null;
    StringBuffer sb=new StringBuffer();
	try
	{
       InputStream is=fc.getInputStream();
       BufferedInputStream bis=new BufferedInputStream(is);
       isr=new InputStreamReader(bis,"Cp1251");
       // The whole entry is read into the buffer first so that an empty entry can be told apart
       // from one with content.
       int c;
       while (( c=isr.read())!=-1)sb.append((char)c);
       bis.close();
	}
	catch(IOException e)
	{
	   e.printStackTrace();
       throw new ServiceTickerException(e);
	}
	finally
	{
      // The reader is closed on every path, including after an exception in the read loop.
      if(isr!=null)
		try
		{
		  isr.close();
		}
		catch(IOException e)
		{
		  e.printStackTrace();
		}
	}


    // An empty entry, as getFileContents creates for a new uid, gets the same four defaults that
    // LocalSettingsStorage builds.
    if(sb.length()!=0)
    {
      XmlElement xml=new XmlElement();
      xml.parse(sb.toString());
      current.setProfile(xml);
    }
    else
    {
       //set defaults
      XmlElement xml=new XmlElement("profile");
      XmlElement params=new XmlElement("params");
      XmlElement sBallon=new XmlElement("param");
      sBallon.setAttribute("NAME","showBallon");
      sBallon.setAttribute("VALUE","true");
      params.addChild(sBallon);
      XmlElement rperiod=new XmlElement("param");
      rperiod.setAttribute("NAME","refreshPeriod");
      rperiod.setAttribute("VALUE","5");
      params.addChild(rperiod);
      XmlElement dwidth=new XmlElement("param");
      dwidth.setAttribute("NAME","DWIDTH");
      dwidth.setAttribute("VALUE","300");
      params.addChild(dwidth);
      XmlElement dheight=new XmlElement("param");
      dheight.setAttribute("NAME","DHEIGHT");
      dheight.setAttribute("VALUE","600");
      params.addChild(dheight);
      xml.addChild(params);

      current.setProfile(xml);
    }
  }

  // Opens the persisted file under the codebase, creating it (1 MB limit) when absent
  private static FileContents getFileContents(String fName) throws UnavailableServiceException, IOException
  {
	        BasicService bs = (BasicService)ServiceManager.lookup("javax.jnlp.BasicService");
	        URL url=bs.getCodeBase();
	        PersistenceService ps = (PersistenceService)ServiceManager.lookup("javax.jnlp.PersistenceService");
	        URL targetURL=new URL(url,fName);
	        FileContents fc=null;
	        try
	        {
	           // PersistenceService.get reports a missing entry with FileNotFoundException, the
	           // only case that creates it; 1024*1024 is the requested maximum size in bytes.
	           fc=ps.get(targetURL);
	        }
	        catch(FileNotFoundException e)
	        {
	           ps.create(targetURL,1024*1024);
	           fc=ps.get(targetURL);
	        }
	        return fc;
  }

  @Override
  public void saveUsers()
  {
    try {
      FileContents fc=getFileContents("users.txt");
      // getOutputStream(true) overwrites the entry's contents rather than appending to them.
      BufferedOutputStream bos=new BufferedOutputStream(fc.getOutputStream(true));
      Properties users=current.getProfileProperties();
      users.store(bos,"Ticker Users");
      bos.close();
    } catch(Exception e)
    {
      e.printStackTrace();
      throw new ServiceTickerException(e);
    }


  }

  @Override
  public void saveProfile(User user)
  {
    try {
      String fname=user.getUid()+".xml";
      FileContents fc=getFileContents(fname);
      BufferedOutputStream bos=new BufferedOutputStream(fc.getOutputStream(true));
      XmlElement xml=current.getProfile();
      // The profile is encoded as Cp1251, matching the windows-1251 header and the Cp1251 decoding
      // in loadProfile.
      OutputStreamWriter osw=new OutputStreamWriter(bos,"Cp1251");
      osw.write("<?xml version=\"1.0\" encoding=\"windows-1251\" ?>\r\n");
      xml.write(osw);
      osw.close();
    } catch(Exception e)
    {
      e.printStackTrace();
      throw new ServiceTickerException(e);
    }
  }

}
