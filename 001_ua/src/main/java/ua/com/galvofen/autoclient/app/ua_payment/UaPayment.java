/*
 * Holds one payment document and renders it two ways: as JSON through the Jackson annotations on
 * the fields, and as an iBank2 text record through the @Column annotations on the getters, which
 * the shared FieldWriter reads. Bean Validation constraints sit on the same getters that carry
 * @Column. Each message is assembled from {key} placeholders resolved from a message bundle and
 * ends with the field's upper-case name in parentheses, so a reported error points at the column.
 * The two name sets mostly coincide, but the budget account and tax message go only to iBank2 and
 * the single-account rows only to JSON. The TransactionRecord methods at the end supply the id,
 * status code and a fixed type tag, none of which reach the JSON output.
 */
package ua.com.galvofen.autoclient.app.ua_payment;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Pattern;
import jakarta.validation.constraints.Positive;
import jakarta.validation.constraints.Size;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import ua.com.galvofen.autoclient.app.account.Iban;
import ua.com.galvofen.autoclient.app.client.OrgCodeKeying;
import ua.com.galvofen.autoclient.app.TransactionRecord;
import ua.com.galvofen.autoclient.format.ibank2.Column;
import ua.com.galvofen.autoclient.format.ibank2.FieldWriter;
import ua.com.galvofen.autoclient.format.json.BigDecimalSerializer;
import ua.com.galvofen.autoclient.format.json.LocalDateSerializer;

/**
 * Mutable bean with only the implicit no-argument constructor, so every object field starts as
 * null and id as 0 until a setter or a deserializer fills it. Setters never check anything; the
 * constraints below apply only when a validator is run against an instance.
 */
public class UaPayment implements TransactionRecord {
    /**
     * Built once, when the class is initialised, from the class object rather than from any
     * instance, so its output follows the annotations declared in this class; every toIBank2 call
     * on every instance goes through this one writer.
     */
    private static final FieldWriter<UaPayment> UA_PAYMENT_WRITER =
        new FieldWriter<>(UaPayment.class);

    private long id;

    private Integer statusCode;

    /**
     * Jackson joins this field with getDate and setDate through the shared implicit name "date",
     * so the renamed DATE_DOC property and the custom date serializer apply to the single merged
     * property.
     */
    @JsonProperty("DATE_DOC")
    @JsonSerialize(using = LocalDateSerializer.class)
    private LocalDate date;

    @JsonProperty("NUM_DOC")
    private String number;

    /**
     * Serialized through the project's BigDecimalSerializer instead of Jackson's default number
     * handling; validation of the value lives on getAmount.
     */
    @JsonProperty("AMOUNT")
    @JsonSerialize(using = BigDecimalSerializer.class)
    private BigDecimal amount;

    @JsonProperty("CLN_NAME")
    private String clientName;

    @JsonProperty("CLN_OKPO")
    private String clientCode;

    @JsonProperty("CLN_ACCOUNT")
    private String clientAccount;

    @JsonProperty("CLN_BANK_NAME")
    private String clientBankName;

    @JsonProperty("CLN_BANK_MFO")
    private String clientBankCode;

    @JsonProperty("RCPT_NAME")
    private String recipientName;

    @JsonProperty("RCPT_OKPO")
    private String recipientCode;

    @JsonProperty("RCPT_ACCOUNT")
    private String recipientAccount;

    @JsonProperty("RCPT_BANK_NAME")
    private String recipientBankName;

    @JsonProperty("RCPT_BANK_MFO")
    private String recipientBankCode;

    @JsonProperty("PAYMENT_DETAILS")
    private String paymentDetails;

    @JsonProperty("VALUE_DATE")
    @JsonSerialize(using = LocalDateSerializer.class)
    private LocalDate valueDate;

    @JsonProperty("RCPT_COUNTRY_CODE")
    private String recipientCountryCode;

    @JsonProperty("CLN_COUNTRY_CODE")
    private String clientCountryCode;

    @JsonProperty("EXPENSE_ITEM")
    private String expenseItem;

    @JsonProperty("RCPT_PASSP_SER")
    private String recipientPassportSerial;

    @JsonProperty("RCPT_PASSP_NUM")
    private String recipientPassportNumber;

    @JsonProperty("CLN_PASSP_SER")
    private String clientPassportSerial;

    @JsonProperty("CLN_PASSP_NUM")
    private String clientPassportNumber;

    @JsonProperty("PRIORITY")
    private String priority;

    /**
     * The passport type is held twice, as a numeric id here and as a separate name string below;
     * nothing in this class keeps the two consistent, so a caller that changes one must set the
     * other too.
     */
    @JsonProperty("CLN_PASSP_TYPE")
    private Integer clientPassportTypeId;

    @JsonProperty("CLN_PASSP_NAME")
    private String clientPassportType;

    @JsonProperty("CLN_PROPRIETARY")
    private String clientProprietary;

    @JsonProperty("RCPT_PASSP_TYPE")
    private Integer recipientPassportTypeId;

    @JsonProperty("RCPT_PASSP_NAME")
    private String recipientPassportType;

    @JsonProperty("RCPT_PROPRIETARY")
    private String recipientProprietary;

    @JsonProperty("CLN_POSTCODE")
    private String clientPostcode;

    @JsonProperty("CLN_REGION")
    private String clientRegion;

