// Stand-in for the video stream SDK's stream description; only its NAL adaptation flags are used.
package com.amazonaws.kinesisvideo.producer;

public class StreamInfo {
    public enum NalAdaptationFlags {
        NAL_ADAPTATION_ANNEXB_CPD_AND_FRAME_NALS
    }
}
