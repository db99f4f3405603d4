/*
 * Tracks login to a TokenDevice. login opens a driver session with the PIN encoded by
 * Asn1Util.toCp1251Bytes and keeps the returned KeyPairList, which the key pairs use for every
 * driver call. logout closes that session and clears the device. listKeyPairs builds one
 * TokenKeyPair per object index while logged in and hands out a copy of the last list afterwards.
 */
package com.melrinia.security.token;

import com.melrinia.security.asn1.Asn1Util;

public final class TokenSession 
{
    private final TokenDevice device;
    private final PasswordChanger operations;
    
    private KeyPairList keyPairList;
    private TokenKeyPair[] keyPairs;

    private boolean loggedIn;

    public final void login(String pin) throws IllegalStateException, TokenException 
    {
       // An existing session is closed first, which also clears the device, before a new one is
       // opened. If openSession throws, loggedIn stays false.
       if (this.loggedIn)
           logout();
       
       keyPairList = device.getDriver().openSession(device.getHandle(), Asn1Util.toCp1251Bytes(pin));
       loggedIn = true;
    }

    public final void logout() throws IllegalStateException 
    {
       // Throws IllegalStateException when not logged in. A failure in closeSession is ignored, so
       // the logged-out state and the device clearing still happen.
       checkLoggedIn();
       try {
          this.device.getDriver().closeSession(this.keyPairList);
       } catch (TokenException e) {}
       
       this.loggedIn = false;
       this.device.clear();	
    }

    private void checkLoggedIn() 
    {
        if (!this.loggedIn) 
            throw new IllegalStateException("not logged in");		
    }
    
    TokenSession(TokenDevice device)
    {
        this.device = device;
        this.operations = new PasswordChanger(this);
        this.loggedIn = false;
    }
    
    public final KeyPairList getKeyPairList() throws IllegalStateException  
    {
       checkLoggedIn();
       return this.keyPairList;
    }

    public final boolean isLoggedIn() { return loggedIn;}
    
    public final TokenDevice getDevice() { return this.device; } 
    
    public final PasswordChanger getOperations() { return this.operations;}
    
    
    public final TokenKeyPair[] listKeyPairs() throws IllegalStateException, TokenException
    {
        // When logged out, this returns a copy of the last listed array and throws if nothing was
        // ever listed.
        if (!this.loggedIn) {
            if (this.keyPairs == null) 	 
                 throw new IllegalStateException("not logged in");
            
            TokenKeyPair[] res = new TokenKeyPair[this.keyPairs.length];
            for (int i = 0 ; i < this.keyPairs.length; ++i)
                res[i] = this.keyPairs[i];
            
            return res;
        }
        
        try
        {
            this.device.getDriver().logIn(this.device.getHandle());
        } catch (TokenException e) { 
        	// A failed driver logIn only resets the array; listing still goes on with the object
        	// count.
        	this.keyPairs = new TokenKeyPair[0];
        }
        
        int count = this.device.getDriver().getObjectCount(getKeyPairList());
        this.keyPairs = new TokenKeyPair[count];
        // Example: a count of 3 creates keys for indexes 0, 1 and 2, each loading its info through
        // the driver.
        for (int i = 0 ; i < count; 
             this.keyPairs[i] = new TokenKeyPair(this, i), i++);

        return this.keyPairs;
    }
    
}
