/*
 * Keeps ticker settings as plain files in a conf directory beside the process working directory.
 * One shared ConfigData is filled by the load methods and read back by the save methods. users.txt
 * holds the user property list, connection.txt merged with public_gsl gives the network
 * properties, and each user has one XML profile named after the uid. Only loadNetProperties
 * reports failure to its caller; the others print the stack trace and leave current as it was.
 */
package com.melrinia.ticker.impl;

import com.melrinia.codec.xml.XmlElement;
import com.melrinia.ticker.ConfigData;
import com.melrinia.ticker.SettingsStorage;
import com.melrinia.ticker.TickerLog;
import com.melrinia.ticker.User;
import com.melrinia.ticker.net.ServiceTickerException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

public class LocalSettingsStorage extends SettingsStorage
{
  /**
   * Created once in the constructor and never reassigned, so it is never null here; each load
   * replaces one part of it through its setter.
   */
  private ConfigData current;
  /**
   * A relative path, so it resolves against the working directory of the process.
   */
  private File confDir;

  public LocalSettingsStorage()
  {
    System.err.println("using local settings storage");
    current=new ConfigData();
    confDir=new File("conf");
    // Only this one directory level is created.
    if(!confDir.exists()) {
      confDir.mkdir();
    }
  }

  @Override
  public ConfigData getCurrent()
  {
    return current;
  }

  @Override
  public void loadUsers()
  {
    try {
      File userFile=new File(confDir,"users.txt");
      Properties props;
      // A missing users.txt is created empty, and the profile properties become an empty list
      // instead of failing.
      if(userFile.exists()) {
        FileInputStream fis=new FileInputStream(userFile);
        props=new Properties();
        props.load(fis);
        fis.close();
      } else {
        userFile.createNewFile();
        props=new Properties();
      }
      current.setProfileProperties(props);
    } catch(Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void loadNetProperties()
  {
    try {
      Properties props=new Properties();
      File cFile=new File(confDir,"connection.txt");
      FileInputStream fis=new FileInputStream(cFile);
      props.load(fis);
      fis.close();
      //now public gsl
      Properties gslProps=new Properties();
      File pgFile=new File(confDir,"public_gsl");
      fis=new FileInputStream(pgFile);
      gslProps.load(fis);
      fis.close();
      // putAll lets any key in public_gsl override the same key from connection.txt.
      props.putAll(gslProps);
      current.setNetProperties(props);
    } catch(IOException e) {
      TickerLog.logException(e);
      throw new ServiceTickerException(e);
    }
  }

  @Override
  public void loadProfile(User user)
  {
    try {
      // The file name is the uid plus .xml, e.g. uid 42 gives conf/42.xml, the same name
      // saveProfile writes.
      File uFile=new File(confDir,user.getUid()+".xml");
      if(uFile.exists()) {
        FileReader fr=new FileReader(uFile);
        XmlElement xml=new XmlElement();
        xml.read(fr);
        fr.close();
        current.setProfile(xml);
      } else {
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
    } catch(Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void saveProfile(User user)
  {
    try {
      File uFile=new File(confDir,user.getUid()+".xml");
      FileWriter fw=new FileWriter(uFile);
      fw.write("<?xml version=\"1.0\" encoding=\"windows-1251\"?>\r\n");
      // Flushing pushes the header out before xml.write adds the body to the same writer.
      fw.flush();
      XmlElement xml=current.getProfile();
      xml.write(fw);
      fw.close();
    } catch(Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void saveUsers()
  {
    try {
      File pFile=new File(confDir,"users.txt");
      FileOutputStream fos=new FileOutputStream(pFile);
      Properties users=current.getProfileProperties();
      // store writes the comment and a timestamp line before the entries and escapes keys and
      // values so that loadUsers reads them back unchanged.
      users.store(fos,"ticker users");
      fos.close();
    } catch(Exception e) {
      e.printStackTrace();
    }
  }

}
