package com.amazon.wellness.insights.notifications.rulehandlers

// Exception to be thrown if there is an error in handling the input notifications
class IllegalNumberOfNotificationsException(message: String) : IllegalArgumentException(message)
