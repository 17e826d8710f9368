package smx.tracker;

/**
 *
 * @see TargetType
 */

public class WindowedSMRTargetType extends TargetType {

        
	private double diameter;

	private int type;

	private static final int TYPE_SMALL = 0;
	private static final int TYPE_LARGE = 1;

	private static final double SMALL_RADIUS_OFFSET = -0.000886;
	private static final double LARGE_RADIUS_OFFSET = -0.00043722;        
    
    /**
     * Constructs a windowed SMR target type with the specified diameter
     * Limits of this target are 3.8 cm to 3.82 cm and 22.224 mm to 22.226 mm
     * 
     * @param diameter the target diameter.
     */
    public WindowedSMRTargetType (double diameter) {
    
    	// Diameters are in meters. Two inclusive bands are accepted; anything else, including NaN,
    	// throws IllegalArgumentException.
    	if (diameter >= 0.038 && diameter <= 0.0382) {

		this.diameter = diameter;
		type = TYPE_SMALL;
            
	} else if (diameter >=  0.022224 && diameter <= 0.022226) {

		this.diameter = diameter;
		type = TYPE_LARGE;

       	} else {

      		throw new IllegalArgumentException();

    	}
    }

    /**
     * Return the diameter of this WindowedSMRTargetType.
     * 
     * @return the diameter in meters.
     */
    public double getDiameter() { return diameter; }
    
    /**
     * Returns the offset of the center of the windowed SMR due to a constant additive
     *  correction in the ADM.
     */

    public double getRadiusOffset(DistanceMode dm) {

	// The offset applies only in the ADM-based distance modes; every other mode returns 0.0.
	if ((dm instanceof InterferometerSetByADM) || (dm instanceof ADMOnly)) {

		if (type == TYPE_SMALL) {

	    		return SMALL_RADIUS_OFFSET;

		} else if (type ==  TYPE_LARGE) {

				return LARGE_RADIUS_OFFSET;

		}

		return 0.0;

	} else {

		return 0.0;

	}	


    }
    
}
