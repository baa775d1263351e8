package com.amazon.wellness.connectivity.downchannel.storage
