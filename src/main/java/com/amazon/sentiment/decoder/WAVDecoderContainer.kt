package com.amazon.sentiment.decoder

import com.amazon.tonesdk.model.AudioFormat
import com.amazon.tonesdk.model.RecordedAudio

import java.io.File
import java.io.FileInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.ShortBuffer
import java.util.Date

class WAVDecoderContainer {

    fun decodeFile(filePath: String, audioFormat: AudioFormat, startTime: Date, endTime: Date) =
            RecordedAudio(readWavAudioFileAsRawAudio(filePath), audioFormat, startTime, endTime)

    // Read a .wav audio file as an audio buffer array
    private fun readWavAudioFileAsRawAudio(wavFilePath: String): ShortArray {
        val file = File(wavFilePath)
        // Assumes a plain 44-byte header; files with extra header chunks would have those bytes
        // read as audio.
        val audioBytes = FileInputStream(file).use { inputStream ->
            // The first 44 bytes of the file are the header data
            inputStream.skip(44L)

            // The remaining bytes are the actual recorded audio
            val bytes = ByteArray(inputStream.available())
            // available() and a single read() may return fewer bytes than the file holds; any
            // unread tail is left as zeros.
            inputStream.read(bytes)
            bytes
        }

        // Converts the bytes to a short array (PCM format)
        val shortBuffer: ShortBuffer = ByteBuffer.wrap(audioBytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
        // An odd trailing byte is dropped, as a short needs two bytes; for example 101 bytes give
        // 50 samples.
        val shortArray = ShortArray(shortBuffer.remaining())

        // Converts the short buffer to a short array audio buffer
        shortBuffer.get(shortArray)
        return shortArray
    }

    companion object

}