    @JsonProperty("CLN_DISTRICT")
    private String clientDistrict;

    @JsonProperty("CLN_CITY")
    private String clientCity;

    @JsonProperty("CLN_STREET")
    private String clientStreet;

    @JsonProperty("CLN_HOUSE_NUMBER")
    private String clientHouseNumber;

    @JsonProperty("CLN_OFFICE_NUMBER")
    private String clientOfficeNumber;

    @JsonProperty("CLN_COUNTRY_LOCATION")
    private String clientCountryLocation;

    @JsonProperty("RCPT_POSTCODE")
    private String recipientPostcode;

    @JsonProperty("RCPT_REGION")
    private String recipientRegion;

    @JsonProperty("RCPT_DISTRICT")
    private String recipientDistrict;

    @JsonProperty("RCPT_CITY")
    private String recipientCity;

    @JsonProperty("RCPT_STREET")
    private String recipientStreet;

    @JsonProperty("RCPT_HOUSE_NUMBER")
    private String recipientHouseNumber;

    @JsonProperty("RCPT_OFFICE_NUMBER")
    private String recipientOfficeNumber;

    @JsonProperty("RCPT_COUNTRY_LOCATION")
    private String recipientCountryLocation;

    @JsonProperty("UETR")
    private String uniqueTransactionIdentifier;

    /**
     * The UCLN_ block repeats the CLN_ layout (name, code, passport, address, country) for the
     * actual payer, and the URCPT_ block further down does the same for the actual recipient.
     */
    @JsonProperty("UCLN_NAME")
    private String actualPayerName;

    @JsonProperty("UCLN_OKPO")
    private String actualPayerCode;

    @JsonProperty("UCLN_PASSP_NUM")
    private String actualPayerPassportNumber;

    @JsonProperty("UCLN_PASSP_SER")
    private String actualPayerPassportSerial;

    @JsonProperty("UCLN_PASSP_TYPE")
    private Integer actualPayerPassportTypeId;

    @JsonProperty("UCLN_PASSP_NAME")
    private String actualPayerPassportType;

    @JsonProperty("UCLN_PROPRIETARY")
    private String actualPayerProprietary;

    @JsonProperty("UCLN_POSTCODE")
    private String actualPayerPostcode;

    @JsonProperty("UCLN_REGION")
    private String actualPayerRegion;

    @JsonProperty("UCLN_DISTRICT")
    private String actualPayerDistrict;

    @JsonProperty("UCLN_CITY")
    private String actualPayerCity;

    @JsonProperty("UCLN_STREET")
    private String actualPayerStreet;

    @JsonProperty("UCLN_HOUSE_NUMBER")
    private String actualPayerHouseNumber;

    @JsonProperty("UCLN_OFFICE_NUMBER")
    private String actualPayerOfficeNumber;

    @JsonProperty("UCLN_COUNTRY_LOCATION")
    private String actualPayerCountryLocation;

    @JsonProperty("UCLN_COUNTRY_CODE")
    private String actualPayerCountryCode;

    @JsonProperty("URCPT_NAME")
    private String actualRecipientName;

    @JsonProperty("URCPT_OKPO")
    private String actualRecipientCode;

    @JsonProperty("URCPT_PASSP_NUM")
    private String actualRecipientPassportNumber;

    @JsonProperty("URCPT_PASSP_SER")
    private String actualRecipientPassportSerial;

    @JsonProperty("URCPT_PASSP_TYPE")
    private Integer actualRecipientPassportTypeId;

    @JsonProperty("URCPT_PASSP_NAME")
    private String actualRecipientPassportType;

    @JsonProperty("URCPT_PROPRIETARY")
    private String actualRecipientProprietary;

    @JsonProperty("URCPT_POSTCODE")
    private String actualRecipientPostcode;

    @JsonProperty("URCPT_REGION")
    private String actualRecipientRegion;

    @JsonProperty("URCPT_DISTRICT")
    private String actualRecipientDistrict;

    @JsonProperty("URCPT_CITY")
    private String actualRecipientCity;

    @JsonProperty("URCPT_STREET")
    private String actualRecipientStreet;

    @JsonProperty("URCPT_HOUSE_NUMBER")
    private String actualRecipientHouseNumber;

    @JsonProperty("URCPT_OFFICE_NUMBER")
    private String actualRecipientOfficeNumber;

    @JsonProperty("URCPT_COUNTRY_LOCATION")
    private String actualRecipientCountryLocation;

    @JsonProperty("URCPT_COUNTRY_CODE")
    private String actualRecipientCountryCode;

    @JsonProperty("RCPT_BANK_TYPE")
    private String recipientBankType;

    @JsonProperty("RCPT_BANK_ASP_MFO")
    private String recipientAspBankCode;

    /**
     * JSON goes through BPTemplateTypeSerializer, while the iBank2 column BP_TEMPLATE_TYPE is fed
     * by the derived integer from getBudgetPaymentTemplateTypeCode, not by this object directly.
     */
    @JsonProperty("BP_TEMPLATE_TYPE")
    @JsonSerialize(using = BPTemplateTypeSerializer.class)
    private BPTemplateType budgetPaymentTemplateType;

    @JsonProperty("BP_TAXCODE")
    private String budgetPaymentTaxCode;

    @JsonProperty("BP_ADD_INFO")
    private String budgetPaymentAdditionalInfo;

