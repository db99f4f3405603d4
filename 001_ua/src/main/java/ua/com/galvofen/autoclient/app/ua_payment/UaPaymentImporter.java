/*
 * Validates and rewrites a payment document in place, then hands it to the request sender.
 * importDocument is the only public entry point. It checks required properties with a Bean
 * Validation validator and fills a missing number or date from a server template. It then rebuilds
 * the client, recipient, actual payer and actual recipient sections according to the length and
 * value of each party's code, looking up accounts, bank names, country codes and ID card types
 * through the repository manager. Any broken rule throws a RuntimeException whose text comes from
 * the validationMessages and fieldDescription bundles, so sendDocument is reached only after every
 * check has passed.
 */
package ua.com.galvofen.autoclient.app.ua_payment;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.Validation;
import jakarta.validation.Validator;
import jakarta.validation.ValidatorFactory;

import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;

import org.hibernate.validator.messageinterpolation.ResourceBundleMessageInterpolator;
import org.hibernate.validator.resourceloading.AggregateResourceBundleLocator;

import ua.com.galvofen.autoclient.app.RequestSender;
import ua.com.galvofen.autoclient.app.ValidationSequence;
import ua.com.galvofen.autoclient.app.ValidatorFactoryRegistry;
import ua.com.galvofen.autoclient.app.account.Account;
import ua.com.galvofen.autoclient.app.account.AccountFinder;
import ua.com.galvofen.autoclient.app.account.AccountType;
import ua.com.galvofen.autoclient.app.client.Client;
import ua.com.galvofen.autoclient.app.client.ClientType;
import ua.com.galvofen.autoclient.app.country.Country;
import ua.com.galvofen.autoclient.app.dao.RepositoryManager;
import ua.com.galvofen.autoclient.app.dto.DocumentTemplate;
import ua.com.galvofen.autoclient.app.id_card_type.IdCardType;
import ua.com.galvofen.autoclient.app.id_card_type.IdCardTypeRepository;
import ua.com.galvofen.autoclient.app.sys_prop.SystemPropertyProvider;
import ua.com.galvofen.autoclient.app.ua_swift.UaSwift;

/**
 * Holds no per-document state. Every call to importDocument works only on the UaPayment it is
 * given, plus the collaborators injected in the constructor.
 */
public class UaPaymentImporter {

    /**
     * Source of every reference lookup used here: system properties, client, accounts, SWIFT bank
     * entries, ID card types, countries and payment kinds.
     */
    private final RepositoryManager repositoryManager;
    /**
     * Used twice per import: first to fetch a document template when number or date is missing,
     * and last to submit the finished document.
     */
    private final RequestSender requestSender;
    /**
     * Built from a factory that is shared through the registry, so its messages are resolved
     * against the three bundles configured in the constructor.
     */
    private final Validator validator;

    public UaPaymentImporter(RepositoryManager repositoryManager, RequestSender requestSender, ValidatorFactoryRegistry validatorFactoryRegistry) {
        this.repositoryManager = repositoryManager;
        this.requestSender = requestSender;
        // The class's canonical name keys the registry, so every importer instance reuses one
        // factory instead of building a new one.
        String key = UaPaymentImporter.class.getCanonicalName();
        ValidatorFactory validatorFactory = validatorFactoryRegistry.getFactory(key);
        // The factory is built and registered only the first time; later constructions find it in
        // the registry and skip straight to getValidator.
        if (validatorFactory == null) {
            // The interpolator looks up message keys across the account, fieldDescription and
            // validationMessages bundles together, so constraint messages can use keys from any of
            // them.
            AggregateResourceBundleLocator accountResourceBundleLocator = new AggregateResourceBundleLocator(Arrays.asList(
                    "ua/com/galvofen/autoclient/app/account/account",
                    "ua/com/galvofen/autoclient/app/ua_payment/fieldDescription",
                    "ua/com/galvofen/autoclient/app/ua_payment/validationMessages"));
            validatorFactory = Validation.byDefaultProvider().configure()
                    .messageInterpolator(new ResourceBundleMessageInterpolator(accountResourceBundleLocator))
                    .buildValidatorFactory();
            validatorFactoryRegistry.registerFactory(key, validatorFactory);
        }
        validator = validatorFactory.getValidator();
    }

