package com.amazon.soter.evaluation;

import com.amazon.soter.Utility.SerializationUtils;
import com.amazon.soter.evaluation.types.Entry;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;

/**
 * {@link SoterEvaluationRequestInfo} Container for the evaluation request to be evaluated for a key-store.
 * A request is composed of 4 blocks each holding entries for that block, entry being a key-value pair,
 * Principals represent the source/actor devices, resource represents the target (store)
 * action represents the action being requested by the principal on the resource entity. The environment block holds elements
 * related to the environment, if any. Each block can hold 0 or n entries. Entries sharing same key across blocks aren't
 * allowed.
 */
@Getter
@EqualsAndHashCode
public class SoterEvaluationRequestInfo {
    /**
     * Each block is a set, so entries that are equal by key and value collapse into one.
     */
    private Set<Entry> principalBlock;
    private Set<Entry> resourceBlock;
    private Set<Entry> actionBlock;
    private Set<Entry> environmentBlock;

    /**
     * Jackson uses this constructor, and so does the builder. It stores the sets as given and does
     * no checking, so a block can be null or empty when built this way.
     */
    @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
    public SoterEvaluationRequestInfo(@JsonProperty("principalBlock") final Set<Entry> principalBlock,
                                      @JsonProperty("resourceBlock") final Set<Entry> resourceBlock,
                                      @JsonProperty("actionBlock") final Set<Entry> actionBlock,
                                      @JsonProperty("environmentBlock") final Set<Entry> environmentBlock) {
        this.principalBlock = principalBlock;
        this.resourceBlock = resourceBlock;
        this.actionBlock = actionBlock;
        this.environmentBlock = environmentBlock;
    }

    public static EvaluationRequestBuilder newBuilder() {
        return new EvaluationRequestBuilder();
    }

    /**
     * Parses the JSON produced by toString back into a request. The constructor runs without the
     * builder, so neither empty blocks nor keys shared across blocks are rejected on this path.
     */
    public static SoterEvaluationRequestInfo fromString(String serializedRequest) {
        return SerializationUtils.deserialize(serializedRequest, SoterEvaluationRequestInfo.class);
    }

    @Override
    public String toString() {
        // The output is the serialized JSON form, which fromString accepts, so toString is not a
        // debug summary.
        return SerializationUtils.serialize(this);
    }

    /**
     * Helper builder to create a {@link SoterEvaluationRequestInfo}.
     * The builder ensures that entries with duplicate keys cannot be added to the request.
     */
    public static class EvaluationRequestBuilder {
        private final Set<Entry> principalBlock = new HashSet<>();
        private final Set<Entry> resourceBlock = new HashSet<>();
        private final Set<Entry> actionBlock = new HashSet<>();
        private final Set<Entry> environmentBlock = new HashSet<>();

        /**
         * Keys from all four blocks accumulated so far. This set is what enforces that no key
         * appears in more than one block.
         */
        private final Set<String> duplicateKeysIdentifier = new HashSet<>();

        /**
         * Adds the provided principal entry to the evaluation request
         * @param principal {@link Entry} included as the principal for the evaluation request
         * @return {@link EvaluationRequestBuilder} builder instance to facilitate fluent interface
         */
        public EvaluationRequestBuilder addPrincipal(@NonNull final Entry principal) {
            // The single entry is wrapped in a one-element set so it goes through the same
            // validation as a whole block. Lombok's @NonNull rejects a null entry before that
            // happens.
            this.addPrincipal(new HashSet<>(Arrays.asList(principal)));
            return this;
        }

        /**
         * Adds the provided principal entry to the evaluation request including all the entries of the principal set
         * @param principal {@link Set<Entry>} included as the principal for the evaluation request
         * @return {@link EvaluationRequestBuilder} builder instance to facilitate fluent interface
         */
        public EvaluationRequestBuilder addPrincipal(final Set<Entry> principal) {
            validateBlock(principal);
            this.principalBlock.addAll(principal);
            return this;
        }