    @JsonProperty("BP_INCOME_CODE")
    private String budgetPaymentIncomeCode;

    @JsonIgnore
    private String budgetPaymentAccount;

    /**
     * Same split as the budget account: absent from JSON, present in iBank2 as BP_TAXMSG through
     * its annotated getter.
     */
    @JsonIgnore
    private String budgetPaymentTaxMsg;

    @JsonProperty("BP_SINGLE_ACC_ROWS")
    private List<BpSingleAccountRow> bpSingleAccountRows;

    /**
     * Column orders run from 0 to 85 without gaps or repeats; a new column needs an order that no
     * other getter uses, and inserting one in the middle means renumbering the ones after it.
     */
    @Column(name = "DATE_DOC", order = 0, optional = false)
    public LocalDate getDate() {
        return date;
    }

    public void setDate(LocalDate date) {
        this.date = date;
    }

    @Column(name = "NUM_DOC", order = 1, optional = false)
    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    @Column(order = 2, optional = false)
    @NotNull(message = "{emptyRequiredField} \"{desc.AMOUNT}\" (AMOUNT)")
    @Positive(message = "{docAmountMustBePositive} (AMOUNT)")
    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    @Column(name = "CLN_NAME", order = 3, optional = false)
    @Pattern(regexp = "[^ЁёЫыЪъЭэ]+", message = "{field} \"{desc.CLN_NAME}\" {containsRussianSymbols} (CLN_NAME)")
    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    /**
     * Unlike the recipient and actual-party codes, the client code has no digit, length or keying
     * check.
     */
    @Column(name = "CLN_OKPO", order = 4, optional = false)
    public String getClientCode() {
        return clientCode;
    }

    public void setClientCode(String clientCode) {
        this.clientCode = clientCode;
    }

    @Column(name = "CLN_ACCOUNT", order = 5, optional = false)
    @NotNull(message = "{emptyRequiredField} \"{desc.CLN_ACCOUNT}\" (CLN_ACCOUNT)")
    public String getClientAccount() {
        return clientAccount;
    }

    public void setClientAccount(String clientAccount) {
        this.clientAccount = clientAccount;
    }

    /**
     * Client bank name and code are written as given, with no validation.
     */
    @Column(name = "CLN_BANK_NAME", order = 6, optional = false)
    public String getClientBankName() {
        return clientBankName;
    }

    public void setClientBankName(String clientBankName) {
        this.clientBankName = clientBankName;
    }

    @Column(name = "CLN_BANK_MFO", order = 7, optional = false)
    public String getClientBankCode() {
        return clientBankCode;
    }

    public void setClientBankCode(String clientBankCode) {
        this.clientBankCode = clientBankCode;
    }

    @Column(name = "RCPT_NAME", order = 8, optional = false)
    @NotNull(message = "{emptyRequiredField} \"{desc.RCPT_NAME}\" (RCPT_NAME)")
    @Size(min = 3, message = "{fieldSize} \"{desc.RCPT_NAME}\" {mustBeNotLess} {min} {symbols3} (RCPT_NAME)")
    @Pattern(regexp = "[^ЁёЫыЪъЭэ]+", message = "{field} \"{desc.RCPT_NAME}\" {containsRussianSymbols} (RCPT_NAME)")
    public String getRecipientName() {
        return recipientName;
    }

    public void setRecipientName(String recipientName) {
        this.recipientName = recipientName;
    }

    @Column(name = "RCPT_OKPO", order = 9, optional = false)
    @NotNull(message = "{emptyRequiredField} \"{desc.RCPT_OKPO}\" (RCPT_OKPO)")
    @Pattern(regexp = "\\d+", message = "{field} \"{desc.RCPT_OKPO}\" {mustContainsOnlyDigits} (RCPT_OKPO)")
    @OrgCodeKeying(fieldName = "RCPT_OKPO", groups = TransactionRecord.class, message = "{orgCodeKeyingError} {desc.RCPT_OKPO} ${validatedValue} (RCPT_OKPO)")
    public String getRecipientCode() {
        return recipientCode;
    }

    public void setRecipientCode(String recipientCode) {
        this.recipientCode = recipientCode;
    }

    @Column(name = "RCPT_ACCOUNT", order = 10, optional = false)
    @NotNull(message = "{emptyRequiredField} \"{desc.RCPT_ACCOUNT}\" (RCPT_ACCOUNT)")
    @Iban(fieldName = "RCPT_ACCOUNT")
    public String getRecipientAccount() {
        return recipientAccount;
    }

    public void setRecipientAccount(String recipientAccount) {
        this.recipientAccount = recipientAccount;
    }

    /**
     * Recipient bank name and code carry no constraints, so whatever was set goes straight to the
     * output.
     */
    @Column(name = "RCPT_BANK_NAME", order = 11, optional = false)
    public String getRecipientBankName() {
        return recipientBankName;
    }

    public void setRecipientBankName(String recipientBankName) {
        this.recipientBankName = recipientBankName;
    }

    @Column(name = "RCPT_BANK_MFO", order = 12, optional = false)
    public String getRecipientBankCode() {
        return recipientBankCode;
    }

    public void setRecipientBankCode(String recipientBankCode) {
        this.recipientBankCode = recipientBankCode;
    }

