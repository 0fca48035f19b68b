// Stand-in for Firebase Realtime Database's DatabaseError (firebase-database, not served); the
// stand-in never cancels a listener, so it is only a type.
package com.google.firebase.database;

public class DatabaseError {
}
