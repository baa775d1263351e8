/*
 * Groups references of type T by ContextBlock, keeping one HashSet per block, and merges other
 * collections into it block by block. The constructor puts an empty set under every ContextBlock
 * value, so each block has a set from the start. A reference added twice to the same block is
 * stored once.
 */
package com.amazon.balsa.util;

import com.amazon.balsa.ContextBlock;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TypedReferenceCollection<T> {
    protected Map<ContextBlock, Set<T>> references;

    public TypedReferenceCollection() {
        references = new HashMap<>(5);

        for (ContextBlock type : ContextBlock.values())
        {
        	references.put(type, new HashSet<T>());		
        }
    }

    public void addAll(TypedReferenceCollection<T> collection) {
        if (collection.getReferences() != null) {
	        for (Map.Entry<ContextBlock, Set<T>> e : collection.references.entrySet()) {
	        	this.addReferences(e.getKey(), e.getValue());
	        }
        }
    }

    public void addReference(ContextBlock type, T ref) {
    	Set<T> set;
    	// A missing key gets a fresh set; this matters when the protected map has been changed by
    	// a subclass or through getReferences.
    	if (references.containsKey(type)) {
    		set = references.get(type);
    	} else {
    		set = new HashSet<T>();
    		references.put(type, set);
    	}
    	set.add(ref);
    }

    /**
     * Returns the live map, not a copy, so changes made by callers change this collection.
     */
    public Map<ContextBlock, Set<T>> getReferences() {
    	return references;
    }

    private void addReferences(ContextBlock type, Set<T> incomingSet) {
    	Set<T> set;
    	if (references.containsKey(type)) {
    		set = references.get(type);
    	} else {
    		set = new HashSet<T>();
    		references.put(type, set);
    	}

    	set.addAll(incomingSet);
    }
}
