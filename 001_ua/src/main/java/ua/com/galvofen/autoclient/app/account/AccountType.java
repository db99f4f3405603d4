/*
 * Account kinds, read from the type field of each account.
 */
package ua.com.galvofen.autoclient.app.account;

public enum AccountType {
    CURRENT,
    CORPORATE
}
