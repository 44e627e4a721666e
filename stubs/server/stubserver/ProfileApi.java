// The stub server's endpoints for profile, settings, avatar and uploads.
package stubserver;

public class ProfileApi {
	static void register(final StubServer server) {
	}
}
