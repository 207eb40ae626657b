package com.elnovio.commons.performance.timing.results;

/**
 * Key for the single row of timing marker averages. Every instance is equal to every other, so
 * each datum finds the same row and all durations are averaged together.
 */
class TimingMarkerResultAverageKey implements Comparable<TimingMarkerResultAverageKey> {

  @Override
  public int compareTo(final TimingMarkerResultAverageKey o) {
    return 0;
  }

  @Override
  public boolean equals(final Object o) {
    return o instanceof TimingMarkerResultAverageKey;
  }

  @Override
  public int hashCode() {
    return TimingMarkerResultAverageKey.class.hashCode();
  }

}
