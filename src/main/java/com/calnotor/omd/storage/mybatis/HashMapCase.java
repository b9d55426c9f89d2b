package com.calnotor.omd.storage.mybatis;

import java.util.HashMap;
import java.util.Map;

/**
 * A map whose String keys ignore case: they are kept in lower case, so rows read from the database
 * come out keyed by lower-case column, and procedure parameters bind whatever case the mapper writes.
 */
public class HashMapCase<K, V> extends HashMap<K, V> {

	private static final long serialVersionUID = 1L;

	public HashMapCase() {
		super();
	}

	public HashMapCase(Map<? extends K, ? extends V> m) {
		super();
		putAll(m);
	}

	private Object lower(Object key) {
		return key instanceof String ? ((String) key).toLowerCase() : key;
	}

	@SuppressWarnings("unchecked")
	@Override
	public V put(K key, V value) {
		return super.put((K) lower(key), value);
	}

	@Override
	public void putAll(Map<? extends K, ? extends V> m) {
		for (Map.Entry<? extends K, ? extends V> e : m.entrySet()) {
			put(e.getKey(), e.getValue());
		}
	}

	@Override
	public V get(Object key) {
		return super.get(lower(key));
	}

	@Override
	public boolean containsKey(Object key) {
		return super.containsKey(lower(key));
	}

	@Override
	public V remove(Object key) {
		return super.remove(lower(key));
	}
}
