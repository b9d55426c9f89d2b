/*
 * Supplies the Jersey clients of a commons-pool2 object pool: the pool calls create and then wrap
 * to add an entry, and destroyObject to release a client's resources once it discards that entry.
 */
package com.calnotor.ocp.common.util;

import com.sun.jersey.api.client.Client;

import org.apache.commons.pool2.BasePooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;

/**
 * Makes the Jersey clients of RestClientUtils' pool.
 */
public class RestClientFactory extends BasePooledObjectFactory<Client> {

	@Override
	public Client create() throws Exception {
		return Client.create();
	}

	@Override
	public PooledObject<Client> wrap(Client client) {
		return new DefaultPooledObject<Client>(client);
	}

	@Override
	public void destroyObject(PooledObject<Client> p) throws Exception {
		p.getObject().destroy();
	}
}
