package com.melrinia.security.pkix.crypto;

public interface CipherAdapter {

}
