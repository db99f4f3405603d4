package ua.com.galvofen.autoclient.app.account;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A Ukrainian IBAN: UA, two check digits, six digits of the bank code and 19 characters of the
 * account, with a valid mod 97 check. Null passes.
 */
@Target({ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = IbanValidator.class)
public @interface Iban {

    /**
     * Column name of the field, shown in the message.
     */
    String fieldName();

    // Looked up in the validation message bundle, where fieldName can be used as {fieldName}.
    String message() default "{ua.com.galvofen.autoclient.app.account.Iban.message}";

    // Groups and payload are members that every constraint annotation must have.
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
