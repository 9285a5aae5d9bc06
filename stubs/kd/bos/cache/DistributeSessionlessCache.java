/*
 * Stand-in for the platform's distributed cache, held in this JVM's memory: under each key a plain
 * value, a hash, a list or a set. A timeout above zero becomes the key's deadline, past which the
 * key is gone; an emptied hash, list or set is gone too.
 */
package kd.bos.cache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

@SuppressWarnings("unchecked")
public class DistributeSessionlessCache {
    private final Map<String, Object> values = new HashMap<>();
    private final Map<String, Long> deadlines = new HashMap<>();

    private Object live(String key) {
        Long deadline = deadlines.get(key);
        if (deadline != null && deadline <= System.currentTimeMillis()) {
            remove(key);
        }
        return values.get(key);
    }

    private <T> T live(String key, Supplier<T> empty) {
        Object value = live(key);
        return value == null ? empty.get() : (T) value;
    }

    private <T> T create(String key, Supplier<T> empty) {
        Object value = live(key);
        if (value == null) {
            value = empty.get();
            values.put(key, value);
        }
        return (T) value;
    }

    private void store(String key, Object value, long timeout, TimeUnit timeUnit) {
        values.put(key, value);
        expireAfter(key, timeout, timeUnit);
    }

    private void dropIfEmpty(String key, int size) {
        if (size == 0) {
            remove(key);
        }
    }

    private Map<String, String> hash(String key) {
        return live(key, LinkedHashMap::new);
    }

    private List<String> list(String key) {
        return live(key, ArrayList::new);
    }

    public synchronized void expireAfter(String key, long timeout, TimeUnit timeUnit) {
        if (timeout > 0) {
            deadlines.put(key, System.currentTimeMillis() + timeUnit.toMillis(timeout));
        } else {
            deadlines.remove(key);
        }
    }

    public synchronized Object get(String key) {
        return live(key);
    }

    public synchronized void put(String key, String value, int timeout, TimeUnit timeUnit) {
        store(key, value, timeout, timeUnit);
    }

    public synchronized byte[] getByteValue(String key) {
        return (byte[]) live(key);
    }

    public synchronized void put(String key, byte[] value, int timeoutSecond) {
        store(key, value, timeoutSecond, TimeUnit.SECONDS);
    }

    public synchronized void remove(String key) {
        values.remove(key);
        deadlines.remove(key);
    }

    public synchronized long incrBy(String key, int count) {
        long value = Long.parseLong((String) live(key, () -> "0")) + count;
        values.put(key, Long.toString(value));
        return value;
    }

    public synchronized Object get(String key, String subKey) {
        return hash(key).get(subKey);
    }

    public synchronized List<String> get(String key, String[] subKeys) {
        Map<String, String> hash = hash(key);
        List<String> result = new ArrayList<>();
        for (String subKey : subKeys) {
            result.add(hash.get(subKey));
        }
        return result;
    }

    public synchronized Map<String, String> getAll(String key) {
        return new LinkedHashMap<>(hash(key));
    }

    public synchronized List<String> getKeys(String key) {
        return new ArrayList<>(hash(key).keySet());
    }

    public synchronized void put(String key, String subKey, String value, int timeout, TimeUnit timeUnit) {
        create(key, LinkedHashMap::new).put(subKey, value);
        expireAfter(key, timeout, timeUnit);
    }

    public synchronized void remove(String key, String subKey) {
        remove(key, new String[]{subKey});
    }

    public synchronized void remove(String key, String[] subKeys) {
        Map<String, String> hash = hash(key);
        hash.keySet().removeAll(Arrays.asList(subKeys));
        dropIfEmpty(key, hash.size());
    }

    public synchronized int addList(String key, String[] values, int timeout, TimeUnit timeUnit) {
        List<String> list = create(key, ArrayList::new);
        list.addAll(Arrays.asList(values));
        expireAfter(key, timeout, timeUnit);
        return list.size();
    }

    public synchronized int insertList(String key, int index, String[] values) {
        List<String> list = create(key, ArrayList::new);
        list.addAll(index, Arrays.asList(values));
        return list.size();
    }

    public synchronized void setListObject(String key, int index, String value) {
        list(key).set(index, value);
    }

    public synchronized String[] getList(String key) {
        return list(key).toArray(new String[0]);
    }

    public synchronized String[] getList(String key, int index, int length) {
        List<String> list = list(key);
        return list.subList(index, Math.min(list.size(), index + length)).toArray(new String[0]);
    }

    public synchronized String getListObject(String key, int index) {
        return list(key).get(index);
    }

    public synchronized void removeListObject(String key, int index) {
        removeListObjects(key, index, 1);
    }

    public synchronized void removeListObjects(String key, int index, int length) {
        List<String> list = list(key);
        list.subList(index, Math.min(list.size(), index + length)).clear();
        dropIfEmpty(key, list.size());
    }

    public synchronized int getListLength(String key) {
        return list(key).size();
    }

    public synchronized void addToSet(String key, String[] values) {
        create(key, LinkedHashSet::new).addAll(Arrays.asList(values));
    }

    public synchronized void addToSet(String key, String[] values, int timeout, TimeUnit timeUnit) {
        addToSet(key, values);
        expireAfter(key, timeout, timeUnit);
    }

    public synchronized String[] getSetValues(String key) {
        return live(key, LinkedHashSet::new).toArray(new String[0]);
    }

    public synchronized void removeSetValues(String key, String[] values) {
        LinkedHashSet<String> set = live(key, LinkedHashSet::new);
        set.removeAll(Arrays.asList(values));
        dropIfEmpty(key, set.size());
    }
}
