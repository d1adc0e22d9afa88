/*
 * Callback told, with the cause, when the advertising ID cannot be fetched.
 */
package nl.evvevex.psw.utils.analytics;

public interface DeviceIdListener
{
	void onDeviceIdNotAvailable(Exception e);
}
