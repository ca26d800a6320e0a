// Stand-in for the host platform's ConcurrentHashSet: a thread-safe hash set.
package kd.bos.xdb.util;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * contains and remove scan every item, not a hash lookup.
 */
public class ConcurrentHashSet<E> extends AbstractSet<E> {

    private final Set<E> items = ConcurrentHashMap.newKeySet();

    @Override
    public boolean add(E e) {
        return items.add(e);
    }

    @Override
    public Iterator<E> iterator() {
        return items.iterator();
    }

    @Override
    public int size() {
        return items.size();
    }
}