    /**
     * Both constraints accept null, so the details are not required by validation despite optional
     * = false. A present value must be 3 to 420 characters long: 2 or 421 characters fail, 420
     * passes, and none of the listed letters may occur.
     */
    @Column(order = 13, optional = false)
    @Size(min = 3, max = 420, message = "{fieldSize} \"{desc.PAYMENT_DETAILS}\" {mustBeNotLess} {min} {andNotGreater} {max} {symbols5} (PAYMENT_DETAILS)")
    @Pattern(regexp = "[^ЁёЫыЪъЭэ]+", message = "{field} \"{desc.PAYMENT_DETAILS}\" {containsRussianSymbols} (PAYMENT_DETAILS)")
    public String getPaymentDetails() {
        return paymentDetails;
    }

    public void setPaymentDetails(String paymentDetails) {
        this.paymentDetails = paymentDetails;
    }

    /**
     * Another column without an explicit name; the value date has no validation and goes to JSON
     * through the same date serializer as DATE_DOC.
     */
    @Column(order = 14, optional = false)
    public LocalDate getValueDate() {
        return valueDate;
    }

    public void setValueDate(LocalDate valueDate) {
        this.valueDate = valueDate;
    }

    /**
     * Recipient and client country codes close the block of columns marked optional = false;
     * neither is validated.
     */
    @Column(name = "RCPT_COUNTRY_CODE", order = 15, optional = false)
    public String getRecipientCountryCode() {
        return recipientCountryCode;
    }

    public void setRecipientCountryCode(String recipientCountryCode) {
        this.recipientCountryCode = recipientCountryCode;
    }

    @Column(name = "CLN_COUNTRY_CODE", order = 16, optional = false)
    public String getClientCountryCode() {
        return clientCountryCode;
    }

    public void setClientCountryCode(String clientCountryCode) {
        this.clientCountryCode = clientCountryCode;
    }

    @Column(order = 17)
    public String getExpenseItem() {
        return expenseItem;
    }

    public void setExpenseItem(String expenseItem) {
        this.expenseItem = expenseItem;
    }

    /**
     * The client and recipient passport columns list the series before the number, whereas the
     * actual-payer and actual-recipient blocks later list the number first.
     */
    @Column(name = "RCPT_PASSP_SER", order = 18)
    public String getRecipientPassportSerial() {
        return recipientPassportSerial;
    }

    public void setRecipientPassportSerial(String recipientPassportSerial) {
        this.recipientPassportSerial = recipientPassportSerial;
    }

    @Column(name = "RCPT_PASSP_NUM", order = 19)
    public String getRecipientPassportNumber() {
        return recipientPassportNumber;
    }

    public void setRecipientPassportNumber(String recipientPassportNumber) {
        this.recipientPassportNumber = recipientPassportNumber;
    }

    @Column(name = "CLN_PASSP_SER", order = 20)
    public String getClientPassportSerial() {
        return clientPassportSerial;
    }

    public void setClientPassportSerial(String clientPassportSerial) {
        this.clientPassportSerial = clientPassportSerial;
    }

    @Column(name = "CLN_PASSP_NUM", order = 21)
    public String getClientPassportNumber() {
        return clientPassportNumber;
    }

    public void setClientPassportNumber(String clientPassportNumber) {
        this.clientPassportNumber = clientPassportNumber;
    }

    /**
     * Unnamed column kept as free text; nothing checks its content.
     */
    @Column(order = 22)
    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    /**
     * The passport type id is an Integer column, so a null id reaches the writer as null rather
     * than as 0.
     */
    @Column(name = "CLN_PASSP_TYPE", order = 23)
    public Integer getClientPassportTypeId() {
        return clientPassportTypeId;
    }

    public void setClientPassportTypeId(Integer clientPassportTypeId) {
        this.clientPassportTypeId = clientPassportTypeId;
    }

    @Column(name = "CLN_PASSP_NAME", order = 24)
    public String getClientPassportType() {
        return clientPassportType;
    }

    public void setClientPassportType(String clientPassportType) {
        this.clientPassportType = clientPassportType;
    }

    @Column(name = "CLN_PROPRIETARY", order = 25)
    public String getClientProprietary() {
        return clientProprietary;
    }

    public void setClientProprietary(String clientProprietary) {
        this.clientProprietary = clientProprietary;
    }

    @Column(name = "RCPT_PASSP_TYPE", order = 26)
    public Integer getRecipientPassportTypeId() {
        return recipientPassportTypeId;
    }

    public void setRecipientPassportTypeId(Integer recipientPassportTypeId) {
        this.recipientPassportTypeId = recipientPassportTypeId;
    }

    @Column(name = "RCPT_PASSP_NAME", order = 27)
    public String getRecipientPassportType() {
        return recipientPassportType;
    }

    public void setRecipientPassportType(String recipientPassportType) {
        this.recipientPassportType = recipientPassportType;
    }

    @Column(name = "RCPT_PROPRIETARY", order = 28)
    public String getRecipientProprietary() {
        return recipientProprietary;
    }

    public void setRecipientProprietary(String recipientProprietary) {
        this.recipientProprietary = recipientProprietary;
    }

    /**
     * Columns 29 to 36 hold the client's address parts and 37 to 44 the recipient's, in the same
     * sequence of postcode, region, district, city, street, house, office and country location.
     */
    @Column(name = "CLN_POSTCODE", order = 29)
    public String getClientPostcode() {
        return clientPostcode;
    }

