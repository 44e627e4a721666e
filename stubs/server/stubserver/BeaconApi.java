// The stub server's endpoints for iBeacon messages.
package stubserver;

public class BeaconApi {
	static void register(final StubServer server) {
	}
}
