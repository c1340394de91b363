package com.jetbrains.hash;

final class HashState {

  final long[] state = new long[8];
  final long[] flags = new long[2];
  final long[] counter = new long[2];
  boolean lastBlock;
  /**
   * Both work arrays hold 16 words, twice the length of the 8-word state.
   */
  final long[] workState = new long[16];
  final long[] workBuffer = new long[16];

  /**
   * Sized at 128 bytes whatever blockSize the constructor receives, so the two values are not tied
   * together here.
   */
  final byte[] block = new byte[128];
  int bufferLength;
  final int blockSize;
  private final int counterWords = 2;

  HashState(int blockSize) {
    lastBlock = false;
    this.blockSize = blockSize;
  }
}
