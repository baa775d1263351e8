package com.amazon.soter.request;

import com.amazon.soter.Utility.SerializationUtils;
import com.amazon.soter.request.types.Entry;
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
 * {@link SoterRequestInfo} Container for the request to be evaluated for a key-store.
 * A request is composed of 4 blocks each holding entries for that block, entry being a key-value pair,
 * Principals represent the source/actor devices, resource represents the target (store)
 * action represents the action being requested by the principal on the resource entity. The environment block holds elements
 * related to the environment, if any. Each block can hold 0 or n entries. Entries sharing same key across blocks aren't
 * allowed.
 */
@Getter
@EqualsAndHashCode
public class SoterRequestInfo {
    private Set<Entry> principalBlock;
    private Set<Entry> resourceBlock;
    private Set<Entry> actionBlock;
    private Set<Entry> environmentBlock;


    /**
     * Jackson and the builder both use this constructor. It does no validation, so deserialized
     * requests may have null or empty blocks or keys shared across blocks.
     */
    @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
    public SoterRequestInfo(@JsonProperty("principalBlock") final Set<Entry> principalBlock,
                            @JsonProperty("resourceBlock") final Set<Entry> resourceBlock,
                            @JsonProperty("actionBlock") final Set<Entry> actionBlock,
                            @JsonProperty("environmentBlock") final Set<Entry> environmentBlock) {
        this.principalBlock = principalBlock;
        this.resourceBlock = resourceBlock;
        this.actionBlock = actionBlock;
        this.environmentBlock = environmentBlock;
    }

    public static SoterRequestInfo.RequestBuilder newBuilder() {
        return new SoterRequestInfo.RequestBuilder();
    }

    /**
     * This parses the JSON written by toString, but it bypasses the builder's empty-block and
     * duplicate-key checks.
     */
    public static SoterRequestInfo fromString(String serializedRequest) {
        return SerializationUtils.deserialize(serializedRequest, SoterRequestInfo.class);
    }

    @Override
    public String toString() {
        return SerializationUtils.serialize(this);
    }

    /**
     * Helper builder to create a {@link SoterRequestInfo} for a Soter query
     * The builder ensures that entries with duplicate keys cannot be added to the request.
     */
    public static class RequestBuilder {
        private final Set<Entry> principalBlock = new HashSet<>();
        private final Set<Entry> resourceBlock = new HashSet<>();
        private final Set<Entry> actionBlock = new HashSet<>();
        private final Set<Entry> environmentBlock = new HashSet<>();

        /**
         * Keys gathered across all blocks so far, used to reject any key that shows up again in
         * another add call.
         */
        private final Set<String> duplicateKeysIdentifier = new HashSet<>();

        /**
         * Adds the provided principal entry to the request
         * @param principal {@link Entry} included as the principal for the request
         * @return {@link SoterRequestInfo.RequestBuilder} builder instance to facilitate fluent interface
         */
        public SoterRequestInfo.RequestBuilder addPrincipal(@NonNull final Entry principal) {
            // The entry is wrapped in a one-element set so it shares the block validation, and
            // @NonNull throws first on a null entry.
            this.addPrincipal(new HashSet<>(Arrays.asList(principal)));
            return this;
        }

        /**
         * Adds the provided principal entry to the request including all the entries of the principal set
         * @param principal {@link Set<Entry>} included as the principal for the request
         * @return {@link SoterRequestInfo.RequestBuilder} builder instance to facilitate fluent interface
         */
        public SoterRequestInfo.RequestBuilder addPrincipal(final Set<Entry> principal) {
            validateBlock(principal);
            this.principalBlock.addAll(principal);
            return this;
        }

        /**
         * Adds the provided resource entry to the request
         * @param resource {@link Entry} included as the resource for the request
         * @return {@link SoterRequestInfo.RequestBuilder} builder instance to facilitate fluent interface
         */
        public SoterRequestInfo.RequestBuilder addResource(@NonNull final Entry resource) {
            this.addResource(new HashSet<>(Arrays.asList(resource)));
            return this;
        }

        /**
         * Adds the provided resource entry to the request including all the entries of the resource set
         * @param resource {@link Set<Entry>} included as the resource for the request
         * @return {@link SoterRequestInfo.RequestBuilder} builder instance to facilitate fluent interface
         */
        public SoterRequestInfo.RequestBuilder addResource(final Set<Entry> resource) {
            validateBlock(resource);
            this.resourceBlock.addAll(resource);
            return this;
        }

        /**
         * Adds the provided action entry to the request
         * @param action {@link Entry} included as the action for the request
         * @return {@link SoterRequestInfo.RequestBuilder} builder instance to facilitate fluent interface
         */
        public SoterRequestInfo.RequestBuilder addAction(@NonNull final Entry action) {
            this.addAction(new HashSet<>(Arrays.asList(action)));
            return this;
        }

        /**
         * Adds the provided action entry to the request including all the entries of the action set
         * @param action {@link Set<Entry>} included as the action for the request
         * @return {@link SoterRequestInfo.RequestBuilder} builder instance to facilitate fluent interface
         */
        public SoterRequestInfo.RequestBuilder addAction(final Set<Entry> action) {
            validateBlock(action);
            this.actionBlock.addAll(action);
            return this;
        }

        /**
         * Adds the provided environment entry to the request
         * @param environment {@link Entry} included as the environment for the request
         * @return {@link SoterRequestInfo.RequestBuilder} builder instance to facilitate fluent interface
         */
        public SoterRequestInfo.RequestBuilder addEnvironment(@NonNull final Entry environment) {
            this.addEnvironment(new HashSet<>(Arrays.asList(environment)));
            return this;
        }

        /**
         * Adds the provided environment entry to the request including all the entries of the environment set
         * @param environment {@link Set<Entry>} included as the environment for the request
         * @return {@link SoterRequestInfo.RequestBuilder} builder instance to facilitate fluent interface
         */
        public SoterRequestInfo.RequestBuilder addEnvironment(final Set<Entry> environment) {
            validateBlock(environment);
            this.environmentBlock.addAll(environment);
            return this;
        }

        /**
         * Create the {@link SoterRequestInfo} instance with the entries provided by the {@link SoterRequestInfo.RequestBuilder}
         * @return {@link SoterRequestInfo} instance with the provided entries by the builder.
         */
        public SoterRequestInfo createSoterRequest() {
            // The builder's mutable sets are passed as they are. Calling add again afterwards
            // alters the request already returned.
            return new SoterRequestInfo(this.principalBlock,
                    this.resourceBlock,
                    this.actionBlock,
                    this.environmentBlock);
        }

        private void validateBlock(final Set<Entry> block) {
            // A block must have at least one entry to be added, and a null set throws a
            // NullPointerException here.
            if (block.isEmpty()) {
                throw new IllegalArgumentException("Atomic blocks cannot be Empty");
            }

            // Only the keys are compared, so equal keys with different values inside one block are
            // both kept. Duplicates are only detected across separate add calls.
            Set<String> blockKeyFields = block.parallelStream().map(Entry::getKey).collect(Collectors.toSet());

            // This throws if any key was already added in an earlier call to any of the four
            // blocks. For example, adding "a" as a resource and then "a" as an environment entry
            // fails.
            if (!Collections.disjoint(duplicateKeysIdentifier, blockKeyFields)) {
                throw new IllegalArgumentException("Duplicate keys not allowed among Principal/Resource/Action/Environement " +
                        "blocks in the Soter request");
            }
            // The keys are recorded only after validation passes, so a failed call does not poison
            // the builder.
            duplicateKeysIdentifier.addAll(blockKeyFields);
        }

    }

}
