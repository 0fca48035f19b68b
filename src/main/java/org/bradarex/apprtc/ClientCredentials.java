package org.bradarex.apprtc;

/**
 * Root URL of the backend used when no per-prefix server is known.
 */
class ClientCredentials {
  static final String serverUrl = "https://api.example/_ah/api/";
}
