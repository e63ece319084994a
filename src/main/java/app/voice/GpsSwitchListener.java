package app.voice;

/**
 * Told when the location switch is turned on or off.
 */
public interface GpsSwitchListener {
    void gpsSwitchState(boolean isOpenGps);
}
