package com.amazon.wellness.connectivity.state
