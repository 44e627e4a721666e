// The stub server's endpoints for the directory, events, offers and places lists and event registration.
package stubserver;

public class DirectoryApi {
	static void register(final StubServer server) {
	}
}
