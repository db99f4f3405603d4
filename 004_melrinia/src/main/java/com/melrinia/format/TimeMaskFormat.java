package com.melrinia.format;

/**
 * Формат времени.
 * 
 * Допускает цифры, точку, пробел и двоеточие.
 * 
 * @see DateMaskFormat
 */
public final class TimeMaskFormat extends MaskFormat {

    /**
     * Разделители не используются: всегда допускаются точка, пробел и
     * двоеточие
     */
    public TimeMaskFormat(char dateSeparator, char dateTimeSeparator,
            char timeSeparator) {
        // The separator arguments are ignored. The mask is fixed at digits, point, space and
        // colon, with a length of 16.
        super(new StringBuilder().append("0123456789").append('.')
                .append(' ').append(':').toString(), 16);
        setInvert(true);
    }

}
