package com.amazon.wellness.connectivity.fitnessData
