/*
 * Callback that JSONParser invokes when an asynchronous fetch succeeds or fails.
 */
package nz.rennotra.MobileEvents.Utils;

public interface JSONParserCallback {
	public void onSuccess();
	public void onFailure();
}
