/*
 * Mutable holder of a key's id, label, type and creation time, filled in by the driver or by
 * TokenKeyPair.
 */
package com.melrinia.security.token;

public final class KeyPairInfo
{
    private int     keyId;
    private String  label;
    private int keyType;
    private long    createdAt;
    
    /**
     * Only the id is set; libraryVersion is not stored, so label stays null and type and time stay
     * 0.
     */
    public KeyPairInfo(int keyId, String libraryVersion)
    {
      this.keyId = keyId;
    }

    /**
     * The reserved argument is not stored.
     */
    public KeyPairInfo(int keyId, String label, int keyType, String reserved, long created )
    {
        this.keyId = keyId;
        this.label = label;
        this.keyType = keyType;
        this.createdAt = created;
    }

    public final int getKeyId() {
        return keyId;
    }

    public final String getLabel() {
        return label;
    }

    public final void setLabel( String label ) {
        this.label = label;
    }

    public final int getKeyType() { return keyType; }

    public final long getCreatedAt()
    {
        return createdAt;
    }
}
