package com.amazon.balsa.parameter;

import com.amazon.balsa.ContextBlock;
import com.amazon.balsa.util.TypedReferenceCollection;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Collection class that stores references to parameterized policy values and maps
 * them to a particular ContextBlock.
 */
public class ParameterReferences extends TypedReferenceCollection<ParameterReference> {

    public ParameterReferences() {

    }

    /**
     * Collect and return all parameter references from this object.
     *
     * @return Set of all known references
     */
    public Set<ParameterReference> getAllReferences() {
        // A fresh set each call, so changes to it do not touch the stored map.
        Set<ParameterReference> allKeys = new HashSet<ParameterReference>();
        for (Map.Entry<ContextBlock, Set<ParameterReference>> referenceEntry : references.entrySet()) {
            allKeys.addAll(referenceEntry.getValue());
        }
        return allKeys;
    }
}
