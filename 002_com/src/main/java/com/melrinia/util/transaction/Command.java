package com.melrinia.util.transaction;

import com.melrinia.util.Utils;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * Объект, представляющий передаваемое сообщение. 
 */
public class Command
{
  private String name;
  private Properties properties = new Properties();
  private Vector contents = new Vector();

  /**
   * Имя свойства, содержащего идентификатор команды. 
   */
  public static final String ID_PROPERTY_NAME = "_COMMAND_ID_";  

  /**
   * Конструктор.
   * @param name Имя команды.
   * @param properties Свойства команды. Если null, свойства не задаются.
   * @param contents Вложения команды. Если null, вложения иметь не будет. 
   */
  public Command( String name, Properties properties, Vector contents )
  {
    this.name = name;
    // Copies entry by entry, so later changes to the caller's object do not reach this command,
    // and its defaults become ordinary entries.
    if( properties != null )
    {
      Enumeration names = properties.propertyNames();
      while( names.hasMoreElements() )
      {
        String s = (String) names.nextElement();
        this.properties.put( s, properties.getProperty( s ) );
      }
    }
    if( contents != null )
    {
      // Shallow copy: a new Vector that shares the same attachment objects.
      this.contents = (Vector) contents.clone();
    }
  }

  /**
   * Конструктор.
   * @param commandName Имя команды. Свойства будут пустыми, вложения отсутствуют. 
   */
  public Command( String commandName )
  {
    this( commandName, null, null );

  }

  /**
   * Задать свойство команды. 
   * @param propName Имя свойства.
   * @param propValue Значение свойства.
   */
  public void setProperty( String propName, String propValue )
  {
    properties.put( propName, propValue );
  }

  /**
   * Получить значение свойства команды.
   * @param propName Имя свойства.
   * @return Значение свойства или null, если свойства нет.
   */
  public String getProperty( String propName )
  {
    return properties.getProperty( propName );
  }

  /**
   * Получить имя команды. 
   * @return Имя команды.
   */
  public String getName()
  {
    return name;
  }

  /**
   * Установить имя команды.
   * @param name Имя команды. 
   */
  public void setName( String name )
  {
    this.name = name;
  }

  /**
   * Получить вложения, содержащиеся в команде.
   * @return Хранилище вложений.
   */
  public Vector getContents()
  {
    // Returns the live Vector; changes made through it change this command and its equality.
    return contents;
  }

  /**
   * Добавить вложение данной команде.
   * @param content Добавляемое вложение. 
   */
  public void addContent( Object content )
  {
    contents.addElement( content );
  }

  /**
   * Возвращет список свойств команды.
   * @return Список свойств. 
   */
  public Enumeration propertyNames()
  {
    return properties.propertyNames();
  }

  /**
   * @see java.lang.Object#toString()
   */
  public String toString()
  {
    return super.toString() + "[" + name + ":" + properties + ":" + contents + "]";
  }

  /**
   * @see java.lang.Object#equals(java.lang.Object)
   */
  public boolean equals( Object obj )
  {
    if( obj == this )
    {
      return true;
    }
    else if( obj == null )
    {
      return false;
    }
    else if( obj instanceof Command )
    {
      Command that = (Command) obj;
      // Two commands are equal when name, properties and attachments all match, the id included.
      return (Utils.eq( this.name, that.name )) &&
             (Utils.eq( this.properties, that.properties )) &&
             (Utils.eq( this.contents, that.contents ));
    }
    else
    {
      return false;
    }
  }

    public Properties getProperties() {
        // Returns the live object, not a copy.
        return properties;
    }

    /**
     * Задать идентификатор команды.
     * Идентификатор хранится в свойстве, название которого хранится в ID_PROPERTY_NAME 
     * @param id Идентификатор.
     */
    public void setId(String id) {
        // The id is an ordinary property, so it is written, read and compared like any other.
        setProperty( ID_PROPERTY_NAME, id);
    }

    /** 
     * Получить идентификатор команды.
     * Может возвращать null.
     * @return Идентификатор. 
     */
    public String getId() {
        return getProperty(ID_PROPERTY_NAME);
    }


  
}
