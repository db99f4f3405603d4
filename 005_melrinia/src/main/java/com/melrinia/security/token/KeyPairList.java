/*
 * Per-session state that the driver returns on login: the TokenHandle connection, a last-activity
 * time and an ordered Vector of KeyPairInfo entries addressed by position. Vector methods lock per
 * call, so a sequence of calls is not atomic.
 */
package com.melrinia.security.token;

import java.util.Vector;

public final class KeyPairList
{
    private final TokenHandle connection;
    private long lastActivity;
    private final Vector keyPairInfos = new Vector();

    public KeyPairList(TokenHandle connection)
    {
        this.connection = connection;
    }

    public KeyPairList(TokenHandle connection, long lastActivity)
    {
        this.connection = connection;
        this.lastActivity = lastActivity;
    }

    public final TokenHandle getConnection() { return this.connection; }

    public final long getLastActivity() { return this.lastActivity; }

    public final void setLastActivity(long lastActivity) { this.lastActivity = lastActivity; }

    public final void addKeyPairInfo(KeyPairInfo kpi) { this.keyPairInfos.add(kpi); }

    public final void addKeyPairInfos(Vector kcis) { this.keyPairInfos.addAll(kcis); }

    /**
     * Valid indexes run from 0 to count-1; any other index throws IllegalArgumentException before
     * the Vector is touched.
     */
    public final KeyPairInfo getKeyPairInfo2(int i)
    {
        if ((i >= this.keyPairInfos.size()) || (i < 0)) {
            throw new IllegalArgumentException("Illegal argument i");
        }
        return (KeyPairInfo)this.keyPairInfos.get(i);
    }

    public final void removeKeyPairInfo2(int i)
    {
        if ((i >= this.keyPairInfos.size()) || (i < 0)) {
            throw new IllegalArgumentException("Illegal argument i");
        }

        this.keyPairInfos.remove(i);
    }
    
    /**
     * Removes only the first entry with that id and does nothing if none matches. Example: ids [5,
     * 7, 5] with id 5 leave [7, 5].
     */
    public final void removeKeyPairInfoById2(int privateKeyId)
    {
    	for ( int i = 0 ; i < this.keyPairInfos.size() ; i++ )
    	{
    		if ( getKeyPairInfo2(i).getKeyId() == privateKeyId )
    		{
    			this.keyPairInfos.remove(i);
    			return;
    		}
    	}
    }

    public final void clearKeyPairInfos() { this.keyPairInfos.clear(); }

    public final int getKeyPairInfoCount() { return this.keyPairInfos.size(); }
}
