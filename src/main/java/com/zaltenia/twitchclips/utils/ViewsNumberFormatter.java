package com.zaltenia.twitchclips.utils;

public class ViewsNumberFormatter {

  private static char[] SUFFIXES = { 'K', 'M', 'B', 'T' };

  // Shortens a count to thousands and appends the matching suffix, recursing for larger magnitudes.
  public String format(double value, int suffixIndex) {
    final long hundreds = (long) value / 100;
    double truncated = hundreds / 10.0;
    boolean isRound = truncated * 10 % 10 == 0;
    // 1234 gives 1.2K; 12345 gives 12K, since decimals drop from ten up; 1234567 recurses into
    // 1.2M.
    return (truncated < 1000
        ? (truncated > 99.9 || isRound || (!isRound && truncated > 9.99) ? (int) truncated * 10 / 10 : truncated
        + "")
        + "" + SUFFIXES[suffixIndex]
        : format(truncated, suffixIndex + 1));
  }
}
