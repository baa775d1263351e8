package com.amazon.wellness.aiwAlgorithms.algorithms.utils
