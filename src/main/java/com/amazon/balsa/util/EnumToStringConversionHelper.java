package com.amazon.balsa.util;

import com.amazon.balsa.proto.Balsa;

public class EnumToStringConversionHelper {

    private EnumToStringConversionHelper() {
    }

    /**
     * This is not a toString() method because you need to pass the Version object in to get the
     * proper output and there's the error-proneness of the generated Version.V_2008_10_17.toString()
     * producing results like "V_2008_10_17".
     * @param version - A version enum to convert to a printable string.
     * @return the printable String value.
     */
    public static String getPrintableVersionString(final Balsa.Version version) {
        // Any version not listed maps to "INVALID VERSION" instead of throwing.
        switch(version) {
        case V_2008_10_17:
            return "2008-10-17";
        case V_2012_10_17:
            return "2012-10-17";
        case V_2015_01_01:
            return "2015-01-01";
        case V_2017_01_01:
            return "2017-01-01";
        default:
            return "INVALID VERSION";
        }
    }

    /**
     * You need a way to map the enumValue.toString() to a real String.  (For
     * now this is very simple, but it's still good to encapsulate this conversion.)
     * @param effect - An enumValue for an Effect type.
     * @return the printable String value, with the first letter capitalized.
     */
    public static String getPrintableEffectString(final Balsa.Effect effect) {
        String effectString = effect.name();
        // Creates an Allow from ALLOW. (or a Deny from DENY)
        String result = effectString.substring(0, 1).toUpperCase() + effectString.substring(1).toLowerCase();
        return result;
    }

    /**
     * Convert a ConditionKeyValue (These are the known condition keys all the
     * way down to the API level) enumeration to a printable string.  Mostly
     * a first-letter-capitalize, and putting lowercase in the namespace section
     * of the keyname.
     * @param conditionKeyValue enumeration of a known condition key.
     * @return string with proper 'known key' format
     */
    public static String getConditionKeyString(final Balsa.ConditionKeyValue conditionKeyValue) {
        // The name value of the ConditionKeyValue is in all uppercase.
        String[] stringPieces = conditionKeyValue.name().split("_");
        StringBuilder builder = new StringBuilder();

        // Start with the first piece, (But lowercased.)
        builder.append(stringPieces[0].toLowerCase());

        // Add a colon, and cap the first letter of the subsequent words.
        builder.append(':');

        // Loop through the other pieces, making the first letter uppercase.
        for (int i = 1; i < stringPieces.length; i++) {
            String  piece = stringPieces[i];
            // Uppercase the first letter and lowercase the rest.
            builder.append(piece.substring(0, 1).toUpperCase())
                   .append(piece.substring(1).toLowerCase());
        }
        return builder.toString();
    }

}
