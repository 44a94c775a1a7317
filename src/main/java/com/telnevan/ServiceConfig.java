/*
 * Describes a service endpoint by name, host, port and extra text, and converts to and from an
 * HZHMap under the keys name, host, port and extra. Equality and hashing use the name alone, so
 * two configs with the same name but a different host or port are equal.
 */
package com.telnevan;

import com.telnevan.model.HZHMap;

public class ServiceConfig {

	private String name;
	private int port;
	private String host;
	private String extra;

	public ServiceConfig(HZHMap hzhmap) {
		this.name = hzhmap.getString("name");
		this.host = hzhmap.getString("host");
		this.port = hzhmap.getInt("port");
		this.extra = hzhmap.getString("extra");
	}

	/**
	 * The ip argument is stored as host.
	 */
	public ServiceConfig(String name, String ip, int port, String extra) {
		super();
		this.name = name;
		this.host = ip;
		this.port = port;
		this.extra = extra;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ServiceConfig other = (ServiceConfig) obj;
		// Two null names count as equal; a null name never equals a non-null one.
		if (this.name == null) {
			if (other.name != null)
				return false;
		} else if (!this.name.equals(other.name))
			return false;
		return true;
	}

	public String getExtra() {
		return this.extra;
	}

	public String getHost() {
		return this.host;
	}

	public String getName() {
		return this.name;
	}

	public int getPort() {
		return this.port;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Built from the name only, which keeps it consistent with equals.
		result = prime * result + ((this.name == null) ? 0 : this.name.hashCode());
		return result;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public HZHMap toHZHMap() {
		HZHMap map = new HZHMap();
		map.put("name", this.name);
		map.put("host", this.host);
		map.put("port", this.port);
		map.put("extra", this.extra);
		return map;
	}

	@Override
	public String toString() {
		return "ServiceConfig [name=" + this.name + ", port=" + this.port + ", host=" + this.host + ", extra=" + this.extra + "]";
	}
}