    public void setClientPostcode(String clientPostcode) {
        this.clientPostcode = clientPostcode;
    }

    @Column(name = "CLN_REGION", order = 30)
    public String getClientRegion() {
        return clientRegion;
    }

    public void setClientRegion(String clientRegion) {
        this.clientRegion = clientRegion;
    }

    @Column(name = "CLN_DISTRICT", order = 31)
    public String getClientDistrict() {
        return clientDistrict;
    }

    public void setClientDistrict(String clientDistrict) {
        this.clientDistrict = clientDistrict;
    }

    @Column(name = "CLN_CITY", order = 32)
    public String getClientCity() {
        return clientCity;
    }

    public void setClientCity(String clientCity) {
        this.clientCity = clientCity;
    }

    @Column(name = "CLN_STREET", order = 33)
    public String getClientStreet() {
        return clientStreet;
    }

    public void setClientStreet(String clientStreet) {
        this.clientStreet = clientStreet;
    }

    @Column(name = "CLN_HOUSE_NUMBER", order = 34)
    public String getClientHouseNumber() {
        return clientHouseNumber;
    }

    public void setClientHouseNumber(String clientHouseNumber) {
        this.clientHouseNumber = clientHouseNumber;
    }

    @Column(name = "CLN_OFFICE_NUMBER", order = 35)
    public String getClientOfficeNumber() {
        return clientOfficeNumber;
    }

    public void setClientOfficeNumber(String clientOfficeNumber) {
        this.clientOfficeNumber = clientOfficeNumber;
    }

    @Column(name = "CLN_COUNTRY_LOCATION", order = 36)
    public String getClientCountryLocation() {
        return clientCountryLocation;
    }

    public void setClientCountryLocation(String clientCountryLocation) {
        this.clientCountryLocation = clientCountryLocation;
    }

    @Column(name = "RCPT_POSTCODE", order = 37)
    public String getRecipientPostcode() {
        return recipientPostcode;
    }

    public void setRecipientPostcode(String recipientPostcode) {
        this.recipientPostcode = recipientPostcode;
    }

    @Column(name = "RCPT_REGION", order = 38)
    public String getRecipientRegion() {
        return recipientRegion;
    }

    public void setRecipientRegion(String recipientRegion) {
        this.recipientRegion = recipientRegion;
    }

    @Column(name = "RCPT_DISTRICT", order = 39)
    public String getRecipientDistrict() {
        return recipientDistrict;
    }

    public void setRecipientDistrict(String recipientDistrict) {
        this.recipientDistrict = recipientDistrict;
    }

    @Column(name = "RCPT_CITY", order = 40)
    public String getRecipientCity() {
        return recipientCity;
    }

    public void setRecipientCity(String recipientCity) {
        this.recipientCity = recipientCity;
    }

    @Column(name = "RCPT_STREET", order = 41)
    public String getRecipientStreet() {
        return recipientStreet;
    }

    public void setRecipientStreet(String recipientStreet) {
        this.recipientStreet = recipientStreet;
    }

    @Column(name = "RCPT_HOUSE_NUMBER", order = 42)
    public String getRecipientHouseNumber() {
        return recipientHouseNumber;
    }

    public void setRecipientHouseNumber(String recipientHouseNumber) {
        this.recipientHouseNumber = recipientHouseNumber;
    }

    @Column(name = "RCPT_OFFICE_NUMBER", order = 43)
    public String getRecipientOfficeNumber() {
        return recipientOfficeNumber;
    }

    public void setRecipientOfficeNumber(String recipientOfficeNumber) {
        this.recipientOfficeNumber = recipientOfficeNumber;
    }

    @Column(name = "RCPT_COUNTRY_LOCATION", order = 44)
    public String getRecipientCountryLocation() {
        return recipientCountryLocation;
    }

    public void setRecipientCountryLocation(String recipientCountryLocation) {
        this.recipientCountryLocation = recipientCountryLocation;
    }

    /**
     * The transaction identifier is passed through as a plain string; no format check is applied.
     */
    @Column(name = "UETR", order = 45)
    public String getUniqueTransactionIdentifier() {
        return uniqueTransactionIdentifier;
    }

    public void setUniqueTransactionIdentifier(String uniqueTransactionIdentifier) {
        this.uniqueTransactionIdentifier = uniqueTransactionIdentifier;
    }

    /**
     * The actual payer's name gets the same letter check as the client's name but no presence or
     * length rule, so null passes.
     */
    @Column(name = "UCLN_NAME", order = 46)
    @Pattern(regexp = "[^ЁёЫыЪъЭэ]+", message = "{field} \"{desc.UCLN_NAME}\" {containsRussianSymbols} (UCLN_NAME)")
    public String getActualPayerName() {
        return actualPayerName;
    }

    public void setActualPayerName(String actualPayerName) {
        this.actualPayerName = actualPayerName;
    }

    @Column(name = "UCLN_OKPO", order = 47)
    @Size(min = 8, max = 10, message = "{fieldSize} \"{desc.UCLN_OKPO}\" {mustBeNotLess} {min} {andNotGreater} {max} (UCLN_OKPO)")
    @Pattern(regexp = "\\d+", message = "{field} \"{desc.UCLN_OKPO}\" {mustContainsOnlyDigits} (UCLN_OKPO)")
    @OrgCodeKeying(fieldName = "UCLN_OKPO", groups = TransactionRecord.class, message = "{orgCodeKeyingError} {desc.UCLN_OKPO} ${validatedValue} (UCLN_OKPO)")
    public String getActualPayerCode() {
        return actualPayerCode;
    }

