/*
 * Builds a ready-to-start client from an Options bag. It first describes this device as a peer,
 * then configures a ClientPeer with the server address, timeouts, token and secure mode. Finally
 * it wraps the peer in a DefaultClient that reconnects on the given scheduler.
 */
package com.dortera.transo.client;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.telnevan.BuiltInTypesCoderFactory;
import com.telnevan.IScheduler;
import com.telnevan.Options;
import com.telnevan.model.HZHPeer;
import com.dortera.transo.IClient;
import com.dortera.transo.clientlib.ClientPeer;
import com.dortera.transo.util.DeviceUtil;

import java.util.Date;

public class ClientFactory {
	public final static String TAG = "ClientFactory";
	public static final String DEFAULT_SERVER = "gateway.example";
	public static final int DEFAULT_PORT = 5994;
	public static IClient createClientWithOptions(Context context, Options options, IScheduler scheduler) {
		HZHPeer peer = getPeerInfo(context, options);
		BuiltInTypesCoderFactory coderFactory = new BuiltInTypesCoderFactory();
		// Host and port fall back to DEFAULT_SERVER and DEFAULT_PORT when "ip" or "port" is
		// absent.
		ClientPeer clientPeer = new ClientPeer(peer, options.getValue("ip", DEFAULT_SERVER), options.getInt("port", DEFAULT_PORT), coderFactory);
		clientPeer.setBufferSize(1048576);
		clientPeer.setScheduler(scheduler);
		// The "timeout" option is in seconds, so the default 15 becomes 15000 ms.
		clientPeer.setTimeout(options.getInt("timeout", 15) * 1000);
		// The two values are joined with a colon, so platform "a" and secretkey "b" give "a:b".
		String token = options.getValue("platform") + ":" + options.getValue("secretkey");
		clientPeer.setClientToken(token);
		clientPeer.setSecureMode(options.getBoolean("securemode", true));
		return new DefaultClient(clientPeer,  context,
				scheduler);
	}
	private static HZHPeer getPeerInfo(Context context, Options options){
		HZHPeer peer = new HZHPeer();
		String id = DeviceUtil.getDeviceId(context);
		String version = DeviceUtil.getVersionInfo(context);
		Log.i(TAG, "local device id:"+id+",version:"+version);
		peer.setId(id);
		peer.setOs("Android,"+Build.VERSION.RELEASE+","+Build.VERSION.SDK_INT+","+Build.MODEL);
		peer.setVersion(version);
		peer.setTimestamp(new Date().getTime());
		// This value is passed on unconverted, unlike the request timeout above; the default is
		// 30.
		peer.setTimeout(options.getInt("connectionTimeout", 30));
		return peer;
	}
}
