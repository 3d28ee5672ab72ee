// Stand-in for the Facebook SDK's SessionState (sign-in service, not rebuilt here).
package com.facebook;

public enum SessionState {
	CREATED, OPENED
}