    /**
     * Steps run in a fixed order: validation, number and date, amount, value date, client, client
     * account, recipient, actual payer, budget or actual recipient, and a final clientName check
     * before sending. The first failure throws, and nothing is sent. Later steps rely on fields
     * set earlier, such as the document date set before the value-date comparison.
     */
    public void importDocument(UaPayment uaPayment) {
        // The properties are checked in this order, so when several are invalid the reported
        // message belongs to the first failing one in this list.
        String[] mandatoryFields = {
                "amount", "clientCode", "clientAccount", "recipientName", "recipientCode", "recipientAccount", "paymentDetails"
        };
        validateProperties(uaPayment, mandatoryFields);

        // The template is requested only when at least one of the two is missing, and only the
        // missing value is taken from it; a number or date supplied by the caller is kept.
        if (uaPayment.getNumber() == null || uaPayment.getDate() == null) {
            DocumentTemplate template = requestSender.getDocumentTemplate("ua_payment");
            if (uaPayment.getNumber() == null) {
                uaPayment.setNumber(template.getNumber());
            }
            if (uaPayment.getDate() == null) {
                uaPayment.setDate(template.getDate());
            }
        }

        // The amount is cut, not rounded, to two decimals: 12.349 becomes 12.34. The value is read
        // without a null check, so this step relies on amount having passed the validation above.
        uaPayment.setAmount(uaPayment.getAmount().setScale(2, RoundingMode.DOWN));

        LocalDate valueDate = uaPayment.getValueDate();
        // Because && binds tighter than ||, a value date earlier than the document date is always
        // dropped. A value date equal to the document date is dropped only when the system
        // property is true, and its default is false. Example: with both dates on the 10th and the
        // property unset, the value date is kept.
        SystemPropertyProvider systemPropertyProvider = repositoryManager.getSysPropRepository();
        if (valueDate != null &&
                (valueDate.isBefore(uaPayment.getDate())
                        || valueDate.isEqual(uaPayment.getDate()) && systemPropertyProvider.getBooleanProperty("ua_payment.value_date.check_doc_date", false))) {
            // drop a value date that does not come after the document date
            uaPayment.setValueDate(null);
        }

        // The client code and name are overwritten from this stored client record, so whatever the
        // caller put there is replaced.
        Client client = repositoryManager.getClientRepository().getClient();

        uaPayment.setClientCode(client.getCode());
        String clientCode = uaPayment.getClientCode();
        // An 8-character code of all zeros does not match here or in the 9 and 10 branches, so
        // "00000000" ends in the incorrect-value exception below.
        if (clientCode.length() == 8 && !clientCode.equals("00000000")) {
            uaPayment.setClientProprietary("USRC");
            clearClientPassport(uaPayment);
            clearClientAddress(uaPayment);
        } else if (clientCode.length() == 9) {
            if ("000000000".equals(uaPayment.getClientCode())) {
                uaPayment.setClientProprietary("NA");
            }  else {
                uaPayment.setClientProprietary("TRAN");
            }
            Client clientInfo = repositoryManager.getClientRepository().getClient();
            uaPayment.setClientPostcode(clientInfo.getPostcode());
            uaPayment.setClientRegion(truncate(clientInfo.getPkiState(), 35));
            uaPayment.setClientDistrict(clientInfo.getClientDistrict());
            uaPayment.setClientCity(truncate(clientInfo.getPkiCity(), 35));
            uaPayment.setClientStreet(truncate(clientInfo.getPkiAddress(), 70));
            uaPayment.setClientHouseNumber(clientInfo.getClnHouseNumber());
            uaPayment.setClientOfficeNumber(clientInfo.getClnOfficeNumber());
            uaPayment.setClientCountryLocation(clientInfo.getClientCountryLocation());
            clearClientPassport(uaPayment);
        } else if (clientCode.length() == 10) {
            // Every 10-character client code loses its address. The all-zeros code then takes its
            // passport data from the client record, and any other 10-character code gets RNRCT
            // with no passport.
            clearClientAddress(uaPayment);
            if ("0000000000".equals(uaPayment.getClientCode())) {
                Client clientInfo = repositoryManager.getClientRepository().getClient();
                uaPayment.setClientCountryCode(clientInfo.getCountryCode());
                int passportTypeId = clientInfo.getPassportTypeId();
                // The proprietary value is reset first and is set again only when the ID card type
                // reports PSPT or OT. Any other type leaves it null.
                uaPayment.setClientProprietary(null);
                // A passport type id of 0 in the client record means no passport type, so both
                // type fields are left null and no format check runs.
                if (passportTypeId == 0) {
                    uaPayment.setClientPassportTypeId(null);
                    uaPayment.setClientPassportType(null);
                } else {
                    IdCardTypeRepository idCardTypeRepository = repositoryManager.getIdCardTypeRepository();
                    IdCardType idCardType = idCardTypeRepository.getById(passportTypeId);
                    if (idCardType == null) {
                        throw new RuntimeException(String.format(getValidationMessage("idCardTypeNotFound"), passportTypeId));
                    }
                    String proprietary = idCardType.getProprietary();
                    if ("PSPT".equals(proprietary) || "OT".equals(proprietary)) {
                        uaPayment.setClientProprietary(proprietary);
                    }
                    uaPayment.setClientPassportTypeId(clientInfo.getPassportTypeId());
                    uaPayment.setClientPassportType(idCardType.getNameUa());
                    // The stored passport number and serial must match the ID card type's format
                    // rules before they are copied; see checkPassportFormat for the rules of each
                    // format.
                    checkPassportFormat(idCardType.getFormat(), clientInfo.getPassportNumber(), clientInfo.getPassportSerial());
                    uaPayment.setClientPassportNumber(clientInfo.getPassportNumber());
                    uaPayment.setClientPassportSerial(clientInfo.getPassportSerial());
                }
            } else {
                uaPayment.setClientProprietary("RNRCT");
                clearClientPassport(uaPayment);
            }
        } else {
            // The exception text is the fieldHasIncorrectValue template, filled with the field
            // description, the bad value and the column name.
            throw new RuntimeException(String.format(getValidationMessage("fieldHasIncorrectValue"), getFieldDescription("CLN_OKPO"), clientCode, "CLN_OKPO"));
        }

        uaPayment.setClientName(client.getName());

        // Only a non-resident client whose code is not ten zeros keeps a country code, taken from
        // the client record. In every other case it ends as null, whatever the 10-character branch
        // set above.
        if (ClientType.NON_RESIDENT.equals(client.getType()) && !"0000000000".equals(uaPayment.getClientCode())) {
            uaPayment.setClientCountryCode(client.getCountryCode());
        } else {
            uaPayment.setClientCountryCode(null);
        }

        String clientAccount = uaPayment.getClientAccount();
        // A 29-character account is treated as an IBAN and looked up by IBAN. Any other length is
        // treated as a plain number, which also needs a client bank code.
        if (clientAccount.length() == 29) {
            AccountFinder accountRepository = repositoryManager.getAccountRepository();
            List<Account> found = accountRepository.findByIban(clientAccount)
                    .stream()
                    .filter(account -> {
                        // Only current accounts in UAH count as the client's own account. Other
                        // matches for the same IBAN are ignored.
                        if (AccountType.CURRENT.equals(account.getType()) && "UAH".equals(account.getCurrency())) {
                            return true;
                        }
                        return false;
                    })
                    .collect(Collectors.toList());

            if (found.isEmpty()) {
                String errorMessage = String.format(getValidationMessage("accWithIbanNotBelongToClient"),
                        clientAccount, "CLN_ACCOUNT");
                throw new RuntimeException(errorMessage);
            }

            // Characters at indexes 4 to 9, six in all, become the client bank code. The bank name
            // is then resolved from it, and a lookup failure is reported against CLN_ACCOUNT.
            String clnBankCode = clientAccount.substring(4, 10);
            uaPayment.setClientBankCode(clnBankCode);
            fillClientBankName(uaPayment, "CLN_ACCOUNT");

        } else {
            if (uaPayment.getClientBankCode() == null) {
                String errorMessage = String.format(getValidationMessage("bankCodeRequiredIfAccIsNotIban"),
                        "CLN_BANK_MFO", "CLN_ACCOUNT");
                throw new RuntimeException(errorMessage);
            }

            String clientBankCode = uaPayment.getClientBankCode();
            AccountFinder accountRepository = repositoryManager.getAccountRepository();
            // Besides type and currency, the stored account must carry the same bank code the
            // caller supplied. A number that exists only under another bank code is rejected.
            List<Account> found = accountRepository.findByNumber(clientAccount)
                    .stream()
                    .filter(account -> {
                        if (AccountType.CURRENT.equals(account.getType()) && "UAH".equals(account.getCurrency())
                                && clientBankCode.equals(account.getBankCode())) {
                            return true;
                        }
                        return false;
                    })
                    .collect(Collectors.toList());

            if (found.isEmpty()) {
                String errorMessage = String.format(getValidationMessage("accWithBankCodeNotBelongToClient"),
                        clientAccount, clientBankCode, "CLN_ACCOUNT");
                throw new RuntimeException(errorMessage);
            }

            // When several accounts match, the first in the list is used. Its IBAN, if it has one,
            // replaces the plain number in the document.
            Account account = found.get(0);
            String iban = account.getIban();
            if (iban != null) {
                uaPayment.setClientAccount(iban);
            }
            // The error column is CLN_BANK_MFO here, because in this branch the bank code came
            // from the caller rather than from the IBAN.
            fillClientBankName(uaPayment, "CLN_BANK_MFO");
        }

        uaPayment.setRecipientName(truncate(uaPayment.getRecipientName(), 140));

        // The recipient bank code is always taken from indexes 4 to 9 of the recipient account. An
        // account shorter than ten characters makes substring throw
        // StringIndexOutOfBoundsException.
        uaPayment.setRecipientBankCode(uaPayment.getRecipientAccount().substring(4, 10));
        UaSwift uaSwift = repositoryManager.getUaSwiftRepository().findByBankCode(uaPayment.getRecipientBankCode());
        if (uaSwift == null) {
            throw new RuntimeException(String.format(getValidationMessage("uaSwiftNotFound"), uaPayment.getRecipientBankCode(), "RCPT_ACCOUNT"));
        }
        uaPayment.setRecipientBankName(uaSwift.getName());

        String recipientCode = uaPayment.getRecipientCode();
        // The branches are tested in order, so "0000000000" is matched by its own branch before
        // the general 10-character branch. An 8-character all-zero code matches nothing and ends
        // in the incorrect-value exception.
        if (recipientCode.length() == 8 && !recipientCode.equals("00000000")) {
            uaPayment.setRecipientProprietary("USRC");
            clearRecipientPassport(uaPayment);
            clearRecipientAddress(uaPayment);
            checkCountryCode(uaPayment.getRecipientCountryCode(), "RCPT_COUNTRY_CODE");
        } else if (recipientCode.length() == 9) {
            if ("000000000".equals(uaPayment.getRecipientCode())) {
                uaPayment.setRecipientProprietary("NA");
            } else {
                uaPayment.setRecipientProprietary("TRAN");
            }
            // For 9-character codes the address is optional as a whole. Once any single address
            // field is present, city, country location and house number all become required.
            boolean atLeastOneAddressFieldFilled = uaPayment.getRecipientPostcode() != null
                    || uaPayment.getRecipientRegion() != null
                    || uaPayment.getRecipientDistrict() != null
                    || uaPayment.getRecipientCity() != null
                    || uaPayment.getRecipientStreet() != null
                    || uaPayment.getRecipientHouseNumber() != null
                    || uaPayment.getRecipientOfficeNumber() != null
                    || uaPayment.getRecipientCountryLocation() != null;
            if (atLeastOneAddressFieldFilled) {
                if (uaPayment.getRecipientCity() == null) {
                    throw new RuntimeException(String.format(getValidationMessage("fieldIsRequiredWithNineDigitsCode"), getFieldDescription("RCPT_CITY"), "RCPT_CITY"));
                }
                if (uaPayment.getRecipientCountryLocation() == null) {
                    throw new RuntimeException(String.format(getValidationMessage("fieldIsRequiredWithNineDigitsCode"), getFieldDescription("RCPT_COUNTRY_LOCATION"), "RCPT_COUNTRY_LOCATION"));
                }
                if (uaPayment.getRecipientHouseNumber() == null) {
                    throw new RuntimeException(String.format(getValidationMessage("houseNumberIsRequired"), "RCPT_HOUSE_NUMBER"));
                }
            }
            clearRecipientPassport(uaPayment);
            checkCountryCode(uaPayment.getRecipientCountryCode(), "RCPT_COUNTRY_CODE");
            checkCountryCode(uaPayment.getRecipientCountryLocation(), "RCPT_COUNTRY_LOCATION");
        } else if (recipientCode.equals("0000000000")) {
            // For the ten-zeros code the recipient must name a passport type that exists in the ID
            // card type repository. Number and serial must match that type's format, and the
            // address and country code are cleared.
            Integer passportTypeId = uaPayment.getRecipientPassportTypeId();
            requireWithTenZeroesCode(passportTypeId, "RCPT_OKPO", "RCPT_PASSP_TYPE");

            IdCardType idCardType = findIdCardType(passportTypeId);

            String proprietary = idCardType.getProprietary();
            if ("PSPT".equals(proprietary) || "OT".equals(proprietary)) {
                uaPayment.setRecipientProprietary(proprietary);
            }
            uaPayment.setRecipientPassportType(idCardType.getNameUa());

            checkPassportFormat(idCardType.getFormat(), uaPayment.getRecipientPassportNumber(), uaPayment.getRecipientPassportSerial());

            clearRecipientAddress(uaPayment);

            uaPayment.setRecipientCountryCode(null);
        } else if (recipientCode.length() == 10) {
            uaPayment.setRecipientProprietary("RNRCT");
            clearRecipientPassport(uaPayment);
            clearRecipientAddress(uaPayment);
            checkCountryCode(uaPayment.getRecipientCountryCode(), "RCPT_COUNTRY_CODE");
        } else if (recipientCode.equals("99999")) {
            uaPayment.setRecipientProprietary("UNKN");
            clearRecipientPassport(uaPayment);
            clearRecipientAddress(uaPayment);
            checkCountryCode(uaPayment.getRecipientCountryCode(), "RCPT_COUNTRY_CODE");
        } else {
            throw new RuntimeException(String.format(getValidationMessage("fieldHasIncorrectValue"), getFieldDescription("RCPT_OKPO"), recipientCode, "RCPT_OKPO"));
        }

        // The name is cut to 140 characters before the null checks, so a supplied name is never
        // rejected for length here.
        uaPayment.setActualPayerName(truncate(uaPayment.getActualPayerName(), 140));

        // Name and code of the actual payer must be given together or not at all. When both are
        // absent, the country code is cleared, and the code-dependent section below is skipped.
        if (uaPayment.getActualPayerName() == null) {
            if (uaPayment.getActualPayerCode() != null) {
                throwRequiredIfOtherFilled("UCLN_OKPO", "UCLN_NAME");
            }
            uaPayment.setActualPayerCountryCode(null);
        } else if (uaPayment.getActualPayerCode() == null) {
            throwRequiredIfOtherFilled("UCLN_NAME", "UCLN_OKPO");
        }

        String actualPayerCode = uaPayment.getActualPayerCode();
        if (actualPayerCode != null) {
            // Constraints on the actual payer's code and name are checked only when the section is
            // present, because both properties may be null otherwise.
            validateProperties(uaPayment, "actualPayerCode", "actualPayerName");

            if (actualPayerCode.length() == 8 && !actualPayerCode.equals("00000000")) {
                uaPayment.setActualPayerProprietary("USRC");
                clearActualPayerPassport(uaPayment);
                clearActualPayerAddress(uaPayment);
            } else if (actualPayerCode.length() == 9) {
                if ("000000000".equals(uaPayment.getActualPayerCode())) {
                    uaPayment.setActualPayerProprietary("NA");
                } else {
                    uaPayment.setActualPayerProprietary("TRAN");
                }

                // Unlike the recipient and actual recipient, a 9-character actual payer code
                // always requires city, country location and house number, even when no other
                // address field is filled.
                if (uaPayment.getActualPayerCity() == null) {
                    throw new RuntimeException(String.format(getValidationMessage("fieldIsRequiredWithNineDigitsCode"), getFieldDescription("UCLN_CITY"), "UCLN_CITY"));
                }
                if (uaPayment.getActualPayerCountryLocation() == null) {
                    throw new RuntimeException(String.format(getValidationMessage("fieldIsRequiredWithNineDigitsCode"),
                            getFieldDescription("UCLN_COUNTRY_LOCATION"), "UCLN_COUNTRY_LOCATION"));
                }
                if (uaPayment.getActualPayerHouseNumber() == null) {
                    throw new RuntimeException(String.format(getValidationMessage("houseNumberIsRequired"), "UCLN_HOUSE_NUMBER"));
                }

                checkCountryCode(uaPayment.getActualPayerCountryLocation(), "UCLN_COUNTRY_LOCATION");

                clearActualPayerPassport(uaPayment);
            } else if (actualPayerCode.equals("0000000000")) {
                Integer passportTypeId = uaPayment.getActualPayerPassportTypeId();
                requireWithTenZeroesCode(passportTypeId, "UCLN_OKPO", "UCLN_PASSP_TYPE");

                IdCardType idCardType = findIdCardType(passportTypeId);

                String proprietary = idCardType.getProprietary();
                if ("PSPT".equals(proprietary) || "OT".equals(proprietary)) {
                    uaPayment.setActualPayerProprietary(proprietary);
                }
                uaPayment.setActualPayerPassportType(idCardType.getNameUa());

                checkPassportFormat(idCardType.getFormat(), uaPayment.getActualPayerPassportNumber(), uaPayment.getActualPayerPassportSerial());

                clearActualPayerAddress(uaPayment);

                uaPayment.setActualPayerCountryCode(null);
            } else if (actualPayerCode.length() == 10) {
                uaPayment.setActualPayerProprietary("RNRCT");
                clearActualPayerPassport(uaPayment);
                clearActualPayerAddress(uaPayment);
            } else {
                throw new RuntimeException(String.format(getValidationMessage("fieldHasIncorrectValue"), getFieldDescription("UCLN_OKPO"), actualPayerCode, "UCLN_OKPO"));
            }
        }

        // This check runs whether or not the actual payer section is present. A null country code
        // passes, and any other value must be a known three-digit code.
        checkCountryCode(uaPayment.getActualPayerCountryCode(), "UCLN_COUNTRY_CODE");

        // without payment details the document is a budget payment
        if (uaPayment.getPaymentDetails() == null) {
            // A budget payment carries no actual recipient, so every actual recipient field is
            // wiped before the budget fields are examined.
            uaPayment.setActualRecipientName(null);
            uaPayment.setActualRecipientCode(null);
            uaPayment.setActualRecipientProprietary(null);
            uaPayment.setActualRecipientCountryCode(null);
            clearActualRecipientPassport(uaPayment);
            clearActualRecipientAddress(uaPayment);

            // Additional info is the one budget field required in every variant, and the error is
            // reported against PAYMENT_DETAILS because it stands in for the missing details.
            if (uaPayment.getBudgetPaymentAdditionalInfo() == null) {
                throw new RuntimeException(String.format(getValidationMessage("fieldIsRequired"), getFieldDescription("PAYMENT_DETAILS"), "PAYMENT_DETAILS"));
            }
            validateProperties(uaPayment, "budgetPaymentAdditionalInfo");

            // The variant is chosen by the first filled field, in this order: tax code, then
            // budget account, then income code, then none. The fields that do not belong to the
            // chosen variant are cleared.
            if (uaPayment.getBudgetPaymentTaxCode() != null) {
                uaPayment.setBudgetPaymentTemplateType(BPTemplateType.TO_BUDGET_OR_NON_BUDGET_ACCOUNTS);

                String taxCode = uaPayment.getBudgetPaymentTaxCode();
                PaymentKind found = repositoryManager.getPaymentRepository().findPaymentKind(taxCode);
                if (found == null) {
                    throw new RuntimeException(String.format(getValidationMessage("codeNotFoundInReference"),
                            getFieldDescription("BP_TAXCODE").toLowerCase(), taxCode, "BP_TAXCODE"));
                }

                uaPayment.setBudgetPaymentAccount(null);
                uaPayment.setBudgetPaymentTaxMsg(null);
                uaPayment.setBudgetPaymentIncomeCode(null);
                // Example: tax code "101" with additional info "rent" gives the payment details
                // "<101><rent>".
                String paymentDetails = String.format("<%s><%s>",
                        taxCode,
                        uaPayment.getBudgetPaymentAdditionalInfo());
                uaPayment.setPaymentDetails(paymentDetails);
            } else if (uaPayment.getBudgetPaymentAccount() != null) {
                uaPayment.setBudgetPaymentTemplateType(BPTemplateType.TO_SINGLE_ACCOUNT_WITH_DIRECTION);
                String[] mandatoryBudgetFields = {
                        "budgetPaymentTaxMsg", "budgetPaymentAccount"
                };
                validateProperties(uaPayment, mandatoryBudgetFields);

                // As with the recipient, indexes 4 to 9 of the budget account give the bank code,
                // which must exist in the SWIFT reference or the error names BP_ACCOUNT.
                String bpAccountClnBankCode = uaPayment.getBudgetPaymentAccount().substring(4, 10);
                String entityColumn = "BP_ACCOUNT";
                UaSwift uaSwiftForBpAccount = repositoryManager.getUaSwiftRepository().findByBankCode(bpAccountClnBankCode);
                if (uaSwiftForBpAccount == null) {
                    throw new RuntimeException(String.format(getValidationMessage("uaSwiftNotFound"), bpAccountClnBankCode, entityColumn));
                }

                uaPayment.setBudgetPaymentIncomeCode(null);
                // The single row keeps the budget account, amount, tax message and additional
                // info. Additional info is then cleared from the document itself, so the row holds
                // the only copy.
                BpSingleAccountRow bpSingleAccount = new BpSingleAccountRow();
                bpSingleAccount.setAdditionalInfo(uaPayment.getBudgetPaymentAdditionalInfo());
                bpSingleAccount.setCategory(uaPayment.getBudgetPaymentTaxMsg());
                bpSingleAccount.setCategoryDetails(uaPayment.getBudgetPaymentAccount());
                bpSingleAccount.setTotalAmount(uaPayment.getAmount());
                uaPayment.setBpSingleAccountRows(Collections.singletonList(bpSingleAccount));

                uaPayment.setBudgetPaymentAdditionalInfo(null);
                // The amount already has scale 2, so it prints with two decimals. Example: account
                // "A1", amount 100.50, message "M", info "I" gives "<A1><100.50><M><I>".
                StringBuilder sb = new StringBuilder(String.format("<%s><%s>",
                        bpSingleAccount.getCategoryDetails(),
                        bpSingleAccount.getTotalAmount()));
                if (bpSingleAccount.getCategory() != null) {
                    sb.append('<').append(bpSingleAccount.getCategory()).append('>');
                }
                sb.append('<').append(bpSingleAccount.getAdditionalInfo()).append('>');
                uaPayment.setPaymentDetails(sb.toString());
            } else if (uaPayment.getBudgetPaymentIncomeCode() != null) {
                uaPayment.setBudgetPaymentTemplateType(BPTemplateType.FOR_STATE_PROPERTY_LEASE);

                String inCode = uaPayment.getBudgetPaymentIncomeCode();
                BudgetIncomeKind found = repositoryManager.getUaPaymentRepository().findBudgetIncomeKind(inCode);
                if (found == null) {
                    throw new RuntimeException(String.format(getValidationMessage("codeNotFoundInReference"),
                            getFieldDescription("BP_INCOME_CODE").toLowerCase(), inCode, "BP_INCOME_CODE"));
                }

                uaPayment.setBudgetPaymentTaxMsg(null);
                // The order is the reverse of the tax-code variant: additional info first, then
                // income code, for example "<rent><123>".
                String paymentDetails = String.format("<%s><%s>",
                        uaPayment.getBudgetPaymentAdditionalInfo(),
                        inCode);
                uaPayment.setPaymentDetails(paymentDetails);
            } else {
                // The fallback variant wraps only the additional info in angle brackets, so "rent"
                // becomes "<rent>".
                uaPayment.setBudgetPaymentTemplateType(BPTemplateType.TO_SINGLE_ACCOUNT_NO_DIRECTION);
                uaPayment.setBudgetPaymentTaxMsg(null);

                uaPayment.setPaymentDetails(new StringBuilder("<")
                        .append(uaPayment.getBudgetPaymentAdditionalInfo())
                        .append('>')
                        .toString());
            }

        } else {
            // The actual recipient follows the same both-or-neither rule for name and code as the
            // actual payer, after the name is cut to 140 characters.
            uaPayment.setActualRecipientName(truncate(uaPayment.getActualRecipientName(), 140));

            if (uaPayment.getActualRecipientName() == null) {
                if (uaPayment.getActualRecipientCode() != null) {
                    throwRequiredIfOtherFilled("URCPT_OKPO", "URCPT_NAME");
                }
                uaPayment.setActualRecipientCountryCode(null);
            } else if (uaPayment.getActualRecipientCode() == null) {
                throwRequiredIfOtherFilled("URCPT_NAME", "URCPT_OKPO");
            }

            String actualRecipientCode = uaPayment.getActualRecipientCode();
            if (actualRecipientCode != null) {
                validateProperties(uaPayment, "actualRecipientCode", "actualRecipientName");

                if (actualRecipientCode.length() == 8 && !actualRecipientCode.equals("00000000")) {
                    uaPayment.setActualRecipientProprietary("USRC");
                    clearActualRecipientPassport(uaPayment);
                    clearActualRecipientAddress(uaPayment);
                } else if (actualRecipientCode.length() == 9) {
                    if ("000000000".equals(uaPayment.getActualRecipientCode())) {
                        uaPayment.setActualRecipientProprietary("NA");
                    }  else {
                        uaPayment.setActualRecipientProprietary("TRAN");
                    }
                    // As with the recipient, the address is optional for a 9-character code until
                    // one of its fields is filled.
                    boolean atLeastOneAddressFieldFilled = uaPayment.getActualRecipientPostcode() != null
                            || uaPayment.getActualRecipientRegion() != null
                            || uaPayment.getActualRecipientDistrict() != null
                            || uaPayment.getActualRecipientCity() != null
                            || uaPayment.getActualRecipientStreet() != null
                            || uaPayment.getActualRecipientHouseNumber() != null
                            || uaPayment.getActualRecipientOfficeNumber() != null
                            || uaPayment.getActualRecipientCountryLocation() != null;
                    if (atLeastOneAddressFieldFilled) {
                        if (uaPayment.getActualRecipientCity() == null) {
                            throw new RuntimeException(String.format(getValidationMessage("fieldIsRequiredWithNineDigitsCode"),
                                    getFieldDescription("URCPT_CITY"), "URCPT_CITY"));
                        }
                        if (uaPayment.getActualRecipientCountryLocation() == null) {
                            throw new RuntimeException(String.format(getValidationMessage("fieldIsRequiredWithNineDigitsCode"),
                                    getFieldDescription("URCPT_COUNTRY_LOCATION"), "URCPT_COUNTRY_LOCATION"));
                        }
                        if (uaPayment.getActualRecipientHouseNumber() == null) {
                            throw new RuntimeException(String.format(getValidationMessage("houseNumberIsRequired"), "URCPT_HOUSE_NUMBER"));
                        }
                    }

                    // Here only the country location is checked, and a null location passes
                    // checkCountryCode.
                    checkCountryCode(uaPayment.getActualRecipientCountryLocation(), "URCPT_COUNTRY_LOCATION");

                    clearActualRecipientPassport(uaPayment);
                } else if (actualRecipientCode.equals("0000000000")) {
                    Integer passportTypeId = uaPayment.getActualRecipientPassportTypeId();
                    requireWithTenZeroesCode(passportTypeId, "URCPT_OKPO", "URCPT_PASSP_TYPE");

                    IdCardType idCardType = findIdCardType(passportTypeId);

                    String proprietary = idCardType.getProprietary();
                    if ("PSPT".equals(proprietary) || "OT".equals(proprietary)) {
                        uaPayment.setActualRecipientProprietary(proprietary);
                    }
                    uaPayment.setActualRecipientPassportType(idCardType.getNameUa());

                    checkPassportFormat(idCardType.getFormat(), uaPayment.getActualRecipientPassportNumber(), uaPayment.getActualRecipientPassportSerial());

                    clearActualRecipientAddress(uaPayment);

                    uaPayment.setActualRecipientCountryCode(null);
                } else if (actualRecipientCode.length() == 10) {
                    uaPayment.setActualRecipientProprietary("RNRCT");
                    clearActualRecipientPassport(uaPayment);
                    clearActualRecipientAddress(uaPayment);
                } else if (actualRecipientCode.equals("99999")) {
                    uaPayment.setActualRecipientProprietary("UNKN");
                    clearActualRecipientPassport(uaPayment);
                    clearActualRecipientAddress(uaPayment);
                } else {
                    throw new RuntimeException(String.format(getValidationMessage("fieldHasIncorrectValue"), getFieldDescription("URCPT_OKPO"), actualRecipientCode, "URCPT_OKPO"));
                }
            }

            // This check runs whether or not an actual recipient code is present; a null country
            // code passes.
            checkCountryCode(uaPayment.getActualRecipientCountryCode(), "URCPT_COUNTRY_CODE");

            // A document with payment details is not a budget payment, so all caller-supplied
            // budget fields are discarded.
            uaPayment.setBudgetPaymentTaxCode(null);
            uaPayment.setBudgetPaymentAdditionalInfo(null);
            uaPayment.setBudgetPaymentAccount(null);
            uaPayment.setBudgetPaymentTaxMsg(null);
            uaPayment.setBudgetPaymentIncomeCode(null);
        }

        // The transaction identifier is always cleared, so any value supplied by the caller never
        // reaches sendDocument.
        uaPayment.setUniqueTransactionIdentifier(null);

        // The client name is validated only now, because it was overwritten from the stored client
        // record after the first validation pass.
        String[] mandatoryFieldsByOverrides = {
                "clientName"
        };
        validateProperties(uaPayment, mandatoryFieldsByOverrides);

        requestSender.sendDocument(uaPayment);
    }

