package com.amazon.wellness.connectivity.downchannel
