package com.dortera.transo.clientlib;

import com.telnevan.ICoder;
import com.telnevan.model.HZHMap;
import com.telnevan.model.HZHResponse;

/**
 * @desp 请求的响应.
 */
public class Response {
	
	public static final int CODE_SUCCESS = 200;
	
	/**
	 * 请求超时错误码
	 */
	private static final int CODE_TIMEOUT = 509;
	
	/**
	 * 响应数据
	 */
	private HZHResponse response;
	
	/**
	 * 请求数据
	 */
	private Request request;
	
	/**
	 * 响应的data数据
	 */
	private HZHMap data;
	
	/**
	 * @param response
	 * @param request
	 */
	private Response(HZHResponse response,Request request) {
		this.response = response;
		this.request = request;
		
		if(response!=null){
			ICoder respData = response.getData();
			// Normalizes the payload: an HZHMap is used as is, any other non-null value is stored
			// under "value", and a null one gives an empty map.
			if(!(respData instanceof HZHMap)){
				this.data = new HZHMap();
				if(respData!=null){
					this.data.put("value", respData);
				}
			}else{
				this.data = (HZHMap)respData;
			}
		}
	}
	
	/**
	 * 创建成功的响应结果
	 * @param response
	 * @param request
	 * @return
	 */
	public static Response success(HZHResponse response, Request request) {
		return new Response(response,request);
	}
	
	/**
	 * 创建一个表示超时的响应结果
	 * @param request
	 * @return
	 */
	public static Response timeout(Request request){
		HZHResponse response = new HZHResponse();
		// A timeout response carries only this code, so isTimeout() is the way to tell it apart
		// from a real reply.
		response.setCode(CODE_TIMEOUT);
		
		return new Response(response,request);
	}
	
	/**
	 * 获取响应数据
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public double getDoubleData(String key,double defaultValue){
		if(data == null){
			return defaultValue;
		}
		return data.getDouble(key,defaultValue);
	}
	
	/**
	 * 获取响应数据
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public float getFloatData(String key,float defaultValue){
		if(data == null){
			return defaultValue;
		}
		return data.getFloat(key,defaultValue);
	}
	
	/**
	 * 获取响应数据
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public int getIntData(String key,int defaultValue){
		if(data == null){
			return defaultValue;
		}
		return data.getInt(key,defaultValue);
	}
	
	/**
	 * 获取响应数据
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public long getLongData(String key,long defaultValue){
		if(data == null){
			return defaultValue;
		}
		return data.getLong(key,defaultValue);
	}

	public Request getRequest() {
		return request;
	}
	
	public HZHResponse getResponse() {
		return response;
	}
	
	/**
	 * 获取响应数据
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public String getStringData(String key,String defaultValue){
		if(data == null){
			return defaultValue;
		}
		return data.getString(key,defaultValue);
	}
	
	/**
	 * 得到data中的value
	 * @param key
	 * @return
	 */
	public ICoder getValue(String key){
		if(data!=null){
			return data.get(key);
		}
		
		return null;
	}
	
	/**
	 * 是否处理成功(状态标志200)
	 * @return
	 */
	public boolean isSuccess() {
		// A timeout response has code 509, so this returns false for it.
		return getResponse().getCode()==CODE_SUCCESS;
	}
	
	/**
	 * 请求是否超时
	 * @return
	 */
	public boolean isTimeout(){
		return getResponse().getCode()==CODE_TIMEOUT;
	}
}
