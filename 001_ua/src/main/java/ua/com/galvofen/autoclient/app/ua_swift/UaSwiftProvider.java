/*
 * Contract for finding the UaSwift entry that matches a bank code.
 */
package ua.com.galvofen.autoclient.app.ua_swift;

public interface UaSwiftProvider {

    UaSwift findByBankCode(String code);

}
