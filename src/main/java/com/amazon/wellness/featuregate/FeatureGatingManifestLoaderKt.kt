package com.amazon.wellness.featuregate
