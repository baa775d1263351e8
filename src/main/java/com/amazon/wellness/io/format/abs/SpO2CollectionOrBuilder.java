package com.amazon.wellness.io.format.abs;

import com.google.protobuf.MessageOrBuilder;

import java.util.List;

/**
 * Read-only view shared by the SpO2Collection message and its builder, with five parallel repeated
 * int fields. The per-field comments say each offset, minimum confidence and mean confidence
 * belongs to one SpO2 value, so element i of each list describes the same sample; nothing here
 * enforces equal lengths, so compare the Count methods before indexing across lists. An unset
 * field yields an empty list and a count of zero, never null. The indexed getters follow
 * java.util.List semantics and throw IndexOutOfBoundsException when the index is negative or not
 * below the matching count. Offsets are plain ints in milliseconds, so one value can span only
 * about 24.8 days (2,147,483,647 ms).
 */
public interface SpO2CollectionOrBuilder extends
        MessageOrBuilder {

    /**
     * <pre>
     * Minimum SpO2 values.
     * </pre>
     *
     * @return A list containing the minSpo2S.
     */
    List<Integer> getMinSpo2SList();
    /**
     * <pre>
     * Minimum SpO2 values.
     * </pre>
     *
     * @return The count of minSpo2S.
     */
    int getMinSpo2SCount();
    /**
     * <pre>
     * Minimum SpO2 values.
     * </pre>
     *
     * @param index The index of the element to return.
     * @return The minSpo2S at the given index.
     */
    int getMinSpo2S(int index);

    /**
     * <pre>
     * Time offsets in milliseconds for each SpO2 value.
     * </pre>
     *
     * @return A list containing the spo2OffsetMs.
     */
    List<Integer> getSpo2OffsetMsList();
    /**
     * <pre>
     * Time offsets in milliseconds for each SpO2 value.
     * </pre>
     *
     * @return The count of spo2OffsetMs.
     */
    int getSpo2OffsetMsCount();
    /**
     * <pre>
     * Time offsets in milliseconds for each SpO2 value.
     * </pre>
     *
     * @param index The index of the element to return.
     * @return The spo2OffsetMs at the given index.
     */
    int getSpo2OffsetMs(int index);

    /**
     * <pre>
     * Confidence values associated with each minimum SpO2 value.
     * </pre>
     *
     * @return A list containing the minConfidences.
     */
    List<Integer> getMinConfidencesList();
    /**
     * <pre>
     * Confidence values associated with each minimum SpO2 value.
     * </pre>
     *
     * @return The count of minConfidences.
     */
    int getMinConfidencesCount();
    /**
     * <pre>
     * Confidence values associated with each minimum SpO2 value.
     * </pre>
     *
     * @param index The index of the element to return.
     * @return The minConfidences at the given index.
     */
    int getMinConfidences(int index);

    /**
     * <pre>
     * Mean SpO2 values.
     * </pre>
     *
     * @return A list containing the meanSpo2S.
     */
    List<Integer> getMeanSpo2SList();
    /**
     * <pre>
     * Mean SpO2 values.
     * </pre>
     *
     * @return The count of meanSpo2S.
     */
    int getMeanSpo2SCount();
    /**
     * <pre>
     * Mean SpO2 values.
     * </pre>
     *
     * @param index The index of the element to return.
     * @return The meanSpo2S at the given index.
     */
    int getMeanSpo2S(int index);

    /**
     * <pre>
     * Confidence values associated with each mean SpO2 value.
     * </pre>
     *
     * @return A list containing the meanConfidences.
     */
    List<Integer> getMeanConfidencesList();
    /**
     * <pre>
     * Confidence values associated with each mean SpO2 value.
     * </pre>
     *
     * @return The count of meanConfidences.
     */
    int getMeanConfidencesCount();
    /**
     * <pre>
     * Confidence values associated with each mean SpO2 value.
     * </pre>
     *
     * @param index The index of the element to return.
     * @return The meanConfidences at the given index.
     */
    int getMeanConfidences(int index);
}