    public void setActualPayerCode(String actualPayerCode) {
        this.actualPayerCode = actualPayerCode;
    }

    /**
     * Number comes before series here (orders 48 and 49), the reverse of the client block at
     * orders 20 and 21.
     */
    @Column(name = "UCLN_PASSP_NUM", order = 48)
    public String getActualPayerPassportNumber() {
        return actualPayerPassportNumber;
    }

    public void setActualPayerPassportNumber(String actualPayerPassportNumber) {
        this.actualPayerPassportNumber = actualPayerPassportNumber;
    }

    @Column(name = "UCLN_PASSP_SER", order = 49)
    public String getActualPayerPassportSerial() {
        return actualPayerPassportSerial;
    }

    public void setActualPayerPassportSerial(String actualPayerPassportSerial) {
        this.actualPayerPassportSerial = actualPayerPassportSerial;
    }

    @Column(name = "UCLN_PASSP_TYPE", order = 50)
    public Integer getActualPayerPassportTypeId() {
        return actualPayerPassportTypeId;
    }

    public void setActualPayerPassportTypeId(Integer actualPayerPassportTypeId) {
        this.actualPayerPassportTypeId = actualPayerPassportTypeId;
    }

    @Column(name = "UCLN_PASSP_NAME", order = 51)
    public String getActualPayerPassportType() {
        return actualPayerPassportType;
    }

    public void setActualPayerPassportType(String actualPayerPassportType) {
        this.actualPayerPassportType = actualPayerPassportType;
    }

    @Column(name = "UCLN_PROPRIETARY", order = 52)
    public String getActualPayerProprietary() {
        return actualPayerProprietary;
    }

    public void setActualPayerProprietary(String actualPayerProprietary) {
        this.actualPayerProprietary = actualPayerProprietary;
    }

    @Column(name = "UCLN_POSTCODE", order = 53)
    public String getActualPayerPostcode() {
        return actualPayerPostcode;
    }

    public void setActualPayerPostcode(String actualPayerPostcode) {
        this.actualPayerPostcode = actualPayerPostcode;
    }

    @Column(name = "UCLN_REGION", order = 54)
    public String getActualPayerRegion() {
        return actualPayerRegion;
    }

    public void setActualPayerRegion(String actualPayerRegion) {
        this.actualPayerRegion = actualPayerRegion;
    }

    @Column(name = "UCLN_DISTRICT", order = 55)
    public String getActualPayerDistrict() {
        return actualPayerDistrict;
    }

    public void setActualPayerDistrict(String actualPayerDistrict) {
        this.actualPayerDistrict = actualPayerDistrict;
    }

    @Column(name = "UCLN_CITY", order = 56)
    public String getActualPayerCity() {
        return actualPayerCity;
    }

    public void setActualPayerCity(String actualPayerCity) {
        this.actualPayerCity = actualPayerCity;
    }

    @Column(name = "UCLN_STREET", order = 57)
    public String getActualPayerStreet() {
        return actualPayerStreet;
    }

    public void setActualPayerStreet(String actualPayerStreet) {
        this.actualPayerStreet = actualPayerStreet;
    }

    @Column(name = "UCLN_HOUSE_NUMBER", order = 58)
    public String getActualPayerHouseNumber() {
        return actualPayerHouseNumber;
    }

    public void setActualPayerHouseNumber(String actualPayerHouseNumber) {
        this.actualPayerHouseNumber = actualPayerHouseNumber;
    }

    @Column(name = "UCLN_OFFICE_NUMBER", order = 59)
    public String getActualPayerOfficeNumber() {
        return actualPayerOfficeNumber;
    }

    public void setActualPayerOfficeNumber(String actualPayerOfficeNumber) {
        this.actualPayerOfficeNumber = actualPayerOfficeNumber;
    }

    @Column(name = "UCLN_COUNTRY_LOCATION", order = 60)
    public String getActualPayerCountryLocation() {
        return actualPayerCountryLocation;
    }

    public void setActualPayerCountryLocation(String actualPayerCountryLocation) {
        this.actualPayerCountryLocation = actualPayerCountryLocation;
    }

    @Column(name = "UCLN_COUNTRY_CODE", order = 61)
    public String getActualPayerCountryCode() {
        return actualPayerCountryCode;
    }

    public void setActualPayerCountryCode(String actualPayerCountryCode) {
        this.actualPayerCountryCode = actualPayerCountryCode;
    }

    /**
     * Same letter check as the payer name; null is accepted.
     */
    @Column(name = "URCPT_NAME", order = 62)
    @Pattern(regexp = "[^ЁёЫыЪъЭэ]+", message = "{field} \"{desc.URCPT_NAME}\" {containsRussianSymbols} (URCPT_NAME)")
    public String getActualRecipientName() {
        return actualRecipientName;
    }

    public void setActualRecipientName(String actualRecipientName) {
        this.actualRecipientName = actualRecipientName;
    }

