/*
 * Checks the settings and queries that differ between the two simulators, branching on keystone()
 * for the expected answer. Tests that change the distance mode or the target type on the shared
 * tracker change them back, and the distance mode test ends with a measurement to show the tracker
 * still hits its home target.
 */
package smx.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * Distance mode, target type, capabilities, level, temperatures, weather and alarms on the shared
 * initialized Tracker of each simulator. Keystone measures with the interferometer set by the
 * ADM and can change that; Vector has the ADM only.
 */
public class SettingsJobTest extends SimTest {

  @Test
  public void changesTheDistanceMeasureMode() throws Exception {
    Tracker tracker = homed();
    DistanceMode initial = tracker.distanceMeasureMode();
    // Keystone starts with the interferometer set by the ADM; Vector starts with ADM only.
    assertTrue(keystone() ? initial instanceof InterferometerSetByADM : initial instanceof ADMOnly);
    tracker.changeDistanceMeasureMode(new ADMOnly());
    assertTrue(tracker.distanceMeasureMode() instanceof ADMOnly);
    try {
      // Only Keystone accepts InterferometerOnly; on Vector it throws, and the catch checks that
      // the tracker is not Keystone.
      tracker.changeDistanceMeasureMode(new InterferometerOnly());
      assertTrue(keystone());
      assertTrue(tracker.distanceMeasureMode() instanceof InterferometerOnly);
    } catch (UnsupportedFeatureException e) {
      assertFalse(keystone());
    }
    // Only Keystone's mode needs restoring; Vector's initial mode is already ADMOnly.
    if (keystone())
      tracker.changeDistanceMeasureMode(initial);
    assertPoint(0, Math.PI * 3 / 4, 0.14, 0, MotionJobTest.measure(tracker));
  }

  @Test
  public void changesTheTargetType() throws Exception {
    Tracker tracker = tracker();
    // The default target is an SMR of 0.0381 m diameter.
    assertEquals(0.0381, ((SMRTargetType) tracker.targetType()).getDiameter(), EPS);
    assertEquals(keystone() ? 5 : 7, tracker.availableTargetType().length);
    tracker.changeTargetType(new MirrorTargetType());
    assertTrue(tracker.targetType() instanceof MirrorTargetType);
    // Puts the SMR back before the unknown type is tried, so that the rejected change leaves an
    // SMR in place.
    tracker.changeTargetType(new SMRTargetType(0.0381));
    try {
      tracker.changeTargetType(new TargetType() {
      });
      fail();
    } catch (UnsupportedFeatureException e) {
    }
    assertTrue(tracker.targetType() instanceof SMRTargetType);
  }

  @Test
  public void reportsCapabilities() throws Exception {
    Tracker tracker = tracker();
    assertTrue(tracker.admCapable());
    assertTrue(tracker.admOnlyCapable());
    assertTrue(tracker.admScanCapable());
    assertTrue(tracker.levelCapable());
    // The windowed SMR targets are reported only by Vector.
    assertEquals(!keystone(), tracker.is_1_5_WindowedSMRTargetCapable());
    assertEquals(!keystone(), tracker.is_7_8_WindowedSMRTargetCapable());
    assertEquals(4000, tracker.sampleRate());
    // On Vector the capability query throws instead of returning false.
    try {
      assertTrue(tracker.interferometerCapable());
      assertTrue(keystone());
    } catch (UnsupportedFeatureException e) {
      assertFalse(keystone());
    }
  }

  @Test
  public void measuresTheLevel() throws Exception {
    LevelData level = tracker().measureLevel();
    assertEquals(0, level.getRx(), EPS);
    assertEquals(0, level.getRy(), EPS);
    assertEquals(0, level.getRz(), EPS);
  }

  @Test
  public void measuresTemperatures() throws Exception {
    Tracker tracker = tracker();
    assertEquals(20.0, tracker.measureMaterialTemperature().getTemperature(), EPS);
    int sensors = tracker.numExternalTempSensors();
    assertEquals(keystone() ? 8 : 4, sensors);
    // The highest sensor index, which is also the sensor count, is valid; one past it is rejected.
    assertTrue(tracker.externalTempType(sensors) instanceof MaterialExtTemp);
    assertFalse(tracker.externalTempTypeChangeable());
    try {
      tracker.externalTempType(sensors + 1);
      fail();
    } catch (UnsupportedFeatureException e) {
    }
    try {
      // Reading or changing an external sensor is refused even for sensor 1.
      tracker.measureExternalTempSensor(1);
      fail();
    } catch (UnsupportedFeatureException e) {
    }
    try {
      tracker.changeExternalTempType(1, new MaterialExtTemp());
      fail();
    } catch (UnsupportedFeatureException e) {
    }
  }

  @Test
  public void reportsTheWeather() throws Exception {
    Tracker tracker = tracker();
    WeatherInformation weather = tracker.getWeatherInfo();
    // The simulators report fixed weather: 20 for air temperature, 760 for pressure and 0.5 for
    // humidity.
    assertEquals(20, weather.getAirTemperature(), EPS);
    assertEquals(760, weather.getAirPressure(), EPS);
    assertEquals(0.5, weather.getHumidity(), EPS);
    try {
      tracker.changeAirTemperatureToManual(21);
      fail();
    } catch (UnsupportedFeatureException e) {
    }
  }

  @Test
  public void takesAlarmConfigurationsWithoutKeepingThem() throws Exception {
    Tracker tracker = tracker();
    // The change is accepted, but reading the configuration back returns null.
    tracker.changeAlarmCfg(1, new LowAlarm(10));
    assertNull(tracker.alarmCfg(1));
  }
}
