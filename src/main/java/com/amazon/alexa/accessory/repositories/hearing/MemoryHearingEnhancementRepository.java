package com.amazon.alexa.accessory.repositories.hearing;

import com.amazon.alexa.accessory.internal.repositories.BaseProducer;

/**
 * Default implementation for HearingEnhancementProducer.
 */
public class MemoryHearingEnhancementRepository extends BaseProducer<Object>
        implements HearingEnhancementProducer {
}