    /**
     * Digits only and the keying check, but unlike UCLN_OKPO there is no length bound, so a
     * one-digit code passes both default-group checks.
     */
    @Column(name = "URCPT_OKPO", order = 63)
    @Pattern(regexp = "\\d+", message = "{field} \"{desc.URCPT_OKPO}\" {mustContainsOnlyDigits} (URCPT_OKPO)")
    @OrgCodeKeying(fieldName = "URCPT_OKPO", groups = TransactionRecord.class, message = "{orgCodeKeyingError} {desc.URCPT_OKPO} ${validatedValue} (URCPT_OKPO)")
    public String getActualRecipientCode() {
        return actualRecipientCode;
    }

    public void setActualRecipientCode(String actualRecipientCode) {
        this.actualRecipientCode = actualRecipientCode;
    }

    /**
     * Number before series again, matching the actual-payer block.
     */
    @Column(name = "URCPT_PASSP_NUM", order = 64)
    public String getActualRecipientPassportNumber() {
        return actualRecipientPassportNumber;
    }

    public void setActualRecipientPassportNumber(String actualRecipientPassportNumber) {
        this.actualRecipientPassportNumber = actualRecipientPassportNumber;
    }

    @Column(name = "URCPT_PASSP_SER", order = 65)
    public String getActualRecipientPassportSerial() {
        return actualRecipientPassportSerial;
    }

    public void setActualRecipientPassportSerial(String actualRecipientPassportSerial) {
        this.actualRecipientPassportSerial = actualRecipientPassportSerial;
    }

    @Column(name = "URCPT_PASSP_TYPE", order = 66)
    public Integer getActualRecipientPassportTypeId() {
        return actualRecipientPassportTypeId;
    }

    public void setActualRecipientPassportTypeId(Integer actualRecipientPassportTypeId) {
        this.actualRecipientPassportTypeId = actualRecipientPassportTypeId;
    }

    @Column(name = "URCPT_PASSP_NAME", order = 67)
    public String getActualRecipientPassportType() {
        return actualRecipientPassportType;
    }

    public void setActualRecipientPassportType(String actualRecipientPassportType) {
        this.actualRecipientPassportType = actualRecipientPassportType;
    }

    @Column(name = "URCPT_PROPRIETARY", order = 68)
    public String getActualRecipientProprietary() {
        return actualRecipientProprietary;
    }

    public void setActualRecipientProprietary(String actualRecipientProprietary) {
        this.actualRecipientProprietary = actualRecipientProprietary;
    }

    @Column(name = "URCPT_POSTCODE", order = 69)
    public String getActualRecipientPostcode() {
        return actualRecipientPostcode;
    }

    public void setActualRecipientPostcode(String actualRecipientPostcode) {
        this.actualRecipientPostcode = actualRecipientPostcode;
    }

    @Column(name = "URCPT_REGION", order = 70)
    public String getActualRecipientRegion() {
        return actualRecipientRegion;
    }

    public void setActualRecipientRegion(String actualRecipientRegion) {
        this.actualRecipientRegion = actualRecipientRegion;
    }

    @Column(name = "URCPT_DISTRICT", order = 71)
    public String getActualRecipientDistrict() {
        return actualRecipientDistrict;
    }

    public void setActualRecipientDistrict(String actualRecipientDistrict) {
        this.actualRecipientDistrict = actualRecipientDistrict;
    }

    @Column(name = "URCPT_CITY", order = 72)
    public String getActualRecipientCity() {
        return actualRecipientCity;
    }

    public void setActualRecipientCity(String actualRecipientCity) {
        this.actualRecipientCity = actualRecipientCity;
    }

    @Column(name = "URCPT_STREET", order = 73)
    public String getActualRecipientStreet() {
        return actualRecipientStreet;
    }

    public void setActualRecipientStreet(String actualRecipientStreet) {
        this.actualRecipientStreet = actualRecipientStreet;
    }

    @Column(name = "URCPT_HOUSE_NUMBER", order = 74)
    public String getActualRecipientHouseNumber() {
        return actualRecipientHouseNumber;
    }

    public void setActualRecipientHouseNumber(String actualRecipientHouseNumber) {
        this.actualRecipientHouseNumber = actualRecipientHouseNumber;
    }

    @Column(name = "URCPT_OFFICE_NUMBER", order = 75)
    public String getActualRecipientOfficeNumber() {
        return actualRecipientOfficeNumber;
    }

    public void setActualRecipientOfficeNumber(String actualRecipientOfficeNumber) {
        this.actualRecipientOfficeNumber = actualRecipientOfficeNumber;
    }

    @Column(name = "URCPT_COUNTRY_LOCATION", order = 76)
    public String getActualRecipientCountryLocation() {
        return actualRecipientCountryLocation;
    }

    public void setActualRecipientCountryLocation(String actualRecipientCountryLocation) {
        this.actualRecipientCountryLocation = actualRecipientCountryLocation;
    }

    @Column(name = "URCPT_COUNTRY_CODE", order = 77)
    public String getActualRecipientCountryCode() {
        return actualRecipientCountryCode;
    }

    public void setActualRecipientCountryCode(String actualRecipientCountryCode) {
        this.actualRecipientCountryCode = actualRecipientCountryCode;
    }

    /**
     * Recipient bank type and the second bank code are written unvalidated just before the budget
     * payment columns begin.
     */
    @Column(name = "RCPT_BANK_TYPE", order = 78)
    public String getRecipientBankType() {
        return recipientBankType;
    }

