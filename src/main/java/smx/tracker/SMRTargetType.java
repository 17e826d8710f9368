package smx.tracker;

public class SMRTargetType extends TargetType {

  private double diameter;

  public SMRTargetType(double diameter) {
    // Only negative values are rejected. Zero is accepted, and NaN passes because any comparison
    // with NaN is false.
    if (diameter < 0.)
      throw new IllegalArgumentException();
    this.diameter = diameter;
  }

  /**
   * Gets the diameter of the target
   * @return The diameter of the target in millimeters
   */
  public double getDiameter() {
    return diameter;
  }

 

}
