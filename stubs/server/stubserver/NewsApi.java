// The stub server's endpoints for the RSS news feeds.
package stubserver;

public class NewsApi {
	static void register(final StubServer server) {
	}
}
