/*
 * Value type for a principal given by a provider, an id and a set of group names; the two-argument
 * constructor fills in the default provider. Equality requires matching id and provider and the
 * same groups in any order, while hashing uses only id and provider.
 */
package com.amazon.balsa.engine;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * A principal identified by its id and provider, with the groups it belongs to.
 */
public class Principal implements Serializable {

	private static final String DEFAULT_PROVIDER = "AWS";

	private String id_;
	private Set<String> groups_;
	private String provider_;

	public Principal(String id, Set<String> groups) {
		this(DEFAULT_PROVIDER, id, groups);
	}

	public Principal(String provider, String id, Set<String> groups) {
		id_ = id;
		// The groups are copied, and a null argument becomes an empty set, so groups_ is non-null
		// after construction.
		groups_ = groups != null ? new HashSet<>(groups) : new HashSet<>();
		provider_ = provider;
	}

	public String getProvider() {
		return provider_;
	}

	public String getId() {
		return id_;
	}

	public Set<String> getGroups() {
		// Returns the internal set, not a copy, so changes made through it alter how this
		// principal compares for equality.
		return groups_;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof Principal) {
			Principal p = (Principal) obj;
			if (id_.equals(p.getId()) && provider_.equals(p.getProvider())) {
				if (groups_ == null && p.getProvider() == null) {
					return true;
				}
				if (groups_ != null && p.getGroups() != null) {
					return groups_.containsAll(p.getGroups()) && p.getGroups().containsAll(groups_);
				}
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id_ == null) ? 0 : id_.hashCode());
		result = prime * result + ((provider_ == null) ? 0 : provider_.hashCode());
		return result;
	}
}
