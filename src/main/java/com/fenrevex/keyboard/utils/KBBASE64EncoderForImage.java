package com.fenrevex.keyboard.utils;

/**
 * Base64 of a downloaded image, on one line like the other encodings.
 */
public class KBBASE64EncoderForImage extends KBBASE64Encoder {
}
