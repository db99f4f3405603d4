/*
 * Validates Default constraints first, and TransactionRecord-group constraints only if those pass.
 */
package ua.com.galvofen.autoclient.app;

import jakarta.validation.GroupSequence;
import jakarta.validation.groups.Default;

@GroupSequence({Default.class, TransactionRecord.class})
public interface ValidationSequence {
}
