/*
 * Stand-in for the platform's cache of one list: its field key map, kept in the page cache in
 * Base64 Java serialization.
 */
package kd.bos.list;

import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IPageCache;

public class ListCache {
    private final IPageCache pageCache;
    private final String key;

    public ListCache(IPageCache pageCache, String listKey) {
        this.pageCache = pageCache;
        this.key = listKey + ".fieldKeyMap";
    }

    public void setFieldKeyMap(Map<String, String> fieldKeyMap) {
        pageCache.put(key, SerializationUtils.serializeToBase64(fieldKeyMap));
    }

    @SuppressWarnings("unchecked")
    protected Map<String, String> getFieldKeyMap() {
        return (Map<String, String>) SerializationUtils.deSerializeFromBase64(pageCache.get(key));
    }
}
