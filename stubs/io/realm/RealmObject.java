/*
 * Stand-in for Realm's RealmObject (the Realm database engine is not rebuilt here): the base class
 * of stored models. database.RealmDatabase keeps the objects in memory.
 */
package io.realm;

public abstract class RealmObject {
}
