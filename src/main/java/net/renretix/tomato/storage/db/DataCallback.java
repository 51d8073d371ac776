/*
 * Receives storage results, one method per kind: a map, an item, a list, a new row id, or a row
 * count.
 */
package net.renretix.tomato.storage.db;

import java.util.List;
import java.util.Map;

public interface DataCallback<T> {
    void onResult(Map<String, Object> result);
    void onItem(T item);
    void onList(List<T> itemList);
    void onInserted(long _id);
    void onUpdated(int updatedCount);
    void onDeleted(int deletedCount);
}
