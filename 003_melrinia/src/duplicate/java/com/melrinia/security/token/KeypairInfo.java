package com.melrinia.security.token;

/**
 * Description of the keypair stored on device with some key parameters
 */
public class KeypairInfo {
    /** Key Id of the keypair */
    private int keyId;
    /** Id of the future key linked to the keypair, or null if none is linked */
    private Integer futureKeyId;
    
    /** Name of keypair */
    private String name;
    
    /**
     * Number that is relevant to financial organization system. May be omited if unknown.
     */
    private int systemId;

    /**
     * Which Thesaurus xml-file and configuration to use with the key pair
     */
    private String paramsId;
 
    /**
     * User-defined parameter of the key pair.
     */
    private long extId;


    /**
     * Creates KeypairInfo with keyId and paramsId, others may be specified later with updateKeypairInfo
     * @param keyId KeyId of keypair
     * @param paramsId ParamsId of keypair
     */
    public KeypairInfo(int keyId, String paramsId){
        this.keyId = keyId;
        this.paramsId = paramsId;
    }
    
    /**
     * Creates KeypairInfo with specified name, systemId, paramsId and extId. 
     * @param keyId KeyId of keypair
     * @param name Name of keypair
     * @param systemId SytemId of keypair
     * @param paramsId ParamsId of keypair
     * @param extId ExtId of keypair
     */
    public KeypairInfo(int keyId, String name, int systemId,String paramsId, long extId ) {
        this.keyId = keyId;
        this.name = name;
        this.systemId = systemId;
        this.paramsId = paramsId;
        this.extId = extId;
    }
    
    /**
     * Used only internally. Sets keyId of keypair's KeypairInfo
     * @param keyId Keyid to assign
     */
    public void setKeyId (int keyId) {
        this.keyId = keyId;
    }

    /**
     * Updates keypair information
     * @param name New name
     * @param systemId New systemId
     * @param extId New extId
     */
    public void updateKeypairInfo(String name, int systemId, long extId) {
        this.name = name;
        this.systemId = systemId;
        this.extId = extId;
    }
    
    /**
     * Used only internally.
     * @param futureKeyId Keyid of future keypair
     */
    public void addFutureKeyId(int futureKeyId) {
        // Once set, futureKeyId can never be reset to null through this class.
        this.futureKeyId = new Integer(futureKeyId);
    }
    
    /**
     * Get keyId of keypair
     * @return KeyId of keypair
     */
    public int getKeyId() {
        return keyId;
    }

    /** Get Id of the future key linked to the keypair.
     * @return futureKeyId of keypair, or null if none is linked
     */
    public Integer getFutureKeyId() {
        return futureKeyId;
    }

    /**
     * Get keypair name
     * @return Name of keypair
     */
    public String getName() {
        return name;
    }
    
    /** Rename keypair 
     * @param name New name 
     */
    public void rename (String name) {
        this.name = name;
    }

    /**
     * Get SystemId of the keypair
     * @return SystemId of the keypair
     */
    public int getSystemId() {
        return systemId;
    }
    
    /**
     * Determines whether SystemId is empty.
     *
     * @return true if systemId is empty, otherwise false
     */
    public boolean isEmptySystemId () {
        // A systemId of 0, which the two-argument constructor leaves by default, does not count as
        // empty.
        return (systemId == DeviceAPI.EMPTY_SYSTEM_ID);
    }    

    /**
     * Get ParamsId of keypair, which is a path to thesaurus
     *
     * @return ParamsId of keypair
     */
    public String getParamsId() {
        return paramsId;
    }

    /**
     * Get user-defined parameter for keypair
     *
     * @return extId of keypair
     */
    public long getExtId() {
        return extId;
    }
}
