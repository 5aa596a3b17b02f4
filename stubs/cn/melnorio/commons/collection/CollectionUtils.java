// Stand-in for the maker's commons library (see README).
package cn.melnorio.commons.collection;

import java.util.Collection;

public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