        /**
         * Adds the provided resource entry to the evaluation request
         * @param resource {@link Entry} included as the resource for the evaluation request
         * @return {@link EvaluationRequestBuilder} builder instance to facilitate fluent interface
         */
        public EvaluationRequestBuilder addResource(@NonNull final Entry resource) {
            this.addResource(new HashSet<>(Arrays.asList(resource)));
            return this;
        }

        /**
         * Adds the provided resource entry to the evaluation request including all the entries of the resource set
         * @param resource {@link Set<Entry>} included as the resource for the evaluation request
         * @return {@link EvaluationRequestBuilder} builder instance to facilitate fluent interface
         */
        public EvaluationRequestBuilder addResource(final Set<Entry> resource) {
            validateBlock(resource);
            this.resourceBlock.addAll(resource);
            return this;
        }

        /**
         * Adds the provided action entry to the evaluation request
         * @param action {@link Entry} included as the action for the evaluation request
         * @return {@link EvaluationRequestBuilder} builder instance to facilitate fluent interface
         */
        public EvaluationRequestBuilder addAction(@NonNull final Entry action) {
            this.addAction(new HashSet<>(Arrays.asList(action)));
            return this;
        }

        /**
         * Adds the provided action entry to the evaluation request including all the entries of the action set
         * @param action {@link Set<Entry>} included as the action for the evaluation request
         * @return {@link EvaluationRequestBuilder} builder instance to facilitate fluent interface
         */
        public EvaluationRequestBuilder addAction(final Set<Entry> action) {
            validateBlock(action);
            this.actionBlock.addAll(action);
            return this;
        }

        /**
         * Adds the provided environment entry to the evaluation request
         * @param environment {@link Entry} included as the environment for the evaluation request
         * @return {@link EvaluationRequestBuilder} builder instance to facilitate fluent interface
         */
        public EvaluationRequestBuilder addEnvironment(@NonNull final Entry environment) {
            this.addEnvironment(new HashSet<>(Arrays.asList(environment)));
            return this;
        }

        /**
         * Adds the provided environment entry to the evaluation request including all the entries of the environment set
         * @param environment {@link Set<Entry>} included as the environment for the evaluation request
         * @return {@link EvaluationRequestBuilder} builder instance to facilitate fluent interface
         */
        public EvaluationRequestBuilder addEnvironment(final Set<Entry> environment) {
            validateBlock(environment);
            this.environmentBlock.addAll(environment);
            return this;
        }

        /**
         * Create the {@link SoterEvaluationRequestInfo} instance with the entries provided by the {@link EvaluationRequestBuilder}
         * @return {@link SoterEvaluationRequestInfo} instance with the provided entries by the builder.
         */
        public SoterEvaluationRequestInfo createCreateEvaluationRequest() {
            // The builder's own mutable sets are handed over without copying. Further add calls
            // after this point also change the request that was already returned.
            return new SoterEvaluationRequestInfo(this.principalBlock,
                    this.resourceBlock,
                    this.actionBlock,
                    this.environmentBlock);
        }

        private void validateBlock(final Set<Entry> block) {
            // An empty set is refused, so a block is either never added or holds at least one
            // entry. A null set fails on this call with a NullPointerException.
            if (block.isEmpty()) {
                throw new IllegalArgumentException("Atomic blocks cannot be Empty");
            }

            // Only the keys are compared, so two entries with the same key but different values in
            // one block both stay in the set. The duplicate rule applies between calls, not within
            // a single block.
            Set<String> blockKeyFields = block.parallelStream().map(Entry::getKey).collect(Collectors.toSet());

            // A key seen in any earlier call, whether in the same block or another one, is
            // rejected. Adding key "a" as a principal and then "a" as an action throws.
            if (!Collections.disjoint(duplicateKeysIdentifier, blockKeyFields)) {
                throw new IllegalArgumentException("Duplicate keys not allowed among Principal/Resource/Action/Environement " +
                        "blocks during Policy Evaluation");
            }
            // The keys are recorded only after both checks pass, so a rejected block leaves the
            // builder unchanged and it can still be used.
            duplicateKeysIdentifier.addAll(blockKeyFields);
        }

    }
}
