package com.amazon.wellness.notifications