    /**
     * Each clear helper sets one group of fields to null, so a party's section carries only the
     * data its code type allows.
     */
    private static void clearClientPassport(UaPayment uaPayment) {
        uaPayment.setClientPassportTypeId(null);
        uaPayment.setClientPassportType(null);
        uaPayment.setClientPassportNumber(null);
        uaPayment.setClientPassportSerial(null);
    }

    private static void clearClientAddress(UaPayment uaPayment) {
        uaPayment.setClientPostcode(null);
        uaPayment.setClientRegion(null);
        uaPayment.setClientDistrict(null);
        uaPayment.setClientCity(null);
        uaPayment.setClientStreet(null);
        uaPayment.setClientHouseNumber(null);
        uaPayment.setClientOfficeNumber(null);
        uaPayment.setClientCountryLocation(null);
    }

    /**
     * The rules by format are: "old" needs a 6-character number and a 2-character serial; "new"
     * needs a 9-character number and no serial; "num" needs a non-empty number of at most 20
     * characters and no serial; "any" needs at least one of the two, with the number at most 20
     * and the serial at most 15 characters. Any other format passes without checks.
     */
    private void checkPassportFormat(String format, String passportNumber, String passportSerial) {
        switch (format) {
            case "old":
                if (passportNumber == null || passportSerial == null
                        || passportNumber.length() != 6 || passportSerial.length() != 2) {
                    throw new RuntimeException(getIdCardFormatMessage(format));
                }
                break;
            case "new":
                if (passportNumber == null || passportNumber.length() != 9
                        || !isNullOrEmpty(passportSerial)) {
                    throw new RuntimeException(getIdCardFormatMessage(format));
                }
                break;
            case "num":
                if (isNullOrEmpty(passportNumber) || passportNumber.length() > 20
                        || !isNullOrEmpty(passportSerial)) {
                    throw new RuntimeException(getIdCardFormatMessage(format));
                }
                break;
            case "any":
                if (isNullOrEmpty(passportNumber) && isNullOrEmpty(passportSerial)
                        || passportNumber != null && passportNumber.length() > 20
                        || passportSerial != null && passportSerial.length() > 15) {
                    throw new RuntimeException(getIdCardFormatMessage(format));
                }
                break;
            default:
                break;
        }
    }

