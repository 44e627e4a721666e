// The stub server's endpoints for sign-in (register) and the Twitter OAuth stand-in on api.twitter.com.
package stubserver;

public class LoginApi {
	static void register(final StubServer server) {
	}
}
