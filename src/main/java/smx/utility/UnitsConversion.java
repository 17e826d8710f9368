package smx.utility;

/**
 * A display unit for values kept in a base unit (m, rad, mmHg, degrees C): a
 * value in this unit is (base value + offset) * ratio + conversionOffset,
 * shown with decimalPlaces places after the point.
 */
public class UnitsConversion {

  private String symbol;
  private double ratio;
  private double offset;
  /**
   * Example: 20 °C shown in F is (20 + 0) * 1.8 + 32 = 68.
   */
  private double conversionOffset;
  private int decimalPlaces;

  /**
   * @param symbol            the unit symbol, e.g. "mm" or "F"
   * @param ratio             units per base unit, e.g. 1000 for mm or 1.8 for F
   * @param offset            added to the base value before the ratio is applied
   * @param conversionOffset  added after the ratio is applied, e.g. 32 for F
   * @param decimalPlaces     places shown after the decimal point
   */
  public UnitsConversion(String symbol, double ratio, double offset, double conversionOffset,
                         int decimalPlaces) {
    this.symbol = symbol;
    this.ratio = ratio;
    this.offset = offset;
    this.conversionOffset = conversionOffset;
    this.decimalPlaces = decimalPlaces;
  }

  /**
   * The places a unit needs to show the same resolution as <i>defaultPlaces</i>
   * places of a unit with ratio <i>baseRatio</i>: one place fewer for each
   * power of ten the ratio grows by, e.g. 8 places of m give 5 places of mm.
   */
  public static int calculateDecimalPlaces(int baseRatio, int defaultPlaces, double ratio) {
    // With base 1 and 8 places, in (39.37007874) has log10 1.595, which rounds to 2, so it shows 6
    // places. F (1.8) rounds to 0 and keeps 8.
    return defaultPlaces - (int) Math.round(Math.log10(ratio / baseRatio));
  }

  public String getSymbol() {
    return symbol;
  }

  public double getRatio() {
    return ratio;
  }

  public double getConversionOffset() {
    return conversionOffset;
  }

  public int getDecimalPlaces() {
    return decimalPlaces;
  }
}