    /**
     * The message joins two bundle entries. The general template is formatted with the format
     * name, then the format-specific text is appended, so format "old" reads key
     * "oldIdCardFormatRequirements".
     */
    private static String getIdCardFormatMessage(String format) {
        ResourceBundle bundle = ResourceBundle.getBundle("ua/com/galvofen/autoclient/app/ua_payment/validationMessages");
        return String.format(bundle.getString("formatMustMeetRequirements"), format)
                + " " + bundle.getString(format + "IdCardFormatRequirements");
    }

    /**
     * The bank name is resolved from the bank code already stored in the document. The caller
     * passes the column to blame, because the code may have come from the IBAN or directly from
     * the caller.
     */
    private void fillClientBankName(UaPayment uaPayment, String entityColumn) {
        UaSwift uaSwift = repositoryManager.getUaSwiftRepository().findByBankCode(uaPayment.getClientBankCode());
        if (uaSwift == null) {
            throw new RuntimeException(String.format(getValidationMessage("uaSwiftNotFound"), uaPayment.getClientBankCode(), entityColumn));
        }
        uaPayment.setClientBankName(uaSwift.getName());
    }

    /**
     * The message names both the code column and the passport type column, and it points the user
     * at the passport type column as the one to fill.
     */
    private void requireWithTenZeroesCode(Integer passportTypeId, String entityColumn, String entityColumn2) {
        if (passportTypeId == null) {
            throw new RuntimeException(String.format(
                    getValidationMessage("fieldIsRequiredWithTenZeroesCode"),
                    getFieldDescription(entityColumn), getFieldDescription(entityColumn2), entityColumn2));
        }
    }

