/*
 * Stand-in for Realm's RealmResults (the Realm database engine is not rebuilt here): the answer of
 * a query, a plain list here.
 */
package io.realm;

import java.util.ArrayList;

public class RealmResults<E> extends ArrayList<E> {

    public RealmResults() {
    }
}
