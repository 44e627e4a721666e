// Stand-in for the old Facebook SDK's Response: the reply that comes with a Request's result.
// The caller reads nothing from it.
package com.facebook;

public class Response {
	Response() {
	}
}