    /**
     * Shared by the recipient, actual payer and actual recipient branches. An unknown id throws
     * with the id in the message instead of returning null.
     */
    private IdCardType findIdCardType(Integer passportTypeId) {
        IdCardTypeRepository idCardTypeRepository = repositoryManager.getIdCardTypeRepository();
        IdCardType idCardType = idCardTypeRepository.getById(passportTypeId);
        if (idCardType == null) {
            throw new RuntimeException(String.format(getValidationMessage("idCardTypeNotFound"), passportTypeId));
        }
        return idCardType;
    }

    private static void clearRecipientPassport(UaPayment uaPayment) {
        uaPayment.setRecipientPassportTypeId(null);
        uaPayment.setRecipientPassportType(null);
        uaPayment.setRecipientPassportSerial(null);
        uaPayment.setRecipientPassportNumber(null);
    }

    private static void clearRecipientAddress(UaPayment uaPayment) {
        uaPayment.setRecipientPostcode(null);
        uaPayment.setRecipientRegion(null);
        uaPayment.setRecipientDistrict(null);
        uaPayment.setRecipientCity(null);
        uaPayment.setRecipientStreet(null);
        uaPayment.setRecipientHouseNumber(null);
        uaPayment.setRecipientOfficeNumber(null);
        uaPayment.setRecipientCountryLocation(null);
    }

