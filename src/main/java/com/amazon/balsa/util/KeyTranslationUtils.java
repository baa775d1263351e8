package com.amazon.balsa.util;

import com.amazon.balsa.ContextBlock;
import com.amazon.balsa.proto.Balsa;

import java.util.regex.Pattern;

/**
 * KeyTranslationUtils allows consistent translation of keys between various user-visible and user-editable strings.
 *
 */
public class KeyTranslationUtils {

    /**
     * Namespace that refers to my own namespace.
     */
    private static final String MY_NAMESPACE = "my";

    private KeyTranslationUtils() {
    }

    public static class SelectorKey {

        private static final Pattern COLON_SPLITTER_PATTERN = Pattern.compile(":");

        private ContextBlock block;
        private String namespace;
        private String name;

        public ContextBlock getBlock() {
            return this.block;
        }
        public String getNamespace() {
            return this.namespace;
        }
        public void setNamespace(String namespace) {
            this.namespace = namespace;
        }
        public String getName() {
            return this.name;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder("");
            if (null == this.block) {
                builder.append(this.namespace).append(":").append(this.name);
            } else {
                builder.append(this.block.getPrefix()).append(":").append(this.namespace).append(":").append(this.name);
            }
            return builder.toString();
        }

        public static SelectorKey createFromString(String input) {
            SelectorKey retval = new SelectorKey();
            // The limit of 3 keeps any further colons inside the last piece, so the name may
            // contain colons.
            String[] split = COLON_SPLITTER_PATTERN.split(input, 3);

            if (split.length == 2) {
                retval.namespace = split[0];
                retval.name = split[1];
            } else if (split.length == 3) {
                ContextBlock block = ContextBlock.getFromString(split[0]);
                if (null != block) {
                    retval.block = block;
                    retval.namespace = split[1];
                    retval.name = split[2];
                } else {
                    // No block prefix, so the rest belongs to the name.
                    retval.namespace = split[0];
                    // With no known block in front, the first piece is the namespace and
                    // everything after it forms the name.
                    retval.name = split[1] + ":" + split[2];
                }
            } else {
                // Input without a colon has no namespace, so a null namespace is printed as "null"
                // by toString.
                retval.name = input;
            }

            return retval;
        }
    }

    /**
     * Translates my namespace prefix inside the target key name if present to the given namespace.
     * @param target The key name to translate
     * @param namespace The namespace to associate the translated key with
     * @return the translated key name
     */
    public static String translateMyPrefix(final String target, final String namespace) {
        String translated = target;

        if (null == namespace || namespace.isEmpty() || null == target || target.isEmpty()) {
            return translated;
        }

        // Only translate if "my" is actually in the target address
        if (!(target.toLowerCase().contains(MY_NAMESPACE))) {
            return translated;
        }

        // Break into its pieces to see if the namespace is the special "my" namespace.
        SelectorKey key = SelectorKey.createFromString(target);

        // Only a namespace equal to "my" in any case is replaced; a block prefix and the name are
        // kept, e.g. "my:foo" with "svc" becomes "svc:foo".
        if (MY_NAMESPACE.equalsIgnoreCase(key.getNamespace())) {
            key.setNamespace(namespace);
            translated = key.toString();
        }

        return translated;
    }

    public static String conditionKeyToString(Balsa.ConditionKey key) {
        if (key == null) {
            return "";
        }

        switch (key.getKeyType()) {
            case STRING:
                return key.getStringKey();
            case ENUM:
                return EnumToStringConversionHelper.getConditionKeyString(key.getEnumKey());
            default:
                return "";
        }
    }
}
