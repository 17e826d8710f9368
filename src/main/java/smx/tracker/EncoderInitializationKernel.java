package smx.tracker;

import java.io.PrintWriter;

/**
 * Line-jump correction of an encoder's index offset, worked out at start-up
 * from samples taken while the axis traverses its index.
 */
class EncoderInitializationKernel {

  /** The angle of one encoder line: the encoders have 8192 lines per revolution. */
  private static final double LINE = 2.0 * Math.PI / 8192;

  /**
   * Returns the index offset that puts the index back where the line-jump
   * compensation found it. Every sample taken with the index latch set lies on
   * the index, so their mean encoder reading is where the index reads now; the
   * compensation stored that place as <i>ref</i>. After power-up the index can
   * latch whole lines away from it, so the offset (added to the raw encoder
   * reading) moves by the whole number of lines between the two; less than half
   * a line is not a line jump and is left alone. The compensation's iv and ip,
   * the head signals and the servo commands are not needed for that.
   */
  static double EncoderOffsetFromVibratingTraverse(String axis, PrintWriter log,
      double indexOffset, double ref, double iv, int ip, double[] encoderReading,
      long[] latchIndex, double[] head1Sin, double[] head1Cos, double[] head2Sin,
      double[] head2Cos, double[] head3Sin, double[] head3Cos, double[] servoCommand) {
    double sum = 0.0;
    int count = 0;
    // encoderReading is read at the same index as latchIndex, so it must be at least as long.
    for (int i = 0; i < latchIndex.length; i++) {
      if (latchIndex[i] != 0) {
        sum += encoderReading[i];
        count++;
      }
    }
    // The difference is taken modulo one revolution, so an index near +-pi does not count as a
    // jump of a whole turn.
    long lines = Math.round(Math.IEEEremainder(ref - sum / count, 2.0 * Math.PI) / LINE);
    if (log != null) {
      log.println(axis + " index at " + (sum / count) + " ref " + ref + " line jump " + lines);
    }
    // With no latched sample, sum / count is 0.0 / 0 = NaN, Math.round gives 0, and the offset is
    // unchanged. Otherwise, a mean 2.6 lines below ref rounds to 3 lines, which adds 3 * 2pi/8192,
    // about 0.0023 rad.
    return indexOffset + lines * LINE;
  }
}
