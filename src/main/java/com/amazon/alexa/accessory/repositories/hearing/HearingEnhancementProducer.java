package com.amazon.alexa.accessory.repositories.hearing;

import com.amazon.alexa.accessory.repositories.Producer;

/**
 * Producer interface for hearing enhancement repositories.
 */
public interface HearingEnhancementProducer extends Producer<Object> {}
