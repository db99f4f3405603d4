/*
 * Captures List of PaymentKind for Jackson, which reads the subclass's generic supertype to bind
 * each element.
 */
package ua.com.galvofen.autoclient.app;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

import ua.com.galvofen.autoclient.app.ua_payment.PaymentKind;

final class PaymentKindListType extends TypeReference<List<PaymentKind>> {
  PaymentKindListType(ApiClient ignored) {}
}