    /**
     * A null code is allowed and skipped. Otherwise the code must be exactly three digits and
     * exist in the country repository. A value such as "UA" fails the pattern and is rejected
     * without a lookup.
     */
    private void checkCountryCode(String countryCode, String entityColumn) {
        if (countryCode == null) {
            return;
        }
        Country found = null;
        if (countryCode.matches("^\\d{3}$")) {
            found = repositoryManager.getCountryRepository().findByCode(countryCode);
        }
        if (found == null) {
            throw new RuntimeException(String.format(getValidationMessage("numeric3CountryCodeNotFound"),
                    getFieldDescription(entityColumn), countryCode, entityColumn));
        }
    }

    /**
     * The message names the required field, the filled one and the column of the filled field.
     * This method never returns normally.
     */
    private void throwRequiredIfOtherFilled(String requiredFieldEntity, String filledFieldEntity) {
        String message = String.format(getValidationMessage("fieldIsRequiredIfOtherIsFilled"),
                getFieldDescription(requiredFieldEntity), getFieldDescription(filledFieldEntity), filledFieldEntity);
        throw new RuntimeException(message);
    }

    private static void clearActualPayerPassport(UaPayment uaPayment) {
        uaPayment.setActualPayerPassportTypeId(null);
        uaPayment.setActualPayerPassportType(null);
        uaPayment.setActualPayerPassportNumber(null);
        uaPayment.setActualPayerPassportSerial(null);
    }

