/*
 * Describes one policy rule, assembled by chaining calls on a fresh Statement. allow or deny sets
 * the principal and the effect, on sets the resource, to sets the action, given sets the
 * environment, and of sets a type label. Later calls overwrite earlier ones. Only the action is
 * checked here; other required parts are enforced when the statement is added to a policy.
 */
package com.amazon.soter.types.policy;

import com.amazon.soter.types.entry.Entry;
import com.amazon.soter.types.entry.EntryType;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public class Statement
{
    private Entry principal;
    private Entry resource;
    private Entry action;
    private Entry environment;
    private Effect effect;
    private String type;

    /**
     * allow and deny write the same two fields, so the last call decides the effect.
     */
    public Statement allow(Entry principal) {
        this.principal = principal;
        this.effect = Effect.Allow;
        return this;
    }

    public Statement deny(Entry principal) {
        this.principal = principal;
        this.effect = Effect.Deny;
        return this;
    }

    public Statement on(Entry resource) {
        this.resource = resource;
        return this;
    }

    public Statement to(Entry action) {
        this.action = action;
        this.validateAction();
        return this;
    }

    public Statement given(Entry environment) {
        this.environment = environment;
        return this;
    }

    public Statement of(String type) {
        this.type = type;
        return this;
    }

    private void validateAction() {
        // The action must be a simple entry; a composite action throws when to is called.
        if (!this.action.getType().equals(EntryType.Simple)) {
            throw new IllegalArgumentException("Action should always be a simple entry type");
        }
    }
}
