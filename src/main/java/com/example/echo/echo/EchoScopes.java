/*
 * Declares a class with no fields or methods that other classes cannot instantiate.
 */
package com.example.echo.echo;

public class EchoScopes {

  /**
   * Private and empty, so only this class could create an instance.
   */
  private EchoScopes() {
  }
}
