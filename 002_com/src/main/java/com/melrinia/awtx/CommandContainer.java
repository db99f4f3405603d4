package com.melrinia.awtx;

import java.beans.PropertyChangeListener;

/** Контейнер команд.
 */
public interface CommandContainer extends PropertyChangeListener {
    /** Установить состояние команды.
     */
    public void setCommandState(String name, boolean state);
    
    /** Содержит ли контейнер команду с данным именем.
     */
    public boolean containsCommand(String name);
    
    /** Вернуть имя контейнера.
     */
    public String getName();
}
