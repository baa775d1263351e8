/*
 * Accumulates a policy Condition block while it is parsed, then emits it as a Balsa.ConditionBlock
 * protobuf. Callers must call newType for each condition type, then newKey for each key under it,
 * then addValue or addValues for that key's values. newType and newKey set the current type,
 * qualifier, per-type map and entry builder that later calls write into. Duplicate types, and
 * duplicate keys within one type, are rejected as they arrive. getConditionBlock finally builds
 * every stored entry into one block.
 */
package com.amazon.balsa.parser;

import balsa.internal.protobuf.ByteString;

import com.amazon.balsa.error.BalsaException;
import com.amazon.balsa.error.InternalErrorException;
import com.amazon.balsa.error.InvalidBinaryException;
import com.amazon.balsa.error.PolicyParseException;
import com.amazon.balsa.parser.exception.DuplicateConditionFieldException;
import com.amazon.balsa.parser.exception.InvalidConditionPrefixException;
import com.amazon.balsa.proto.Balsa;
import com.amazon.balsa.proto.ProtoConditionKeyValue;
import com.amazon.balsa.proto.ProtoConditionType;
import com.amazon.balsa.util.Base64ByteString;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConditionBlockComponent {
    /**
     * Entry builder for the latest key; the same object is stored in currentTypeMap_, so values
     * that addValue appends later still reach getConditionBlock.
     */
    private Balsa.ConditionEntry.Builder currentCondition_;
    /**
     * Type from the last newType call; NONSTANDARD when the type part matched no
     * ProtoConditionType constant.
     */
    private Balsa.ConditionType currentType_;
    /**
     * Raw unknown type name, kept only so newKey can report it in its error message.
     */
    private String currentNonstandardType_;

    // conditions_ maps each type string seen so far to its entries by key.  Only one of each type
    // is allowed, so duplicates can be detected
    private Map<String, Map<String, Balsa.ConditionEntry.Builder>> conditions_ = new HashMap<String,
                                                                  Map<String, Balsa.ConditionEntry.Builder>>();
    /**
     * Key map of the current type, also held in conditions_; it stays null until the first
     * newType, which newKey checks.
     */
    private Map<String, Balsa.ConditionEntry.Builder> currentTypeMap_;
    /**
     * Qualifier stamped on every key added under the current type.
     */
    private Balsa.ConditionQualifier qualifierType_;

    public ConditionBlockComponent() {
    }

    /**
     * Splits off an optional qualifier before the first colon, so "ForAllValues:Foo" gives
     * FOR_ALL_VALUES with type part "Foo", while plain "Foo" gets SINGLE_VALUE; a split limit of 2
     * keeps any later colons in the type part.
     */
    public void newType(String type) throws DuplicateConditionFieldException, InvalidConditionPrefixException {
        String typePart = type;

        String[] typeParts = type.split(":", 2);
        if (typeParts.length == 2) {
            // An unrecognised prefix throws here, before the duplicate check runs.
            qualifierType_ = getConditionQualifier(typeParts[0]);
            typePart = typeParts[1];
        } else {
            // No qualifier type
            qualifierType_ = Balsa.ConditionQualifier.SINGLE_VALUE;
        }

        // The duplicate check uses the full string including the prefix, so "Foo" and
        // "ForAnyValue:Foo" count as different types.
        if (conditions_.containsKey(type)) {
            throw BalsaException.makeReadable(new DuplicateConditionFieldException("Duplicate condition element: " + type));
        }

        // Set the type, Nonstandard if we don't know about the condition so we can process and wait until we get to
        // a key to report any exceptions related to it.
        try {
            // An unknown type is not rejected here; the error is deferred to newKey, so an unknown
            // type that has no keys passes without error.
            currentType_ = ProtoConditionType.valueOf(typePart).getType();
        } catch (IllegalArgumentException ex) {
            currentType_ = Balsa.ConditionType.NONSTANDARD;
            currentNonstandardType_ = typePart;
        }

        // The new map is registered at once, so a type with no keys still counts for duplicate
        // detection but contributes no entries.
        currentTypeMap_ = new HashMap<String, Balsa.ConditionEntry.Builder>();
        conditions_.put(type, currentTypeMap_);
    }

    /**
     * Matching is exact and case-sensitive, so "forallvalues" throws
     * InvalidConditionPrefixException.
     */
    private static Balsa.ConditionQualifier getConditionQualifier(String qualifierString) throws InvalidConditionPrefixException {
        switch(qualifierString) {
            case "ForAllValues":
                return Balsa.ConditionQualifier.FOR_ALL_VALUES;
            case "ForAnyValue":
                return Balsa.ConditionQualifier.FOR_ANY_VALUE;
            default:
                throw BalsaException.makeReadable(new InvalidConditionPrefixException("Invalid condition prefix: " + qualifierString));
        }
    }

    public void newKey(String key) throws BalsaException {
        // Calling newKey before any newType is a misuse by the caller rather than a policy error,
        // so this exception is not made readable.
        if (currentTypeMap_ == null) {
            throw new InternalErrorException("Need a condition type set before parsing a key");
        }

        // The same key under two different types is allowed, because each type has its own map.
        if (currentTypeMap_.containsKey(key)) {
            throw BalsaException.makeReadable(new DuplicateConditionFieldException("Duplicate condition element: " + key));
        }

        currentCondition_ = Balsa.ConditionEntry.newBuilder();
        currentCondition_.setType(currentType_);
        if (currentType_.equals(Balsa.ConditionType.NONSTANDARD)) {
            throw BalsaException.makeReadable(new PolicyParseException("Invalid Condition type : " +
                    currentNonstandardType_));
        }

        currentCondition_.setKey(getConditionKey(key));
        currentCondition_.setQualifier(qualifierType_);

        // The builder is stored rather than built, so values added after this call still end up in
        // the final block.
        currentTypeMap_.put(key, currentCondition_);
    }

    /**
     * Scans every ProtoConditionKeyValue constant for an exact, case-sensitive match on its key
     * string; a hit becomes an ENUM key holding that constant's value, and any other text becomes
     * a STRING key holding the raw key.
     */
    private Balsa.ConditionKey.Builder getConditionKey(String key) {
        Balsa.ConditionKey.Builder builder = Balsa.ConditionKey.newBuilder();

        // Is it an enum?
        for (ProtoConditionKeyValue conditionKey : ProtoConditionKeyValue.values()) {
            if (conditionKey.getKeyString().equals(key)) {
                builder.setKeyType(Balsa.ConditionKey.KeyType.ENUM);
                builder.setEnumKey(conditionKey.getKeyValue());
                return builder;
            }
        }

        builder.setKeyType(Balsa.ConditionKey.KeyType.STRING);
        builder.setStringKey(key);

        return builder;
    }

    /**
     * An empty list adds nothing, but a current entry is still required.
     */
    public void addValues(List<String> values) throws InternalErrorException, PolicyParseException {
        if (currentCondition_ == null) {
            throw new InternalErrorException("Need a condition type set before parsing values");
        }

        for (String value : values) {
            addValue(value);
        }
    }

    /**
     * The value's encoding depends on the current type: the four binary comparison types decode
     * Base64 into bytes, and every other type stores the text unchanged.
     */
    public void addValue(String value) throws InternalErrorException, PolicyParseException {
        if (currentCondition_ == null) {
            throw new InternalErrorException("Need a condition type set before parsing values");
        }

        Balsa.ConditionValue conditionValue;

        switch (currentType_) {
            case BINARY_EQUALS:
            case BINARY_NOT_EQUALS:
            case BINARY_EQUALS_IF_EXISTS:
            case BINARY_NOT_EQUALS_IF_EXISTS:
                try {
                    // convert the base64 encoded string into bytes for comparison.
                    ByteString bytes = new Base64ByteString(value).getByteString();
                    conditionValue = Balsa.ConditionValue.newBuilder().setType(Balsa.ConditionValue.ConditionValueType.BINARY).setBytes(bytes).build();
                } catch (InvalidBinaryException ibe) {
                    // The error message does not include the value that failed to decode.
                    throw BalsaException.makeReadable(new PolicyParseException("Invalid Base64 value for binary condition"));
                }
                break;
            default:
                conditionValue = Balsa.ConditionValue.newBuilder().setType(Balsa.ConditionValue.ConditionValueType.STRING).setString(value).build();
                break;
        }

        // Values are appended in call order, and repeated values are kept.
        currentCondition_.addValue(conditionValue);
    }

    /**
     * Builds each stored builder at call time. Iteration follows HashMap order, so the order of
     * entries need not match parse order.
     */
    public Balsa.ConditionBlock getConditionBlock() {
        Balsa.ConditionBlock.Builder builder = Balsa.ConditionBlock.newBuilder();
        for (Map<String, Balsa.ConditionEntry.Builder> type : conditions_.values()) {
            for (Balsa.ConditionEntry.Builder condition : type.values()) {
                builder.addEntry(condition.build());
            }
        }
        return builder.build();
    }
}
