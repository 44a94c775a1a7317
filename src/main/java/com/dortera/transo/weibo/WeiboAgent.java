/*
 * Keeps per-user weibo index lists (pairs of weibo id and permission value) and sends weibo
 * actions as request events. Reads go through an md5 check: a small md5 file on the index server
 * is compared with the md5 kept in the cache, and the index is read from the cache when it matches
 * or fetched and re-parsed when it differs. Index lists, like lists, stored md5s and per-viewer
 * permissions share one cache under separate key prefixes. Publish, delete and like operations
 * also edit the cached lists so they match the server without a refetch.
 */
package com.dortera.transo.weibo;

import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.telnevan.ICoder;
import com.telnevan.model.HZHArray;
import com.telnevan.model.HZHError;
import com.telnevan.model.HZHLong;
import com.telnevan.task.IFuture;
import com.telnevan.task.TaskCallback;
import com.telnevan.util.HZHArrayUtil;
import com.telnevan.util.StringUtils;
import com.dortera.transo.ICallback;
import com.dortera.transo.IRequester;
import com.dortera.transo.IResponseHandler;
import com.dortera.transo.RequestEvent;
import com.dortera.transo.Response;
import com.dortera.transo.cache.AbstractObjectAgent;
import com.dortera.transo.cache.ICache;
import com.dortera.transo.model.HZHData;
import com.dortera.transo.util.HttpDownloader;
import com.dortera.transo.util.IDownloader;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.security.GeneralSecurityException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Ids are Long and records HZHData; the base class uses eventType and requestType, set in the
 * constructor, for its own fetches.
 */
public class WeiboAgent extends AbstractObjectAgent<Long, HZHData> implements IWeiboAgent {
	private static final String TAG = "WeiboAgent";
	/**
	 * The fetch and permission-query event types both equal this value, so only the request type
	 * string tells those requests apart.
	 */
	public static final int WEIBO_EVENT_TYPE = 0x03060001;
	
	/**
	 * 根据用户权限查询用户微博的请求类型
	 */
	public static final String WEIBO_FETCH_REQUEST_TYPE = "query";
	public static final int WEIBO_FETCH_EVENT_TYPE = WEIBO_EVENT_TYPE;
	
	/**
	 * 查询用户微博权限的请求类型
	 */
	public static final String WEIBO_PERMISSION_QUERY_REQUEST_TYPE = "queryAuthority";
	public static final int WEIBO_PERMISSION_QUERY_EVENT_TYPE = WEIBO_EVENT_TYPE; 
	
	protected String baseUrlForIndexFile;
	protected String idField = "id";
	protected String valueField = "result";
	protected String currentUserId;
	
	/**
	 * Index prefix for the current user's like index; "s" and "p" are the other prefixes used
	 * below, for a user's own index and the full index.
	 */
	private final String INDEX_PREFIX_LIKE = "l";
	
	protected IDownloader downloader;

	
	public WeiboAgent(ICache<String, HZHData> cache, IRequester requester, String baseUrlForIndexFile) {
		super(cache, requester);
		
		if (StringUtils.isEmpty(baseUrlForIndexFile)) {
			throw new InvalidParameterException("baseUrlForIndexFile can't be empty");
		}
		// A trailing slash is added when missing, so buildFilePath can append the user path
		// straight after it.
		this.baseUrlForIndexFile = baseUrlForIndexFile.endsWith("/") ? baseUrlForIndexFile : baseUrlForIndexFile + "/";
		
		eventType = WEIBO_FETCH_EVENT_TYPE;
		requestType = WEIBO_FETCH_REQUEST_TYPE;
		this.downloader = new HttpDownloader();
	}

	
	/**
	 * 使用权限数值判断是否拥有权限
	 * @param needPermission	请求所需要的权限
	 * @param hadPermission		用户已经拥有的权限
	 * @return	true，如果用户拥有所需权限
	 */
	public boolean authorize(long needPermission, long hadPermission) {
		// Only bits set in both arguments count. For need 0b110 and had 0b011, result is 2; 2<<3
		// is 16, which is positive, giving 1; 2>>61 is 0; (1+0)&5 is 1, so access is granted. When
		// result is 0 the sum is 0 and access is denied.
		long result = needPermission & hadPermission;
		// Since + binds tighter than &, the mask applies to the sum of the 0/1 flag and the
		// arithmetically shifted top three bits, not to the shift alone.
		return ((((result << 3) > 0) ? 1L : 0L) + (result >> 61) & 0x5L) == 0x0000000000000001L;
	}

