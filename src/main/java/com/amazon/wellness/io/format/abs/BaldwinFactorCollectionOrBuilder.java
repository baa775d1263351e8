package com.amazon.wellness.io.format.abs;

import com.google.protobuf.MessageOrBuilder;

import java.util.List;

/**
 * Read-only view over a BaldwinFactorCollection message or its builder; both repeated fields are
 * plain lists that may be empty, and an index outside a list's count throws.
 */
public interface BaldwinFactorCollectionOrBuilder extends
        MessageOrBuilder {
    
    /**
     * repeated float baldwin_factors = 1;
     */
    List<Float> getBaldwinFactorsList();
    /**
     * repeated float baldwin_factors = 1;
     */
    int getBaldwinFactorsCount();
    /**
     * repeated float baldwin_factors = 1;
     */
    float getBaldwinFactors(int index);
    
    /**
     * repeated int32 baldwin_factor_offset_ms = 2;
     */
    List<Integer> getBaldwinFactorOffsetMsList();
    /**
     * repeated int32 baldwin_factor_offset_ms = 2;
     */
    int getBaldwinFactorOffsetMsCount();
    /**
     * repeated int32 baldwin_factor_offset_ms = 2;
     */
    int getBaldwinFactorOffsetMs(int index);
}
