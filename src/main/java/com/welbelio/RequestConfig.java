/*
 * Holds a request's name, tags and connect and read timeouts, fixed at construction from a
 * Builder.
 */
package com.welbelio;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * @des 包含request的配置
 */
final class RequestConfig {
	private final String name;
	private final Set<String> tags;
	private final int connectTimeout;
	private final int readTimeout;

	private RequestConfig(Builder builder) {
		name = builder.name;
		// Copies the builder's tags so later addTag calls do not reach this config, keeping
		// insertion order and refusing changes.
		tags = Collections.unmodifiableSet(new LinkedHashSet(
				builder.tags));
		connectTimeout = builder.connectTimeout;
		readTimeout = builder.readTimeout;
	}

	RequestConfig(Builder builder, byte ignored) {
		this(builder);
	}

	final String getName() {
		return name;
	}

	final Set<String> getTags() {
		return tags;
	}

	final int getConnectTimeout() {
		return connectTimeout;
	}

	final int getReadTimeout() {
		return readTimeout;
	}

	final static class Builder {
		private final String name;
		private final Set<String> tags = new LinkedHashSet();
		/**
		 * Both timeouts start at 3000, the same values resetTimeouts restores.
		 */
		private int connectTimeout = 3000;
		private int readTimeout = 3000;

		Builder(String name) {
			this.name = name;
		}

		final Builder addTag(String tag) {
			// Blank or whitespace-only tags are ignored, a repeated tag leaves the set unchanged,
			// and a null tag throws NullPointerException from trim.
			if (tag.trim().length() == 0) {
				return this;
			}

			tags.add(tag);
			return this;
		}

		final Builder resetTimeouts() {
			this.connectTimeout = 3000;
			this.readTimeout = 3000;
			return this;
		}
	}

}
