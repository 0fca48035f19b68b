/*
 * Holds no scope constants; its private constructor prevents instances.
 */
package com.daltalor.strangerchat.backend.strangerChat;

public class StrangerChatScopes {
    private StrangerChatScopes() {
    }
}
