/*
 * Holds air temperature, air pressure and humidity readings, each paired with a long source value;
 * the values are set only by the constructors, since there are no setters, and are read back
 * through plain getters.
 */
package smx.tracker;

public class WeatherInformation {
	/**
	 * No units or ranges are checked, so the constructors store whatever doubles they receive,
	 * including negative or NaN values.
	 */
	private  double airTemperature;
	private  double airPressure;
	private  double humidity;
	
	/**
	 * The three source values stay 0 when the three-argument constructor is used; only the
	 * six-argument constructor sets them.
	 */
	private  long airTemperatureSource = 0;
	private  long airPressureSource = 0;
	private  long humiditySource = 0;
	
	/**
	 * @param airTemperature
	 * @param airPressure
	 * @param humidity
	 */
	
	public WeatherInformation(double airTemperature, 
			double airPressure,
			double humidity) {
		this.airTemperature = airTemperature;
		this.airPressure = airPressure;
		this.humidity = humidity;
	}
	
	/**
	 * @param airTemperature
	 * @param airPressure
	 * @param humidity
	 * @param airTemperatureSource
	 * @param airPressureSource
	 * @param humiditySource
	 */
	public WeatherInformation(double airTemperature, 
			double airPressure,
			double humidity,
			long airTemperatureSource,
			long airPressureSource,
			long humiditySource) {
		this.airTemperature = airTemperature;
		this.airPressure = airPressure;
		this.humidity = humidity;
		this.airTemperatureSource = airTemperatureSource;
		this.airPressureSource = airPressureSource;
		this.humiditySource = humiditySource;
		
	}
	/**
	 * @return Air Temperature
	 */
	public double getAirTemperature() {
		return airTemperature;
	}
	
	/**
	 * @return Air Pressure
	 */
	public double getAirPressure() {
		return airPressure;
	}
	/**
	 * @return humidity
	 */
	public double getHumidity() {
		return humidity;
	}
	
	public long getAirTemperatureSource() {
		return airTemperatureSource;
	}
	
	public long getAirPressureSource() {
		return airPressureSource;
	}
	
	public long getHumiditySource() {
		return humiditySource;
	}

}
