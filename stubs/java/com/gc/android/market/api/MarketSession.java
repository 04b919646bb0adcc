// Stand-in for the Android Market API session (com.gc.android.market.api.MarketSession): the store that
// sysconfig.VersionQuerySession asks for the published version of a package ("pname:<package>"). Its
// catalogue is stubs/resources/market-apps.properties, which holds the version the app already has, so the
// query answers that there is no newer version. Requests are queued by append() and answered by flush().
package com.gc.android.market.api;

import com.gc.android.market.api.model.Market;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class MarketSession {
	private static final String CATALOGUE = "/market-apps.properties";
	private static final String PACKAGE_QUERY = "pname:";

	public interface Callback<T> {
		void onResult(Market.ResponseContext context, T response);
	}

	private final Market.RequestContext.Builder mContext = new Market.RequestContext.Builder();
	private final List<Market.AppsRequest> mRequests = new ArrayList<Market.AppsRequest>();
	private final List<Callback<Market.AppsResponse>> mCallbacks = new ArrayList<Callback<Market.AppsResponse>>();
	private String mAccount = null;

	public void login(String email, String password) {
		mAccount = email;
	}

	public Market.RequestContext.Builder getContext() {
		return mContext;
	}

	public void append(Market.AppsRequest request, Callback<Market.AppsResponse> callback) {
		mRequests.add(request);
		mCallbacks.add(callback);
	}

	// answers the queued requests; needs a login and the device's android id
	public void flush() throws IOException {
		if (null == mAccount || null == mContext.getAndroidId()) {
			throw new IllegalStateException("not logged in");
		}
		Properties catalogue = new Properties();
		InputStream in = MarketSession.class.getResourceAsStream(CATALOGUE);
		catalogue.load(in);
		in.close();

		for (int i = 0; i < mRequests.size(); i++) {
			Market.AppsRequest request = mRequests.get(i);
			List<Market.App> apps = new ArrayList<Market.App>();
			String query = request.getQuery();
			if (query.startsWith(PACKAGE_QUERY)) {
				String packageName = query.substring(PACKAGE_QUERY.length());
				String versionCode = catalogue.getProperty(packageName + ".versionCode");
				if (null != versionCode) {
					Market.App.ExtendedInfo info = null;
					if (request.getWithExtendedInfo()) {
						info = new Market.App.ExtendedInfo(catalogue.getProperty(packageName + ".recentChanges", ""));
					}
					apps.add(new Market.App(Integer.parseInt(versionCode),
							catalogue.getProperty(packageName + ".version", ""), info));
				}
			}
			int from = Math.min(request.getStartIndex(), apps.size());
			int to = Math.min(from + request.getEntriesCount(), apps.size());
			mCallbacks.get(i).onResult(new Market.ResponseContext(),
					new Market.AppsResponse(new ArrayList<Market.App>(apps.subList(from, to))));
		}
		mRequests.clear();
		mCallbacks.clear();
	}
}
