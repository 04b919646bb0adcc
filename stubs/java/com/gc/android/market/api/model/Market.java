// Stand-in for the Android Market API's protocol messages (com.gc.android.market.api.model.Market): the
// request context, the apps request with its builder, the apps response and the app entries of a store
// version query, as sysconfig.VersionQuerySession and the MarketSession stand-in use them.
package com.gc.android.market.api.model;

import java.util.List;

public final class Market {

	private Market() {
	}

	public static final class RequestContext {
		public static final class Builder {
			private String mAndroidId;

			public Builder setAndroidId(String androidId) {
				mAndroidId = androidId;
				return this;
			}

			public String getAndroidId() {
				return mAndroidId;
			}
		}
	}

	public static final class ResponseContext {
	}

	public static final class AppsRequest {
		private final String mQuery;
		private final int mStartIndex;
		private final int mEntriesCount;
		private final boolean mWithExtendedInfo;

		private AppsRequest(Builder builder) {
			mQuery = builder.mQuery;
			mStartIndex = builder.mStartIndex;
			mEntriesCount = builder.mEntriesCount;
			mWithExtendedInfo = builder.mWithExtendedInfo;
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		public String getQuery() {
			return mQuery;
		}

		public int getStartIndex() {
			return mStartIndex;
		}

		public int getEntriesCount() {
			return mEntriesCount;
		}

		public boolean getWithExtendedInfo() {
			return mWithExtendedInfo;
		}

		public static final class Builder {
			private String mQuery = "";
			private int mStartIndex = 0;
			private int mEntriesCount = 10;
			private boolean mWithExtendedInfo = false;

			public Builder setQuery(String query) {
				mQuery = query;
				return this;
			}

			public Builder setStartIndex(int startIndex) {
				mStartIndex = startIndex;
				return this;
			}

			public Builder setEntriesCount(int entriesCount) {
				mEntriesCount = entriesCount;
				return this;
			}

			public Builder setWithExtendedInfo(boolean withExtendedInfo) {
				mWithExtendedInfo = withExtendedInfo;
				return this;
			}

			public AppsRequest build() {
				return new AppsRequest(this);
			}
		}
	}

	public static final class AppsResponse {
		private final List<App> mApps;

		/**
		 * In this stub a response is built straight from a list of apps, while in the library
		 * these Market classes are protobuf messages, made through their builders or parsed from
		 * the store's reply.
		 */
		public AppsResponse(List<App> apps) {
			mApps = apps;
		}

		public int getAppCount() {
			return mApps.size();
		}

		public App getApp(int index) {
			return mApps.get(index);
		}
	}

	public static final class App {
		private final int mVersionCode;
		private final String mVersion;
		private final ExtendedInfo mExtendedInfo;

		// extendedInfo: null when the request did not ask for it
		public App(int versionCode, String version, ExtendedInfo extendedInfo) {
			mVersionCode = versionCode;
			mVersion = version;
			mExtendedInfo = extendedInfo;
		}

		public int getVersionCode() {
			return mVersionCode;
		}

		public String getVersion() {
			return mVersion;
		}

		public boolean hasExtendedInfo() {
			return null != mExtendedInfo;
		}

		public ExtendedInfo getExtendedInfo() {
			return mExtendedInfo;
		}

		public static final class ExtendedInfo {
			private final String mRecentChanges;

			public ExtendedInfo(String recentChanges) {
				mRecentChanges = recentChanges;
			}

			public String getRecentChanges() {
				return mRecentChanges;
			}
		}
	}
}
