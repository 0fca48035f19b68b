// Stand-in for the third-party ad SDK's error type (its internals are not in the tree); only a type
// here, for MediationCallback.
package com.galrovo.sdk;

public class Error {
}
