package com.amazon.wellness.platform.storereview
