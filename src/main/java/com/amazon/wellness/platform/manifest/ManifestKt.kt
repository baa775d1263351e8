package com.amazon.wellness.platform.manifest
