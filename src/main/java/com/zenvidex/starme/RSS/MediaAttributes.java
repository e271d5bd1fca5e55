/*
 * Static helpers that read SAX attribute values by name, either as raw strings or as ints. The
 * private constructor keeps the class from being instantiated.
 */
package com.zenvidex.starme.RSS;

import org.xml.sax.Attributes;

public class MediaAttributes {

    private MediaAttributes() {
    }

    static String stringValue(Attributes attributes, String name) {
        return attributes.getValue(name);
    }

    static int intValue(Attributes attributes, String name, int defaultValue) {
        String stringValue = stringValue(attributes, name);
        // Only a missing attribute falls back to the default; a present but non-numeric value
        // makes Integer.parseInt throw NumberFormatException.
        return stringValue != null ? Integer.parseInt(stringValue) : defaultValue;
    }

    static Integer intValue(Attributes attributes, String name) {
        String stringValue = stringValue(attributes, name);
        // Returns null rather than a default when the attribute is absent, so callers can tell
        // "missing" apart from any real number.
        return stringValue == null ? null : Integer.parseInt(stringValue);
    }
}
