package ua.com.galvofen.autoclient.app.ua_payment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import ua.com.galvofen.autoclient.app.ValidatorFactoryRegistry;
import ua.com.galvofen.autoclient.app.dao.RepositoryManagerImpl;

class UaPaymentImporterTest {

    @Test
    void paymentWithoutAmountIsRejectedBeforeAnythingIsSent() {
        UaPayment payment = new UaPayment();
        payment.setClientCode("12345678");
        payment.setRecipientName("ТОВ Сигма");
        try (ValidatorFactoryRegistry registry = new ValidatorFactoryRegistry()) {
            UaPaymentImporter importer = new UaPaymentImporter(new RepositoryManagerImpl(), null, registry);
            RuntimeException e = assertThrows(RuntimeException.class, () -> importer.importDocument(payment));
            assertEquals("Не заповнене обов'язкове поле \"Сума\" (AMOUNT)", e.getMessage());
        }
    }
}
