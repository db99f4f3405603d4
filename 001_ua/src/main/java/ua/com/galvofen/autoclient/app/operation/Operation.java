/*
 * Flat, read-only record of one operation kept entirely as text: time, code, document number and
 * date, debit, credit, details and other single values, followed by four groups of party fields.
 * Every field is a String with a plain getter, and there is no constructor or setter, so values
 * can only arrive through means that write fields directly, such as reflection. Nothing is parsed,
 * checked or defaulted here; any field the source leaves out stays null.
 */
package ua.com.galvofen.autoclient.app.operation;

/**
 * The four party groups are corr, actPayer, actRcpt and paymentInit. All four share twelve
 * suffixes: PasspNum, PasspSer, PasspName, Postcode, Region, District, City, Street, HouseNumber,
 * OfficeNumber, CountryLocation and CountryCode. The last three groups add Name and Code, while
 * corr instead has corrName, corrInn, corrBankCode, corrBankName and corrAccount.
 */
public class Operation {
    /**
     * Held as received, not as a date-time type, so sorting or comparing operations by time
     * depends on the string format the source uses.
     */
    private String time;
    private String code;
    private String corrBankCode;
    private String corrBankName;
    private String corrAccount;
    private String corrInn;
    private String corrName;
    private String docNumber;
    /**
     * docDate is a separate plain string from time; nothing here ties the two together or checks
     * either format.
     */
    private String docDate;
    /**
     * Debit and credit are two separate text fields rather than one signed number; this class does
     * not ensure that only one is filled or that either parses as a number.
     */
    private String debit;
    private String credit;
    private String details;
    /**
     * hryvniaCoverage, operId and purposeCode are opaque strings; operId is text even though
     * SingleDocImportResponse keeps its id as a long.
     */
    private String hryvniaCoverage;
    private String operId;
    private String purposeCode;

    /**
     * additionalInfo and uetr sit outside the party groups and are held as given, with no length
     * or format check.
     */
    private String additionalInfo;

    private String uetr;

    /**
     * The corr address and passport set starts here, in the same order as in the three groups
     * below, which helps when adding a field to all four.
     */
    private String corrPasspNum;
    private String corrPasspSer;
    private String corrPasspName;
    private String corrPostcode;
    private String corrRegion;
    private String corrDistrict;
    private String corrCity;
    private String corrStreet;
    private String corrHouseNumber;
    private String corrOfficeNumber;
    /**
     * Each group keeps CountryLocation and CountryCode as independent strings; nothing here
     * derives one from the other or requires both.
     */
    private String corrCountryLocation;
    private String corrCountryCode;


    /**
     * The actPayer group has fourteen fields: Name and Code, followed by the twelve it shares with
     * corr.
     */
    private String actPayerName;
    private String actPayerCode;
    private String actPayerPasspNum;
    private String actPayerPasspSer;
    private String actPayerPasspName;
    private String actPayerPostcode;
    private String actPayerRegion;
    private String actPayerDistrict;
    private String actPayerCity;
    private String actPayerStreet;
    private String actPayerHouseNumber;
    private String actPayerOfficeNumber;
    private String actPayerCountryLocation;
    private String actPayerCountryCode;

    /**
     * The actRcpt group is laid out like actPayer, field for field and in the same order.
     */
    private String actRcptName;
    private String actRcptCode;
    private String actRcptPasspNum;
    private String actRcptPasspSer;
    private String actRcptPasspName;
    private String actRcptPostcode;
    private String actRcptRegion;
    private String actRcptDistrict;
    private String actRcptCity;
    private String actRcptStreet;
    private String actRcptHouseNumber;
    private String actRcptOfficeNumber;
    private String actRcptCountryLocation;
    private String actRcptCountryCode;

    /**
     * The paymentInit group, last of the four, again has the same fourteen fields in the same
     * order.
     */
    private String paymentInitName;
    private String paymentInitCode;
    private String paymentInitPasspNum;
    private String paymentInitPasspSer;
    private String paymentInitPasspName;
    private String paymentInitPostcode;
    private String paymentInitRegion;
    private String paymentInitDistrict;
    private String paymentInitCity;
    private String paymentInitStreet;
    private String paymentInitHouseNumber;
    private String paymentInitOfficeNumber;
    private String paymentInitCountryLocation;
    private String paymentInitCountryCode;

    /**
     * The getters follow the field order and only return the stored reference, so any of them may
     * return null.
     */
    public String getTime() {
        return time;
    }

    public String getCode() {
        return code;
    }

    public String getCorrBankCode() {
        return corrBankCode;
    }

    public String getCorrBankName() {
        return corrBankName;
    }

    public String getCorrAccount() {
        return corrAccount;
    }

    public String getCorrInn() {
        return corrInn;
    }

    public String getCorrName() {
        return corrName;
    }

    public String getDocNumber() {
        return docNumber;
    }

