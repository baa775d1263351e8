package com.amazon.balsa.json;

import com.amazon.balsa.proto.Balsa.ConditionEntry;
import com.amazon.balsa.proto.Balsa.ConditionKey;
import com.amazon.balsa.proto.Balsa.ConditionQualifier;
import com.amazon.balsa.proto.Balsa.ConditionType;
import com.amazon.balsa.proto.Balsa.ConditionValue;
import com.amazon.balsa.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// A class to track the serialization state used to output condition blocks
public class ConsolidatedCondition {

    private String conditionName_;
    private ConditionType type_;
    private ConditionQualifier qualifier_;
    private Map<ConditionKey, List<ConditionValue>> entries_;

    // Standard types use the enum name; nonstandard types use the name given in the entry
    public ConsolidatedCondition(ConditionEntry entry) {
        this.type_ = entry.getType();
        this.qualifier_ = entry.getQualifier();
        // For the NONSTANDARD type, the name supplied in the entry is stored as given.
        this.conditionName_ = !type_.equals(ConditionType.NONSTANDARD) ? type_.toString() : entry.getNonstandardType();
        this.entries_ = new HashMap<>();
    }

    /**
     * If the key has been seen before, the new values are appended to its list, so duplicate
     * values are kept.
     */
    protected void addEntry(ConditionKey key, List<ConditionValue> values) {
        // Get or create the list for this set of entries
        List<ConditionValue> outputValues;
        if (entries_.containsKey(key)) {
            outputValues = entries_.get(key);
        } else {
            outputValues = new ArrayList<>();
            entries_.put(key, outputValues);
        }

        // Insert the current values into the output value list
        outputValues.addAll(values);
    }

    public ConditionQualifier getQualifier() {
        return this.qualifier_;
    }

    /**
     * Returns the live map, so any change made through it changes what gets serialized.
     */
    public Map<ConditionKey, List<ConditionValue>> getEntries() {
        return this.entries_;
    }

    /**
     * SINGLE_VALUE adds no prefix; any other qualifier gives the recased qualifier followed by
     * ":", and then the condition name.
     */
    public String getPrintableName() {
        String printableQualifier = "";
        if (!qualifier_.equals(ConditionQualifier.SINGLE_VALUE))
            printableQualifier = StringUtils.recase(qualifier_.toString()) + ":";

        // If this is a nonstandard type parameter, just use the type name as specified
        if (type_.equals(ConditionType.NONSTANDARD))
            return printableQualifier += conditionName_;

        // Otherwise use the recased Enum type-name
        return printableQualifier += StringUtils.recase(conditionName_);
    }
}
