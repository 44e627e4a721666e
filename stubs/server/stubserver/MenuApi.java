// The stub server's endpoints for sponsors, unread count, donation and the web pages the menus link to.
package stubserver;

public class MenuApi {
	static void register(final StubServer server) {
	}
}
