// The stub server's endpoints for the message inbox: list, read and archive marks.
package stubserver;

public class InboxApi {
	static void register(final StubServer server) {
	}
}
