package com.amazon.wellness.insights.metrics