	/**
	 * For userId "12345678" and prefix "s" this gives base/1234/12345678.s.ids, with ".md5" added
	 * for the checksum file. userId needs at least four characters, or substring throws.
	 */
	protected String buildFilePath(String userId, String indexPrefix, boolean isMd5) {
		StringBuilder sb = new StringBuilder(baseUrlForIndexFile);
		sb.append(userId.substring(0, 4)).append("/").append(userId).append(".")
				.append(indexPrefix).append(".ids");
		if (isMd5) {
			sb.append(".md5");
		}
		return sb.toString();
	}

	/**
	 * 检查服务器上的索引是否有更新
	 * @param userId		用户Id
	 * @param indexPrefix	索引前缀
	 * @param cb	比较结果的回调
	 */
	protected void checkIfRemoteSideUpdated(String userId, String indexPrefix, final ICallback<MD5CheckResult> cb) {
		// Stored md5s are kept per user and prefix, so each index type is checked on its own.
		final String key = "weibo_last_update_" + userId + "_" + indexPrefix;
		HZHData data = cache.get(key);
		if (data == null) {
			data = new HZHData();
			data.put("md5", "");
		}
		String originalMd5 = data.getString("md5");

		// 先获得md5文件，比较是否修改
		String md5FilePath = buildFilePath(userId, indexPrefix, true);
		final String originalMd5F = originalMd5;
		final HZHData dataF = data;
		downloader.downloadText(md5FilePath, new ICallback<String>() {
			@Override
			public void onFailed(Throwable e, Object callbackTag) {
				Log.e(TAG, "failed to get md5 file for weibo index", e);
				// A failed md5 download is reported as no change, so callers fall back to the
				// cached index and only fetch remotely when nothing is cached.
				cb.onSucceed(MD5CheckResult.nochange());
			}

			@Override
			public void onSucceed(String newMd5) {
				// A null md5 always counts as changed. The new md5 is stored before the index
				// itself is fetched, and cleared again if that fetch fails.
				if (newMd5 == null || !newMd5.equals(originalMd5F)) {
					dataF.put("md5", newMd5);
					cache.put(key, dataF);
					cb.onSucceed(MD5CheckResult.changed(newMd5));
				} else {
					cb.onSucceed(MD5CheckResult.nochange());
				}
			}
		});
	}
	
	/**
	 * Called when a remote index read fails, so the md5 saved just before the fetch no longer
	 * matches and the next check fetches the index again.
	 */
	private void resetStoredMd5(String userId, String indexPrefix) {
		HZHData data = new HZHData();
		data.put("md5", "");
		cache.put("weibo_last_update_" + userId + "_" + indexPrefix, data);
	}

	@Override
	public void checkUpdateLikeIndex(final ICallback cb) {
		// The index result is thrown away; this call only refreshes the cached like index, and cb
		// gets null on success.
		getLikeIndex(currentUserId, INDEX_PREFIX_LIKE, new ICallback<WeiboIndexResult>() {
			@Override
			public void onFailed(Throwable error, Object tag) {
				if (error != null) {
					error.printStackTrace();
				}
				if (cb != null) {
					cb.onFailed(error, null);
				}
			}

			@Override
			public void onSucceed(WeiboIndexResult value) {
				if (cb != null) {
					cb.onSucceed(null);
				}
			}
		});
	}
	
	@Override
	public IFuture comment(HZHData commentData) {
		return this.doRequest(WEIBO_EVENT_TYPE, "replyWeibo", commentData);
	}

	@Override
	public IFuture deleteComment(HZHData commentData) {
		return this.doRequest(WEIBO_EVENT_TYPE, "delReply", commentData);
	}

	@Override
	public IFuture deleteWeibo(final HZHData deleteData) {
		// The cached "s" index is changed only after the server returns data, and only when the
		// request carried both a weiboId and a userId.
		IFuture<Response> future = this.doRequest(WEIBO_EVENT_TYPE, "delWeibo", deleteData);
		future.onSuccess(new TaskCallback<Response>() {
			@Override
			public IFuture<Response> call(IFuture<Response> arg) {
				Response response = arg.getNow();
				if (response != null && response.getData() != null) {
					long weiboId = deleteData.getLong("weiboId", -1);
					if (weiboId != -1) {
						String userId = deleteData.getString("userId");
						if (!TextUtils.isEmpty(userId)) {
							List<WeiboIndex> indexList = getWeiboFromCache(userId, "s");
							if (indexList != null) {
								ListIterator<WeiboIndex> iter = indexList.listIterator();
								while (iter.hasNext()) {
									WeiboIndex index = iter.next();
									// Only the first entry with a matching id is removed; the
									// whole list is then written back under the same key.
									if (index.id == weiboId) {
										iter.remove();
										break;
									}
								}
								saveWeiboToCache(indexList, userId, "s");
							}
						}
					}
				}
				return arg;
			}
		});
		return future;
	}

