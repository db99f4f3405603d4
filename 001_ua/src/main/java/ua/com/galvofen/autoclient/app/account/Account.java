/*
 * Jackson binds this account from the server JSON, and the bank_code key maps to bankCode.
 */
package ua.com.galvofen.autoclient.app.account;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A client account as sent by the server in the /account list.
 */
public class Account {

    private long id;

    private AccountType type;

    private String currency;

    @JsonProperty("bank_code")
    private String bankCode;

    private String iban;

    private String number;

    public long getId() {
        return id;
    }

    public AccountType getType() {
        return type;
    }

    public String getCurrency() {
        return currency;
    }

    public String getBankCode() {
        return bankCode;
    }

    public String getIban() {
        return iban;
    }

    public String getNumber() {
        return number;
    }

    @Override
    public String toString() {
        // Prefers the IBAN and falls back to the number. For example, a null IBAN with number 2600
        // and currency UAH gives "2600 UAH"; a missing currency prints as "null".
        return (iban == null ? number : iban) + " " + currency;
    }
}
