/*
 * Jackson TypeReference naming Timestamp as the type a mapper builds from JSON.
 */
package ua.com.galvofen.autoclient.app;

import com.fasterxml.jackson.core.type.TypeReference;

import ua.com.galvofen.autoclient.app.dto.Timestamp;

final class TimestampType extends TypeReference<Timestamp> {
  TimestampType(ApiClient ignored) {
  }
}