	/**
	 * The base request fields are merged into the caller's own data object, so that object is
	 * changed in place. When data is null, the event is sent with no data.
	 */
	public IFuture<Response> doRequest(int eventType, String requestType, HZHData data) {
		HZHData baseData = getBaseReuqestData();
		if (data != null && baseData != null) {
			data.putAll(baseData);
		}
		RequestEvent event = new RequestEvent(eventType, requestType, data);
		return requester.send(event);
	}

	/**
	 * "ids" and "permissions" are parallel arrays written by the save methods; the entry at
	 * position i of each forms one WeiboIndex. Records without "ids" give null, the same as a
	 * cache miss.
	 */
	protected List<WeiboIndex> extractWeiboIndexFromHZHData(HZHData data) {
		if (data == null) {
			return null;
		}
		boolean isValid = data.containsKey("ids");
		if (!isValid) {
			return null;
		}
		
		HZHArray idArrays = (HZHArray) data.get("ids");
		HZHArray permissionArrays = (HZHArray) data.get("permissions");
		List<WeiboIndex> indexList = new ArrayList<>();
		Long[] ids = idArrays.toArray(Long.class);
		Long[] permissions = permissionArrays.toArray(Long.class);
		for (int i=0; i<ids.length; i++) {
			indexList.add(WeiboIndex.create(ids[i], permissions[i]));
		}
		return indexList;
	}

	@Override
	public void getAllWeibos(String userId, ICallback<WeiboIndexResult> callback) {
		// Prefix "p" selects the full index; getFriendWeibos filters it and getUserWeibos uses "s"
		// instead.
		getWeibos(userId, "p", callback);
	}

	@Override
	public IFuture getComments(HZHData queryData) {
		return this.doRequest(WEIBO_EVENT_TYPE, "replyList", queryData);
	}

	public String getCurrentUserId() {
		return currentUserId;
	}

	@Override
	public void getFriendWeibos(String userId, final ICallback<WeiboIndexResult> cb) {
		getAllWeibos(userId, new ICallback<WeiboIndexResult>() {
			@Override
			public void onFailed(Throwable error, Object tag) {
				cb.onFailed(error, tag);
			}

			@Override
			public void onSucceed(WeiboIndexResult value) {
				List<WeiboIndex> indexList = new ArrayList<>();
				for (WeiboIndex index : value.getIndexList()) {
					// Only entries with a positive permission value are kept; the changed flag of
					// the source result is passed through unchanged.
					if (index.permission > 0) {
						indexList.add(index);
					}
				}
				cb.onSucceed(new WeiboIndexResult(value.isChanged(), indexList));
			}
		});
	}

	protected void getLikeIndex(final String userId, final String indexPrefix, final ICallback<WeiboIndexResult> cb) {
		checkIfRemoteSideUpdated(userId, indexPrefix, new ICallback<MD5CheckResult>() {
			@Override
			public void onSucceed(MD5CheckResult value) {
				// 不需要更新，直接返回缓存
				if (!value.result) {
					// Even when the md5 is unchanged, a missing cache entry forces a remote read,
					// so the first call always fetches.
					List<WeiboIndex> cachedIndex = getLikeIndexFromCache(userId, indexPrefix);
					if (cachedIndex == null) {
						getLikeIndexFromRemote(userId, indexPrefix, cb);
					} else {
						cb.onSucceed(new WeiboIndexResult(false, cachedIndex));
					}
				} else {
					getLikeIndexFromRemote(userId, indexPrefix, cb);
				}
			}

			@Override
			public void onFailed(Throwable error, Object tag) {
				cb.onFailed(error, tag);
			}
		});
	}

