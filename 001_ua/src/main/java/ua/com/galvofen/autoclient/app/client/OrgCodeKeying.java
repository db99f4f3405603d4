package ua.com.galvofen.autoclient.app.client;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The check digit of an eight-digit organisation code (EDRPOU) must match.
 */
@Target({ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = OrgCodeKeyingValidator.class)
public @interface OrgCodeKeying
{
    /**
     * Column name of the field, shown in the message.
     */
    String fieldName();

    // orgCodeKeyingError comes from the message bundle, and fieldName from this annotation.
    String message() default "{orgCodeKeyingError} ({fieldName})";

    // Groups and payload are members that every constraint annotation must have.
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