    private static void clearActualPayerAddress(UaPayment uaPayment) {
        uaPayment.setActualPayerPostcode(null);
        uaPayment.setActualPayerRegion(null);
        uaPayment.setActualPayerDistrict(null);
        uaPayment.setActualPayerCity(null);
        uaPayment.setActualPayerStreet(null);
        uaPayment.setActualPayerHouseNumber(null);
        uaPayment.setActualPayerOfficeNumber(null);
        uaPayment.setActualPayerCountryLocation(null);
    }

    private static void clearActualRecipientPassport(UaPayment uaPayment) {
        uaPayment.setActualRecipientPassportTypeId(null);
        uaPayment.setActualRecipientPassportType(null);
        uaPayment.setActualRecipientPassportNumber(null);
        uaPayment.setActualRecipientPassportSerial(null);
    }

    private static void clearActualRecipientAddress(UaPayment uaPayment) {
        uaPayment.setActualRecipientPostcode(null);
        uaPayment.setActualRecipientRegion(null);
        uaPayment.setActualRecipientDistrict(null);
        uaPayment.setActualRecipientCity(null);
        uaPayment.setActualRecipientStreet(null);
        uaPayment.setActualRecipientHouseNumber(null);
        uaPayment.setActualRecipientOfficeNumber(null);
        uaPayment.setActualRecipientCountryLocation(null);
    }