    public String getDocDate() {
        return docDate;
    }

    public String getDebit() {
        return debit;
    }

    public String getCredit() {
        return credit;
    }

    public String getDetails() {
        return details;
    }

    public String getHryvniaCoverage() {
        return hryvniaCoverage;
    }

    public String getOperId() {
        return operId;
    }

    public String getPurposeCode() {
        return purposeCode;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public String getUetr() {
        return uetr;
    }

    public String getCorrPasspNum() {
        return corrPasspNum;
    }

    public String getCorrPasspSer() {
        return corrPasspSer;
    }

    public String getCorrPasspName() {
        return corrPasspName;
    }

    public String getCorrPostcode() {
        return corrPostcode;
    }

    public String getCorrRegion() {
        return corrRegion;
    }

    public String getCorrDistrict() {
        return corrDistrict;
    }

    public String getCorrCity() {
        return corrCity;
    }

    public String getCorrStreet() {
        return corrStreet;
    }

    public String getCorrHouseNumber() {
        return corrHouseNumber;
    }

    public String getCorrOfficeNumber() {
        return corrOfficeNumber;
    }

    public String getCorrCountryLocation() {
        return corrCountryLocation;
    }

    public String getCorrCountryCode() {
        return corrCountryCode;
    }

    /**
     * If the source sends no actPayer data, all fourteen getters return null; there is no flag for
     * whether a group is present.
     */
    public String getActPayerName() {
        return actPayerName;
    }

    public String getActPayerCode() {
        return actPayerCode;
    }

    public String getActPayerPasspNum() {
        return actPayerPasspNum;
    }

    public String getActPayerPasspSer() {
        return actPayerPasspSer;
    }

    public String getActPayerPasspName() {
        return actPayerPasspName;
    }

    public String getActPayerPostcode() {
        return actPayerPostcode;
    }

    public String getActPayerRegion() {
        return actPayerRegion;
    }

    public String getActPayerDistrict() {
        return actPayerDistrict;
    }

    public String getActPayerCity() {
        return actPayerCity;
    }

    public String getActPayerStreet() {
        return actPayerStreet;
    }

    public String getActPayerHouseNumber() {
        return actPayerHouseNumber;
    }

    public String getActPayerOfficeNumber() {
        return actPayerOfficeNumber;
    }

    public String getActPayerCountryLocation() {
        return actPayerCountryLocation;
    }

    public String getActPayerCountryCode() {
        return actPayerCountryCode;
    }

    /**
     * actRcpt getters, in the same pattern and order as actPayer.
     */
    public String getActRcptName() {
        return actRcptName;
    }

    public String getActRcptCode() {
        return actRcptCode;
    }

    public String getActRcptPasspNum() {
        return actRcptPasspNum;
    }

    public String getActRcptPasspSer() {
        return actRcptPasspSer;
    }

    public String getActRcptPasspName() {
        return actRcptPasspName;
    }

    public String getActRcptPostcode() {
        return actRcptPostcode;
    }

    public String getActRcptRegion() {
        return actRcptRegion;
    }

    public String getActRcptDistrict() {
        return actRcptDistrict;
    }

    public String getActRcptCity() {
        return actRcptCity;
    }

    public String getActRcptStreet() {
        return actRcptStreet;
    }

    public String getActRcptHouseNumber() {
        return actRcptHouseNumber;
    }

    public String getActRcptOfficeNumber() {
        return actRcptOfficeNumber;
    }

    public String getActRcptCountryLocation() {
        return actRcptCountryLocation;
    }

    public String getActRcptCountryCode() {
        return actRcptCountryCode;
    }

    /**
     * The paymentInit getters close the class. A new field needs both a declaration and a getter,
     * since there is no other way to read it.
     */
    public String getPaymentInitName() {
        return paymentInitName;
    }

    public String getPaymentInitCode() {
        return paymentInitCode;
    }

    public String getPaymentInitPasspNum() {
        return paymentInitPasspNum;
    }

    public String getPaymentInitPasspSer() {
        return paymentInitPasspSer;
    }

    public String getPaymentInitPasspName() {
        return paymentInitPasspName;
    }

    public String getPaymentInitPostcode() {
        return paymentInitPostcode;
    }

    public String getPaymentInitRegion() {
        return paymentInitRegion;
    }

    public String getPaymentInitDistrict() {
        return paymentInitDistrict;
    }

    public String getPaymentInitCity() {
        return paymentInitCity;
    }

    public String getPaymentInitStreet() {
        return paymentInitStreet;
    }

    public String getPaymentInitHouseNumber() {
        return paymentInitHouseNumber;
    }

    public String getPaymentInitOfficeNumber() {
        return paymentInitOfficeNumber;
    }

    public String getPaymentInitCountryLocation() {
        return paymentInitCountryLocation;
    }

    public String getPaymentInitCountryCode() {
        return paymentInitCountryCode;
    }
}
