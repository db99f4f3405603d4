package com.melrinia.security.token;

import java.util.Vector;

/** This class is used by DeviceAPI when openSession() is called and a session context is returned. 
 * It is passed to session-based DeviceAPI functions such as enumKeypairs, generateKeypair, getPublicKey 
 * or signHash.
 */
public class SessionContext {
    /**
     * Keypair infos kept in storage order. Indexes shift down when an entry is removed.
     */
    private Vector keyPairInfos; 
    private DeviceContext deviceContext;
    /**
     * Stays 0 when the single-argument constructor is used.
     */
    private long sessionId;

    /**
     * Creates SessionContext of device with specified DeviceContext
     *
     * @param deviceContext DeviceContext specifying the device
     */
    public SessionContext (DeviceContext deviceContext) {
        keyPairInfos = new Vector();
        this.deviceContext = deviceContext;
    }

    /**
     * Creates SessionContext of device with specified DeviceContext and sessionId
     *
     * @param deviceContext DeviceContext specifying the device
     * @param sessionId id of the session associated with this device
     */
    public SessionContext (DeviceContext deviceContext, long sessionId) {
        keyPairInfos = new Vector();
        this.deviceContext = deviceContext;
        this.sessionId = sessionId;
    }

    /**
     * Gets the devicecontext associated with this session
     *
     * @return devicecontext associated with this session
     */
    public DeviceContext getDeviceContext () {
        return deviceContext;
    }
    /**
     * Gets sessionId of this context
     *
     * @return sessionId of this context
     */
    public long getSessionId () {
        return sessionId;
    }
    
        /**
     * Changes sessionId of this session context.
     * (Used internally by DeviceAPI implementation)
     *
     * @param sessionId new sessionId  
     */
    public void updateSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Adds new KeypairInfo to SessionContext 
     * (Used internally by DeviceAPI implementation)
     *
     * @param info new KeypairInfo to add
     */
    public void addKeyPairInfo(KeypairInfo info){
        keyPairInfos.add(info);
    }

    /**
     * Gets KeypairInfo specified by index
     * (Used internally by DeviceAPI implementation)
     *
     * @param i index of the keypairinfo to retrieve
     * @return keyPairInfo specified by index i
     * @throws IllegalArgumentException if i is less then 0 or greater then last index
     */
    public KeypairInfo getKeyPairInfo (int i) {
        // Valid indexes run from 0 to size minus 1. The same rule is checked in removeKeyPairInfo
        // and updateKeyPairInfo.
        if ((i >= keyPairInfos.size()) || (i<0))
            throw new IllegalArgumentException("Illegal argument i");
        return (KeypairInfo) keyPairInfos.get(i);
    }

    /**
     * Removes KeyPairInfo specified by index i.
     * (Used internally by DeviceAPI implementation)
     *
     * @param i index of keypairinfo to remove
     * @throws IllegalArgumentException if i is less then 0 or greater then last index
     */
    public void removeKeyPairInfo (int i) {
        if ((i >= keyPairInfos.size()) || (i<0))
            throw new IllegalArgumentException("Illegal argument i");
        // Removal shifts every later entry down by one, so indexes held by callers become stale.
        keyPairInfos.remove(i);
    }


    /**
     * Removes all KeyPairInfos from this SessionContext (Used internally by DeviceAPI implementation)
     */
    public void clearKeyPairsInfo(){
        keyPairInfos.clear();
    }
    
    /**
     * Gets total number of keypairInfos in this session context
     *
     * @return total number of keypairInfos
     */
    public int getKeyPairsNum(){
        return keyPairInfos.size();
    }

    /**
     * Replaces keypairInfo at specified position
     * (Used internally by DeviceAPI implementation)
     *
     * @param info new keypairInfo
     * @param i index of the keypairInfo to replace
     * @throws IllegalArgumentException if i is less then 0 or greater then last index
     */
    public void updateKeyPairInfo(KeypairInfo info, int i){
        if ((i >= keyPairInfos.size()) || (i<0))
            throw new IllegalArgumentException("Illegal argument i");
        keyPairInfos.setElementAt(info, i);
    }
}