    private static boolean isNullOrEmpty(String str) {
        return str == null || str.isEmpty();
    }

    /**
     * Properties are checked one at a time within the ValidationSequence group. The first property
     * with any violation throws that violation's message, so later properties in the array are not
     * checked.
     */
    private void validateProperties(UaPayment uaPayment, String... properties) {
        for (String propertyName : properties) {
            Set<ConstraintViolation<UaPayment>> violations = validator.validateProperty(uaPayment, propertyName, ValidationSequence.class);
            Iterator<ConstraintViolation<UaPayment>> iterator = violations.iterator();
            if (iterator.hasNext()) {
                throw new RuntimeException(iterator.next().getMessage());
            }
        }
    }

    /**
     * ResourceBundle.getBundle caches loaded bundles, so calling it on every message does not
     * reload the file. A missing key throws MissingResourceException.
     */
    private static String getValidationMessage(String key) {
        return ResourceBundle.getBundle("ua/com/galvofen/autoclient/app/ua_payment/validationMessages").getString(key);
    }

    /**
     * Column names map to keys with a "desc." prefix, so "RCPT_CITY" is looked up as
     * "desc.RCPT_CITY".
     */
    private static String getFieldDescription(String entityColumn) {
        return ResourceBundle.getBundle("ua/com/galvofen/autoclient/app/ua_payment/fieldDescription").getString("desc." + entityColumn);
    }

    /**
     * Null passes through unchanged, and a longer value keeps its first size characters. Example:
     * a 150-character name with size 140 loses its last 10 characters.
     */
    private static String truncate(String value, int size) {
        if (value == null) {
            return null;
        }

        if (value.length() > size) {
            return value.substring(0, size);
        }
        return value;
    }
}