    public void setRecipientBankType(String recipientBankType) {
        this.recipientBankType = recipientBankType;
    }

    @Column(name = "RCPT_BANK_ASP_MFO", order = 79)
    public String getRecipientAspBankCode() {
        return recipientAspBankCode;
    }

    public void setRecipientAspBankCode(String recipientAspBankCode) {
        this.recipientAspBankCode = recipientAspBankCode;
    }

    public BPTemplateType getBudgetPaymentTemplateType() {
        return budgetPaymentTemplateType;
    }

    public void setBudgetPaymentTemplateType(BPTemplateType budgetPaymentTemplateType) {
        this.budgetPaymentTemplateType = budgetPaymentTemplateType;
    }

    @Column(name = "BP_TEMPLATE_TYPE", order = 80)
    @JsonIgnore
    public Integer getBudgetPaymentTemplateTypeCode() {
        if (budgetPaymentTemplateType == null) {
            return null;
        }

        return budgetPaymentTemplateType.getCode();
    }

    /**
     * Calling it leaves budgetPaymentTemplateType unchanged, so setting a code through this path
     * does not change what order 80 emits; only setBudgetPaymentTemplateType does.
     */
    public void setBudgetPaymentTemplateTypeCode(Integer code) {
        // derived from budgetPaymentTemplateType; the value is ignored
    }

    /**
     * Tax code and income code are written unvalidated.
     */
    @Column(name = "BP_TAXCODE", order = 81)
    public String getBudgetPaymentTaxCode() {
        return budgetPaymentTaxCode;
    }

    public void setBudgetPaymentTaxCode(String budgetPaymentTaxCode) {
        this.budgetPaymentTaxCode = budgetPaymentTaxCode;
    }

    /**
     * Both checks accept null; a present value must be 3 to 140 characters without the listed
     * letters, so 141 characters fail even though payment details allow up to 420.
     */
    @Column(name = "BP_ADD_INFO", order = 82)
    @Size(min = 3, max = 140, message = "{fieldSize} \"{desc.BP_ADD_INFO}\" {mustBeNotLess} {min} {andNotGreater} {max} {symbols5} (BP_ADD_INFO)")
    @Pattern(regexp = "[^ЁёЫыЪъЭэ]+", message = "{field} \"{desc.BP_ADD_INFO}\" {containsRussianSymbols} (BP_ADD_INFO)")
    public String getBudgetPaymentAdditionalInfo() {
        return budgetPaymentAdditionalInfo;
    }

    public void setBudgetPaymentAdditionalInfo(String budgetPaymentAdditionalInfo) {
        this.budgetPaymentAdditionalInfo = budgetPaymentAdditionalInfo;
    }

    @Column(name = "BP_INCOME_CODE", order = 83)
    public String getBudgetPaymentIncomeCode() {
        return budgetPaymentIncomeCode;
    }

    public void setBudgetPaymentIncomeCode(String budgetPaymentIncomeCode) {
        this.budgetPaymentIncomeCode = budgetPaymentIncomeCode;
    }

    @Column(name = "BP_ACCOUNT", order = 84)
    @Iban(fieldName = "BP_ACCOUNT")
    public String getBudgetPaymentAccount() {
        return budgetPaymentAccount;
    }

    public void setBudgetPaymentAccount(String budgetPaymentAccount) {
        this.budgetPaymentAccount = budgetPaymentAccount;
    }

    /**
     * Same length and letter rules as BP_ADD_INFO, applied to a value that is written only to
     * iBank2.
     */
    @Column(name = "BP_TAXMSG", order = 85)
    @Size(min = 3, max = 140, message = "{fieldSize} \"{desc.BP_TAXMSG}\" {mustBeNotLess} {min} {andNotGreater} {max} {symbols5} (BP_TAXMSG)")
    @Pattern(regexp = "[^ЁёЫыЪъЭэ]+", message = "{field} \"{desc.BP_TAXMSG}\" {containsRussianSymbols} (BP_TAXMSG)")
    public String getBudgetPaymentTaxMsg() {
        return budgetPaymentTaxMsg;
    }

    public void setBudgetPaymentTaxMsg(String budgetPaymentTaxMsg) {
        this.budgetPaymentTaxMsg = budgetPaymentTaxMsg;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that changes it changes this
     * record's JSON output.
     */
    public List<BpSingleAccountRow> getBpSingleAccountRows() {
        return bpSingleAccountRows;
    }

    public void setBpSingleAccountRows(List<BpSingleAccountRow> bpSingleAccountRows) {
        this.bpSingleAccountRows = bpSingleAccountRows;
    }

    /**
     * Kept out of JSON so the storage id never mixes with the document's own fields.
     */
    @Override
    @JsonIgnore
    public long getId() {
        return id;
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    /**
     * Delegates entirely to the shared writer; withHeader is passed through unchanged, and the
     * rows, status code and id are not among the annotated columns it reads.
     */
    @Override
    public String toIBank2(boolean withHeader) {
        return UA_PAYMENT_WRITER.format(this, withHeader);
    }

    @Override
    @JsonIgnore
    public String getType() {
        return "ua_payment";
    }

    /**
     * Nullable status, hidden from JSON like the id; setStatusCode below stores whatever is
     * passed, including null.
     */
    @Override
    @JsonIgnore
    public Integer getStatusCode() {
        return statusCode;
    }

    @Override
    public void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }
}
