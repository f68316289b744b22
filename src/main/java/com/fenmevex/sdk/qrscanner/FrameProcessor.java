package com.fenmevex.sdk.qrscanner;

import java.nio.ByteBuffer;

/**
 * Receives camera frames (NV21) for detection.
 */
public interface FrameProcessor {

  void process(ByteBuffer data, FrameMetadata frameMetadata, GraphicOverlay graphicOverlay);

  void stop();
}