	protected List<WeiboIndex> getLikeIndexFromCache(String userId, String indexPrefix) {
		final String key = "weibo_like_" + userId + "_" + indexPrefix;
		HZHData data = cache.get(key);
		if (data == null) {
			return null;
		} else {
			return extractWeiboIndexFromHZHData(data);
		}
	}

	/**
	 * Runs on whichever thread delivered the md5 result and reads the stream synchronously. The
	 * stream holds big-endian long pairs (id, permission). A non-negative id adds an entry, a
	 * negative id removes the entry built from its absolute value, and an id or permission of -1
	 * or the end of the stream ends the list.
	 */
	protected void getLikeIndexFromRemote(final String userId, final String indexPrefix, final ICallback<WeiboIndexResult> callback) {
		String filePath = buildFilePath(userId, indexPrefix, false);
		InputStream is = null;
		DataInputStream dis;
		List<WeiboIndex> indexList = new ArrayList<>();
		long value, permission;
		
		try {
			is = downloader.getStream(filePath);
			dis = new DataInputStream(is);
			try {
				while ((value = dis.readLong()) != -1 && (permission = dis.readLong()) != -1) {
					if (value >= 0) {
						indexList.add(WeiboIndex.create(value, permission));
					} else {
						// Removal uses WeiboIndex equality, so it only works if an equal entry was
						// added earlier in the same stream.
						indexList.remove(WeiboIndex.create(Math.abs(value), permission));
					}
				}
			} catch (EOFException e) {
			}
		} catch (IOException e) {
			resetStoredMd5(userId, indexPrefix);
			callback.onFailed(e, null);
			return;
		} catch (NullPointerException e) {
			resetStoredMd5(userId, indexPrefix);
			callback.onFailed(new Exception("NO web like index data"), null);
			return;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		
		// Like entries keep file order, unlike getWeibosFromRemote, which reverses them.
		saveLikeIndexToCache(indexList, userId, indexPrefix);
		callback.onSucceed(new WeiboIndexResult(true, indexList));
	}

	@Override
	public IFuture getLikes(HZHData weiboData) {
		return this.doRequest(WEIBO_EVENT_TYPE, "likeList", weiboData);
	}

	@Override
	protected Map<Long, HZHData> getResult(Response response) {
		if (response.isSuccess()) {
			HZHData result = (HZHData) response.getData();
			HZHArray array = (HZHArray) result.get(valueField);
			if (array != null) {
				List<ICoder> coders = array.getValue();
				Map<Long, HZHData> map = new HashMap<>();
				for (ICoder coder : coders) {
					if (coder instanceof HZHData) {
						HZHData data = (HZHData) coder;
						map.put(data.getLong(idField), data);
					}
				}
				return map;
			}
		}
		return null;
	}
	
	protected void getUserPermission(final String targetUserId, final ICallback<Long> callback) {
		// Cached per viewer and target pair, so changing currentUserId selects other cached
		// permissions.
		String key = "permission_cache_" + currentUserId + "_" + targetUserId;
		HZHData data = this.cache.get(key);
		if (data == null) {
			HZHData dataToSend = new HZHData();
			dataToSend.put("userId", targetUserId);
			RequestEvent event = new RequestEvent(WEIBO_PERMISSION_QUERY_EVENT_TYPE, WEIBO_PERMISSION_QUERY_REQUEST_TYPE, dataToSend);
			// The tag carries the cache key and the callback, in that order, to
			// fetchPermissionResponseHandler, which reads them back by position.
			event.setTag(new Object[] { key, callback });
			// The handler is sent through a WeakReference; the field below keeps it alive as long
			// as this agent is alive.
			this.requester.send(event, new WeakReference<IResponseHandler>(fetchPermissionResponseHandler));
		} else {
			callback.onSucceed(data.getLong("result"));
		}
	}
	
	protected IResponseHandler fetchPermissionResponseHandler = new IResponseHandler() {
		@SuppressWarnings("unchecked")
		@Override
		public int onResponse(Response response) throws IOException, RemoteException, GeneralSecurityException {
			Object[] array = (Object[]) response.getRequest().getTag();
			String key = (String) array[0];
			ICallback<Long> callback = (ICallback<Long>) array[1];
			
			if (!response.isSuccess()) {
				callback.onFailed(new HZHError(response.getCode(), response.getFailedDetail()), null);
			} else {
				HZHData data = (HZHData) response.getData();
				Long permission = data.getLong("result");
				// 60*60*24*1000 is 86,400,000, the number of milliseconds in a day; the whole
				// response record is cached, and later hits read its "result" field.
				cache.put(key, data, 60 * 60 * 24 * 1000);
				callback.onSucceed(permission);
			}
			return 0;
		}
	};

	@Override
	public void getUserWeibos(final String targetUserId, final ICallback<WeiboIndexResult> cb) {
		// The viewer's permission is resolved first, then each entry of the target's "s" index is
		// kept only if authorize(entry permission, viewer permission) passes.
		getUserPermission(targetUserId, new ICallback<Long>() {
			@Override
			public void onSucceed(final Long permission) {
				getWeibos(targetUserId, "s", new ICallback<WeiboIndexResult>() {
					@Override
					public void onFailed(Throwable error, Object tag) {
						cb.onFailed(error, tag);
					}

					@Override
					public void onSucceed(WeiboIndexResult value) {
						List<WeiboIndex> indexList = new ArrayList<>();
						for (WeiboIndex index : value.getIndexList()) {
							if (authorize(index.permission, permission)) {
								indexList.add(index);
							}
						}
						cb.onSucceed(new WeiboIndexResult(value.isChanged(), indexList));
					}
				});
			}
			
			@Override
			public void onFailed(Throwable error, Object tag) {
				cb.onFailed(error, tag);
			}
		});
	}

	protected List<WeiboIndex> getWeiboFromCache(String userId, String indexPrefix) {
		// Full index lists use the "weibo_all_" prefix, kept apart from the like lists under
		// "weibo_like_".
		final String key = "weibo_all_" + userId + "_" + indexPrefix;
		HZHData data = cache.get(key);
		if (data == null) {
			return null;
		} else {
			return extractWeiboIndexFromHZHData(data);
		}
	}

	protected void getWeibos(final String userId, final String indexPrefix, final ICallback<WeiboIndexResult> cb) {
		checkIfRemoteSideUpdated(userId, indexPrefix, new ICallback<MD5CheckResult>() {
			@Override
			public void onSucceed(MD5CheckResult value) {
				// 不需要更新，直接返回缓存
				if (!value.result) {
					List<WeiboIndex> cachedIndex = getWeiboFromCache(userId, indexPrefix);
					if (cachedIndex == null) {
						getWeibosFromRemote(userId, indexPrefix, cb);
					} else {
						cb.onSucceed(new WeiboIndexResult(false, cachedIndex));
					}
				} else {
					getWeibosFromRemote(userId, indexPrefix, cb);
				}
			}

			@Override
			public void onFailed(Throwable e, Object callbackTag) {
				cb.onFailed(e, callbackTag);
			}
		});
	}

	protected void getWeibosFromRemote(final String userId, final String indexPrefix, final ICallback<WeiboIndexResult> callback) {
		String indexUrl = buildFilePath(userId, indexPrefix, false);
		InputStream is = null;
		DataInputStream dis;
		List<WeiboIndex> indexList = new ArrayList<>();
		long value, permission;
		
		try {
			is = downloader.getStream(indexUrl);
			dis = new DataInputStream(is);
			try {
				while ((value = dis.readLong()) != -1 && (permission = dis.readLong()) != -1) {
					if (value >= 0) {
						indexList.add(WeiboIndex.create(value, permission));
					} else {
						indexList.remove(WeiboIndex.create(Math.abs(value), permission));
					}
				}
			} catch (EOFException e) {
			}
		} catch (IOException e) {
			resetStoredMd5(userId, indexPrefix);
			callback.onFailed(e, null);
			return;
		} catch (NullPointerException e) {
			resetStoredMd5(userId, indexPrefix);
			callback.onFailed(new Exception("NO web index data"), null);
			return;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		
		// The cache holds entries in reverse file order, so entries appended last in the file come
		// first; publishWeibo relies on this by inserting at position 0.
		Collections.reverse(indexList);
		saveWeiboToCache(indexList, userId, indexPrefix);
		callback.onSucceed(new WeiboIndexResult(true, indexList));
	}

	@Override
	public boolean hasLiked(long likeWeiboId) {
		List<WeiboIndex> cachedIndex = getLikeIndexFromCache(currentUserId, INDEX_PREFIX_LIKE);
		if (cachedIndex != null) {
			// The probe uses permission 0, so a match depends on how WeiboIndex equality treats
			// the permission field. Returns false when no like index is cached yet.
			return cachedIndex.contains(WeiboIndex.create(likeWeiboId, 0));
		}
		return false;
	}

	@Override
	public IFuture likeWeibo(HZHData likeData) {
		return this.doRequest(WEIBO_EVENT_TYPE, "likeWeibo", likeData);
	}

	@Override
	public IFuture publishWeibo(final HZHData weiboData) {
		IFuture<Response> future = this.doRequest(WEIBO_EVENT_TYPE, "publishWeibo", weiboData);
		future.onSuccess(new TaskCallback<Response>() {
			@Override
			public IFuture<Response> call(IFuture<Response> arg) {
				Response response = arg.getNow();
				if (response != null && response.getData() != null) {
					// The new entry gets permission 0 and is added to the front of the cached "s"
					// list, which is created if it was missing.
					long weiboId = ((HZHData) response.getData()).getLong("weiboId");
					String userId = weiboData.getString("userId");
					if (!TextUtils.isEmpty(userId)) {
						List<WeiboIndex> indexList = getWeiboFromCache(userId,
								"s");
						if (indexList == null) {
							indexList = new ArrayList<>();
						}
						indexList.add(0, WeiboIndex.create(weiboId, 0));
						saveWeiboToCache(indexList, userId, "s");
					}
				}
				return arg;
			}
		});
		return future;
	}

	/**
	 * Writes ids and permissions as two parallel arrays, which extractWeiboIndexFromHZHData reads
	 * back in the same order.
	 */
	protected void saveLikeIndexToCache(List<WeiboIndex> indexList, String userId, String indexPefix) {
		final String key = "weibo_like_" + userId + "_" + indexPefix;
		HZHData data = new HZHData();
		List<Long> idList = new ArrayList<>();
		List<Long> permissionList = new ArrayList<>();
		for (WeiboIndex index : indexList) {
			idList.add(index.id);
			permissionList.add(index.permission);
		}
		data.put("ids", HZHArrayUtil.toHZHLongArray(idList));
		data.put("permissions", HZHArrayUtil.toHZHLongArray(permissionList));
		cache.put(key, data);
	}

	protected void saveWeiboToCache(List<WeiboIndex> indexList, String userId, String indexPefix) {
		final String key = "weibo_all_" + userId + "_" + indexPefix;
		HZHData data = new HZHData();
		List<Long> idList = new ArrayList<>();
		List<Long> permissionList = new ArrayList<>();
		for (WeiboIndex index : indexList) {
			idList.add(index.id);
			permissionList.add(index.permission);
		}
		data.put("ids", HZHArrayUtil.toHZHLongArray(idList));
		data.put("permissions", HZHArrayUtil.toHZHLongArray(permissionList));
		cache.put(key, data);
	}

	public void setCurrentUserId(String currentUserId) {
		this.currentUserId = currentUserId;
	}

	/**
	 * Edits only the cached like index of currentUserId: a like is added at the end when not
	 * already present, and an unlike removes the first match. Nothing is sent to the server.
	 */
	@Override
	public void setLiked(long likeWeiboId, boolean liked) {
		List<WeiboIndex> indexList = getLikeIndexFromCache(currentUserId, INDEX_PREFIX_LIKE);
		WeiboIndex index = WeiboIndex.create(likeWeiboId, 0);
		int position = -1;
		if (indexList != null) {
			position = indexList.indexOf(index);
		} else {
			indexList = new ArrayList<>();
		}
		
		if (!liked) {
			if (position >= 0) {
				indexList.remove(position);
			}
		} else {
			if (position == -1) {
				indexList.add(index);
			}
		}
		
		saveLikeIndexToCache(indexList, currentUserId, INDEX_PREFIX_LIKE);
	}

	@Override
	public IFuture updateAuthority(HZHData data) {
		return doRequest(WEIBO_EVENT_TYPE, "updateAuthority", data);
	}

	@Override
	protected ICoder wrapID(Long id) {
		return new HZHLong(id);
	}
	
	/**
	 * result is true when the remote md5 differed from the stored one (a null remote md5 also
	 * counts); newMD5 is set only in that case.
	 */
	protected static class MD5CheckResult {
		public boolean result;
		public String newMD5;
		
		public static MD5CheckResult changed(String newMd5) {
			MD5CheckResult r = new MD5CheckResult();
			r.result = true;
			r.newMD5 = newMd5;
			return r;
		}
		
		public static MD5CheckResult nochange() {
			MD5CheckResult r = new MD5CheckResult();
			r.result = false;
			return r;
		}
	}

}
