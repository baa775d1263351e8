package com.amazon.balsa.inspector;

import com.amazon.balsa.ContextBlock;
import com.amazon.balsa.util.TypedReferenceCollection;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Extension of the TypedReferenceCollection class, specifically for context keys.
 *
 */
public class ContextReferences extends TypedReferenceCollection<String> {

    /**
     * Converts the current set of references into a set of fully qualified strings.
     *
     * @return the set of fully qualified strings
     */
    public Set<String> getAllQualifiedReferences() {
        Set<String> qualifiedReferences = new HashSet<String>();
        for (Map.Entry<ContextBlock, Set<String>> entry : references.entrySet()) {
            Set<String> refSet = entry.getValue();
            // Null and empty sets are skipped, so a block with no keys contributes nothing rather
            // than a bare prefix.
            if (refSet != null && !refSet.isEmpty()) {
                for (String str : refSet) {
                    // Each reference becomes "prefix:key", so a key "aws:ARN" under a block with
                    // prefix "res" yields "res:aws:ARN"; the same key under two blocks gives two
                    // distinct strings.
                    qualifiedReferences.add(entry.getKey().getPrefix() + ":" + str);
                }
            }
        }
        return qualifiedReferences;
    }

    /**
     * Converts the current set of references into a set of fully qualified strings, excluding any which are part of the
     * <em>Principal</em> context.
     *
     * @return the set of fully qualified strings
     */
    public Set<String> getNonPrincipalContextReferences() {
        Set<String> qualifiedReferences = new HashSet<String>();
        for (Map.Entry<ContextBlock, Set<String>> entry : references.entrySet()) {
            // Principal keys are dropped by block, not by name, so a Principal key also recorded
            // under another block still appears.
            if (entry.getKey().equals(ContextBlock.Principal)) {
                continue;
            }

            Set<String> refSet = entry.getValue();
            if (refSet != null && !refSet.isEmpty()) {
                for (String str : refSet) {
                    qualifiedReferences.add(entry.getKey().getPrefix() + ":" + str);
                }
            }
        }
        return qualifiedReferences;
    }
}
