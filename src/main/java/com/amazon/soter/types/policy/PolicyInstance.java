/*
 * Represents a policy document as a map from statement id to statement, plus a format version.
 * Jackson creates instances through the constructor without any checks. The builder, by contrast,
 * checks each statement as it is added and stamps the current version. toString and fromString
 * convert to and from text through SerializationUtils.
 */
package com.amazon.soter.types.policy;

import com.amazon.soter.Utility.SerializationUtils;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.EqualsAndHashCode;
import lombok.Getter;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * A policy instance is represents the policy document in which all the user desired statements
 * are mentioned
 *
 */
@Getter
@EqualsAndHashCode
public class PolicyInstance
{
    private PolicyVersion policyVersion;
    private Map<String, Statement> statements;

    @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
    public PolicyInstance(@JsonProperty("statements") Map<String, Statement> statements, @JsonProperty("policyVersion") PolicyVersion policyVersion) {
        this.statements = statements;
        this.policyVersion = policyVersion;
    }

    public static PolicyInstanceBuilder newBuilder() {
        return new PolicyInstanceBuilder();
    }

    @Override
    public String toString() {
        return SerializationUtils.serialize(this);
    }

    public static PolicyInstance fromString(String instance) {
        return SerializationUtils.deserialize(instance, PolicyInstance.class);
    }

    public static class PolicyInstanceBuilder
    {
        private Map<String, Statement> statements;

        public PolicyInstanceBuilder() {
            this.statements = new HashMap<>();
        }

        /**
         * Validation happens before insertion, so a rejected statement never reaches the map.
         * Reusing an id replaces the earlier statement.
         */
        public PolicyInstanceBuilder addStatement(String statementId, Statement statement) {
            this.validateStatement(statement);
            this.statements.put(statementId, statement);
            return this;
        }

        public PolicyInstance createPolicyInstance() {
            // Every builder-made instance gets V_05_2020, whatever statements were added.
            return new PolicyInstance(this.statements, PolicyVersion.V_05_2020);
        }

        /**
         * Only principal, resource and action are required; environment, effect and type may be
         * left unset.
         */
        private void validateStatement(Statement statement) {
            if (statement.getPrincipal() == null) {
                throw new IllegalArgumentException("Principal can not be null in a statement");
            }

            if (statement.getResource() == null) {
                throw new IllegalArgumentException("Resource can not be null in a statement");
            }

            if (statement.getAction() == null) {
                throw new IllegalArgumentException("Action can not be null in a statement");
            }
        }
    }
}
