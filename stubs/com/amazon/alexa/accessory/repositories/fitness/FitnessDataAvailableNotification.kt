// Stand-in for the accessory SDK's FitnessDataAvailableNotification: a device's word that it has fitness data to send.
package com.amazon.alexa.accessory.repositories.fitness

object FitnessDataAvailableNotification
