// The stub server's endpoints for photos and videos: popular, details, likes, comments, and the Flickr and YouTube stand-ins.
package stubserver;

public class ContentApi {
	static void register(final StubServer server) {
	}
}
