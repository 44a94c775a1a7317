package com.dortera.transo.clientlib;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.Cipher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds signed request parameters for the API methods.
 * 
 * Each method returns the parameter map of one request, including the
 * system parameters and the "sign" entry.
 * 
 */
public class FungiSDK {
	protected static Logger logger = LoggerFactory.getLogger(FungiSDK.class);

	// Default signer is RSA algorithm.
	static final String DEFAULT_SIGN_TYPE = "rsa";

	/**
	 * Constants for normal usages
	 */
	static class Consts {
		// API public
		public static final String REQUEST_SIGN_TYPE = "sign_type";

		// API method for account
		public static final String API_ACCOUNT_METHOD_ADDWITHDRAWACCOUNT = "api.account.addwithdrawaccount";
		public static final String API_ACCOUNT_METHOD_CREATE = "api.account.create";
		public static final String API_ACCOUNT_METHOD_DEPOSIT = "api.account.deposit";
		public static final String API_ACCOUNT_METHOD_SEARCH = "api.account.search";
		public static final String API_ACCOUNT_METHOD_TRANSFER = "api.account.transfer";
		public static final String API_ACCOUNT_METHOD_WITHDRAW = "api.account.withdraw";

		// API method for payment
		public static final String API_BILL_METHOD_CANCEL = "api.bill.cancel";
		public static final String API_BILL_METHOD_CREATE = "api.bill.create";
		public static final String API_BILL_METHOD_PAY = "api.bill.pay";
		public static final String API_BILL_METHOD_PREPAY = "api.bill.prepay";
		public static final String API_BILL_METHOD_REFUND = "api.bill.refund";
		public static final String API_BILL_METHOD_RELEASE = "api.bill.release";
		public static final String API_BILL_METHOD_SEARCH = "api.bill.search";

		// API Method for event
		public static final String API_EVENT_METHOD_CLOSE = "api.event.close";
		public static final String API_EVENT_METHOD_CREATE = "api.event.create";
		public static final String API_EVENT_METHOD_DEPOSIT = "api.event.deposit";
		public static final String API_EVENT_METHOD_RELEASE = "api.event.release";
		public static final String API_EVENT_METHOD_REWARD = "api.event.reward";
		public static final String API_EVENT_METHOD_SEARCH = "api.event.search";

		// API Method for transaction
		public static final String API_TRANSACTION_METHOD_SEARCH = "api.transaction.search";

		public static final int ACCOUNT_STATUS_NORMAL = 1;
		public static final int ACCOUNT_STATUS_FROZEN = 9;

		public static final int ACCOUNT_TYPE_PERSONAL = 1;
		public static final int ACCOUNT_TYPE_BUSINESS = 2;

		// API bill/payment
		public static final String BILL_SOURCE_DEFAULT = "ikwang";

		// payment status
		public static final int BILL_STATUS_CREATED = Consts.TRADE_TYPE_INSTANT;
		public static final int BILL_STATUS_FROZEN = Consts.TRADE_TYPE_GUARANTED;
		public static final int BILL_STATUS_PARTIALPAID = 3;
		public static final int BILL_STATUS_PAID = 4;
		public static final int BILL_STATUS_SHIPPED = 5;
		public static final int BILL_STATUS_REFOUNDING = 6;
		public static final int BILL_STATUS_REFOUNDED = 7;
		public static final int BILL_STATUS_CANCELLED = 8;
		public static final int BILL_STATUS_COMPLETED = 9;

		public static final String CURRENCY_DEFAULT = "CNY";

		// Event status
		public static final int EVENT_STATUS_OPEN = 1;
		public static final int EVENT_STATUS_INPROGRESS = 2;
		public static final int EVENT_STATUS_COMPLETED = 3;
		public static final int EVENT_STATUS_CLOSED = 3;

		// payment method
		public static final int PAYMENT_METHOD_AIGUANG = 1;
		public static final int PAYMENT_METHOD_ALIPAY = 2;
		public static final int PAYMENT_METHOD_WEPAY = 3;
		public static final int PAYMENT_METHOD_UNIONPAY = 4;

		// trade/payment type
		public static final int TRADE_TYPE_INSTANT = 1;
		public static final int TRADE_TYPE_GUARANTED = 2;
		public static final int TRADE_TYPE_REFUND = 3;
		public static final int TRADE_TYPE_LIQUIDATION = 4;

		// Transaction status
		public static final int TRANSACTION_STATUS_FROZEN = 1;
		public static final int TRANSACTION_STATUS_COMPLETED = 2;
		public static final int TRANSACTION_STATUS_CANCELLED = 3;
		public static final int TRANSACTION_STATUS_RELEASED = 4;
		public static final int TRANSACTION_STATUS_ABORTED = 5;
		public static final int TRANSACTION_STATUS_FAILED = 6;

		// Transaction type
		public static final int TRANSACTION_TYPE_DEPOSIT = 1;
		public static final int TRANSACTION_TYPE_NORMAL = 2;
		public static final int TRANSACTION_TYPE_WITHDRAW = 3;
		public static final int TRANSACTION_TYPE_REFUND = 4;
		public static final int TRANSACTION_TYPE_REWARD = 5;

		// $#SEARCH_FIELD define
		// paging
		public static final String SEARCH_FIELD_PAGE_START = "page_start";
		public static final String SEARCH_FIELD_PAGE_LIMIT = "page_limit";
		// sort
		public static final String SEARCH_FIELD_ORDER_BY = "order_by";
		public static final String SEARCH_FIELD_ORDER_DESC = "order_desc";
		// bill
		public static final String SEARCH_FIELD_BILL_ID = "bill_id";
		public static final String SEARCH_FIELD_STATUS = "status";
		public static final String SEARCH_FIELD_CREATION_TIME_START = "creation_time_start";
		public static final String SEARCH_FIELD_CREATION_TIME_END = "creation_time_end";
		public static final String SEARCH_FIELD_PAYER_ID = "payer_id";
		public static final String SEARCH_FIELD_PAYEE_ID = "payee_id";
		public static final String SEARCH_FIELD_ORDER_ID = "order_id";
		public static final String SEARCH_FIELD_REFERENCE_ID = "reference_id";
		// transaction
		public static final String SEARCH_FIELD_PAYER_ACCOUNT = "payer_account";
		public static final String SEARCH_FIELD_PAYEE_ACCOUNT = "payee_account";
		public static final String SEARCH_FIELD_TYPE = "type";

	}

	/**
	 * Search fields for the search methods
	 * 
	 * @see Consts
	 * 
	 */
	public static class SearchBuilder extends HashMap<String, String> {
		private static final long serialVersionUID = -9123594836221566871L;

		/**
		 * Default constructor
		 */
		private SearchBuilder() {
			this.limit(0, 10);
		}

		public static SearchBuilder create(int start, int size) {
			SearchBuilder instance = new SearchBuilder();
			instance.limit(start, size);
			return instance;
		}

		public SearchBuilder field(String key, double value) {
			this.put(key, String.valueOf(value));
			return this;
		}

		public SearchBuilder field(String key, int value) {
			this.put(key, String.valueOf(value));
			return this;
		}

		public SearchBuilder field(String key, Object value) {
			this.put(key, String.valueOf(value));
			return this;
		}

		public SearchBuilder field(String key, String value) {
			this.put(key, value);
			return this;
		}

		public SearchBuilder field(String key, Date value) {
			this.put(key, DateUtil.toString(value));
			return this;
		}

		public SearchBuilder field(String key, boolean value) {
			this.put(key, String.valueOf(value));
			return this;
		}

		public SearchBuilder limit(int start, int count) {
			this.field(Consts.SEARCH_FIELD_PAGE_START, start)
					.field(Consts.SEARCH_FIELD_PAGE_LIMIT, count);
			return this;
		}

		public SearchBuilder orderBy(String desc, boolean order) {
			return this.field(Consts.SEARCH_FIELD_ORDER_BY, desc).field(
					Consts.SEARCH_FIELD_ORDER_DESC, order);
		}
	}

	public static class DateUtil {
		static SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");

		public static synchronized Date parseFromString(String str) {
			try {
				return sdf.parse(str);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return null;
		}

		public static synchronized String toString(Date date) {
			return sdf.format(date);
		}
	}

	private static final String sdk = "0.9a4java";

	private String signType;

	public static final String SIGN_TYPE_RSA = "rsa";

	public static final String SIGN_TYPE_MD5 = "md5";

	public static final String SIGN_TYPE_AES = "aes";

	private final String client;

	private RSADigitalSigner digitalSigner;

	private String accessToken;

	private String appKey;

	private String appPrivateKey;

	private String apiVersion = "1.0";

	protected TreeMap<String, String> systemParams;

	public FungiSDK(String appKey, String privateKey) {
		this.appPrivateKey = privateKey;
		this.appKey = appKey;

		this.client = String.format("%s,%s", System.getProperty("os.name"),
				System.getProperty("os.version"));
		this.systemParams = new TreeMap<String, String>();
		this.systemParams.put("v", this.apiVersion);
		this.systemParams.put("client", this.client);
		this.systemParams.put("app_key", this.appKey);
		if (this.accessToken != null) {
			this.systemParams.put("access_token", this.accessToken);
		}
		this.systemParams.put("sdk", sdk);

		this.systemParams.put("format", "json");
		this.systemParams.put(Consts.REQUEST_SIGN_TYPE, DEFAULT_SIGN_TYPE);

		initSigner();
	}

	public static String collectionToDelimitedString(
			Collection<?> coll, String delim,
			String prefix, String suffix) {
		if ((coll == null) || (coll.isEmpty())) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		Iterator<?> it = coll.iterator();
		while (it.hasNext()) {
			sb.append(prefix).append(it.next()).append(suffix);
			if (it.hasNext())
				sb.append(delim);
		}
		return sb.toString();
	}

	/**
	 * Create an account
	 * 
	 * @param id
	 *            user id
	 * @param type
	 *            account type:{1:personal, 2:business}
	 * @param name
	 *            user/organization name
	 * @param cell
	 *            cell number
	 * @param email
	 *            email address
	 * @param remark
	 *            entity description
	 * @return signed request parameters
	 */
	public Map<String, String> accountCreate(String id, int type, String name,
			String cell, String email, String remark) throws GeneralSecurityException {
		Map<String, String> params = this.createParams(Consts.API_ACCOUNT_METHOD_CREATE);
		params.put("id", id);
		params.put("name", name);
		params.put("cell", cell);
		params.put("email", email);
		params.put("remark", remark);
		params.put("type", String.valueOf(type));

		this.sign(params);
		return params;
	}

	/**
	 * Apply a deposit operation for an account.
	 * 
	 * @param account
	 *            account
	 * @param amount
	 *            amount of payment
	 * @param paymentMethod
	 *            payment method {1,2,3,4}:[1:iKwang;2:Alipay;3:WeChatPay;
	 *            4:UnionPay]
	 * @param payerAccount
	 *            payer account
	 * @param payeeAccount
	 *            payee account
	 * @param remark
	 *            entity description
	 * 
	 * @return signed request parameters
	 */
	public Map<String, String> accountDeposit(String account, double amount,
			int paymentMethod, String payerAccount, String payeeAccount,
			String remark) throws GeneralSecurityException {
		Map<String, String> params = this.createParams(Consts.API_ACCOUNT_METHOD_DEPOSIT);
		params.put("account", account);
		params.put("amount", String.valueOf(amount));
		params.put("payment_method", String.valueOf(paymentMethod));
		params.put("payer_account", payerAccount);
		params.put("payee_account", payeeAccount);
		params.put("remark", remark);

		this.sign(params);
		return params;
	}

	/**
	 * Search account information
	 * 
	 * @param account
	 *            accountId
	 * 
	 */
	public Map<String, String> accountSearch(String account) throws GeneralSecurityException {
		Map<String, String> params = this.createParams(Consts.API_ACCOUNT_METHOD_SEARCH);
		params.put("account", account);

		this.sign(params);
		return params;
	}

	/**
	 * Apply a transfer operation between two accounts.
	 * 
	 * @param accountFrom
	 *            source account
	 * @param accountTo
	 *            destination account
	 * @param amount
	 *            amount of payment
	 * @param remark
	 *            entity description
	 * @return signed request parameters
	 */
	public Map<String, String> accountTransfer(String accountFrom,
			String accountTo, double amount, String remark) throws GeneralSecurityException {
		Map<String, String> params = this.createParams(Consts.API_ACCOUNT_METHOD_TRANSFER);
		params.put("account_from", accountFrom);
		params.put("amount", String.valueOf(amount));
		params.put("account_to", accountTo);
		params.put("remark", remark);

		this.sign(params);
		return params;
	}

	/**
	 * Apply a withdraw operation for an account.
	 * 
	 * @param account
	 *            account
	 * @param amount
	 *            amount of payment
	 * @param bank
	 *            bank
	 * @param card
	 *            bank card number
	 * @param name
	 *            account for banking
	 * @param remark
	 *            entity description
	 * @return signed request parameters
	 */
	public Map<String, String> accountWithdraw(String account, double amount,
			String bank, String card, String name, String remark) throws GeneralSecurityException {
		Map<String, String> params = this.createParams(Consts.API_ACCOUNT_METHOD_WITHDRAW);
		params.put("account", account);
		params.put("amount", String.valueOf(amount));
		params.put("bank", bank);
		params.put("card", card);
		params.put("name", name);
		params.put("remark", remark);

		this.sign(params);
		return params;
	}

	/**
	 * Apply a payment cancel operation.
	 * 
	 * @param paymentID
	 *            the id of a payment
	 */
	public Map<String, String> billCancel(String paymentID) throws GeneralSecurityException {
		Map<String, String> params = this.createParams(Consts.API_BILL_METHOD_CANCEL);
		params.put("bill_id", paymentID);

		this.sign(params);
		return params;
	}

	/**
	 * Apply a payment creation operation.
	 * 
	 * @param payerId
	 *            account id of payer
	 * @param payeeId
	 *            account id of payee
	 * @param amount
	 *            amount of payment
	 * @param tradeType
	 *            trade type{1,2,3,4}:[1:instant;2:gauranted;3:refund;4:liquidation]
	 * @param orderId
	 *            external order id
	 * @param orderName
	 *            order name
	 * @param orderThumbnail
	 *            order thumbnail url
	 * @param remark
	 *            entity description
	 * @param extraInfo
	 *            extra information
	 * @param source
	 *            payment source
	 * @return signed request parameters
	 */
	public Map<String, String> billCreate(String payerId, String payeeId,
			double amount, int tradeType, String orderId, String orderName,
			String orderThumbnail, String remark, String extraInfo,
			String source) throws GeneralSecurityException {
		Map<String, String> params = this.createParams(Consts.API_BILL_METHOD_CREATE);
		params.put("payer_id", payerId);
		params.put("payee_id", payeeId);
		params.put("amount", String.valueOf(amount));
		params.put("trade_type", String.valueOf(tradeType));
		params.put("source", source);
		params.put("order_id", orderId);
		params.put("order_name", orderName);
		params.put("order_thumbnail", orderThumbnail);
		params.put("remark", remark);
		params.put("extra_info", extraInfo);

		this.sign(params);
		return params;
	}

	/**
	 * Pay a payment.
	 * 
	 * @param paymentID
	 *            unique ID generated by the server side
	 */
	public Map<String, String> billPay(String paymentID) throws GeneralSecurityException {
		Map<String, String> params = this.createParams(Consts.API_BILL_METHOD_PAY);
		params.put("bill_id", paymentID);

		this.sign(params);
		return params;
	}

	/**
	 * Create a prepay object for the payment.
	 * 
	 * @param paymentID
	 *            unique ID generated by the server side
	 * @param paymentMethod
	 *            payment method {1,2,3,4}:[1:iKwang;2:Alipay;3:WeChatPay;
	 *            4:UnionPay]
	 * @param payByAccount
	 *            pay by payer account
	 * @param version
	 *            format version
	 */
	public Map<String, String> billPrepay(String paymentID,
			int paymentMethod, boolean payByAccount, int version) throws GeneralSecurityException {
		Map<String, String> params = this.createParams(Consts.API_BILL_METHOD_PREPAY);
		params.put("bill_id", paymentID);
		params.put("payment_method", String.valueOf(paymentMethod));
		params.put("payByAccount", String.valueOf(payByAccount));
		params.put("version", String.valueOf(version));

		this.sign(params);
		return params;
	}

	/**
	 * Apply a payment refund operation.
	 * 
	 * @param paymentID
	 *            id of a payment
	 * @param amount
	 *            amount to refund
	 */
	public Map<String, String> billRefund(String paymentID, double amount) throws GeneralSecurityException {
		Map<String, String> params = this.createParams(Consts.API_BILL_METHOD_REFUND);
		params.put("bill_id", paymentID);
		params.put("amount", String.valueOf(amount));

		this.sign(params);
		return params;
	}

	/**
	 * Release a payment.
	 * 
	 * @param paymentID
	 *            unique ID generated by the server side
	 * @param amount
	 *            payment amount
	 */
	public Map<String, String> billRelease(String paymentID, double amount) throws GeneralSecurityException {
		Map<String, String> params = this.createParams(Consts.API_BILL_METHOD_RELEASE);
		params.put("bill_id", paymentID);
		params.put("amount", String.valueOf(amount));

		this.sign(params);
		return params;
	}

	/**
	 * Search bills.
	 * 
	 * Parameter is defined like data structure "SearchBuilder"
	 * <key,value>,"key" is String constant defined in "Consts.SEARCH_FIELD_*"
	 * 
	 * @return signed request parameters
	 */
	public Map<String, String> billSearch(SearchBuilder dict) throws GeneralSecurityException {
		Map<String, String> params = this.createParams(Consts.API_BILL_METHOD_SEARCH);
		params.putAll(dict);

		this.sign(params);
		return params;
	}

	/**
	 * Generate request parameters that are required repeatedly.
	 * 
	 */
	protected Map<String, String> createParams(String api) {
		Map<String, String> params = new TreeMap<String, String>(this.systemParams);
		params.put("method", api);
		params.put("timestamp", DateUtil.toString(new Date()));
		return params;
	}

	/**
	 * Close the event
	 * 
	 * @param id
	 *            event id
	 */
	public Map<String,String> eventClose(String id) throws GeneralSecurityException {
		Map<String, String> params = this.createParams(Consts.API_EVENT_METHOD_CLOSE);
		params.put("id", id);

		this.sign(params);
		return params;
	}

	/**
	 * Create an event for rewards
	 * 
	 * @param name
	 *            event name
	 * @param budget
	 *            budget of the event
	 * @param creator
	 *            who own the event
	 * @param type
	 *            event type
	 * @param remark
	 *            entity description
	 */
	public Map<String,String> eventCreate(String name, double budget, String creator,
			String type, String remark) throws GeneralSecurityException {
		Map<String, String> params = this.createParams(Consts.API_EVENT_METHOD_CREATE);
		params.put("name", name);
		params.put("budget", String.valueOf(budget));
		params.put("creator", creator);
		params.put("type", type);
		params.put("remark", remark);

		this.sign(params);
		return params;
	}

	/**
	 * Deposit extra amount for a event
	 * 
	 * @param id
	 *            event id
	 * @param amount
	 *            amount to deposit
	 * @param account
	 *            who is responsible for the event
	 * @param freeze
	 *            freeze the deposited amount if true
	 */
	public Map<String, String> eventDeposit(String id, double amount,
			String account, boolean freeze) throws GeneralSecurityException {
		Map<String, String> params = this.createParams(Consts.API_EVENT_METHOD_DEPOSIT);
		params.put("id", id);
		params.put("amount", String.valueOf(amount));
		params.put("account", account);
		params.put("freeze", freeze == false ? "0" : "1");

		this.sign(params);
		return params;
	}

	/**
	 * Release the frozen asset to available asset for the event
	 * 
	 * @param id
	 *            event id
	 * @param amount
	 *            amount to release
	 */
	public Map<String, String> eventRelease(String id, double amount) throws GeneralSecurityException {
		Map<String, String> params = this.createParams(Consts.API_EVENT_METHOD_RELEASE);
		params.put("id", id);
		params.put("amount", String.valueOf(amount));

		this.sign(params);
		return params;
	}

	/**
	 * Rewarding for some contribution of users
	 * 
	 * @param id
	 *            event id
	 * @param amount
	 *            amount to reward
	 * @param account
	 *            user account to receive
	 * @param remark
	 *            entity description
	 */
	public Map<String, String> eventReward(String id, double amount,
			String account, String remark) throws GeneralSecurityException {
		Map<String, String> params = this.createParams(Consts.API_EVENT_METHOD_REWARD);
		params.put("id", id);
		params.put("amount", String.valueOf(amount));
		params.put("account", account);
		params.put("remark", remark);

		this.sign(params);
		return params;
	}

	/**
	 * Search event
	 * 
	 * @param id
	 *            event id
	 */
	public Map<String, String> eventSearch(String id) throws GeneralSecurityException {
		Map<String, String> params = this.createParams(Consts.API_EVENT_METHOD_SEARCH);
		params.put("id", id);

		this.sign(params);
		return params;
	}

	/**
	 * Create the digital signer
	 * 
	 */
	protected void initSigner() {
		this.digitalSigner = new RSADigitalSigner();
	}

	/**
	 * Sign the parameters
	 * 
	 * @param params
	 *            parameters to sign, the "sign" entry is added to them
	 * @throws GeneralSecurityException
	 */
	protected void sign(Map<String, String> params)
			throws GeneralSecurityException {
		// no need to sort when use treeMap<>
		Set<Entry<String, String>> paramSets = params.entrySet();

		String paramsStr = collectionToDelimitedString(paramSets, "&", "", "");

		String signStr = this.digitalSigner.sign(paramsStr, this.appPrivateKey);
		params.put("sign", signStr);
	}

	/**
	 * Search transaction information by conditions
	 * 
	 * Parameter is defined like data structure "SearchBuilder" 
	 * <key,value>,"key" is String constant defined in "Consts.SEARCH_FIELD_*"
	 * 
	 * @param params
	 *            Optional parameters
	 */
	public Map<String, String> transactionSearch(SearchBuilder params) throws GeneralSecurityException {
		Map<String, String> sysParams = this.createParams(Consts.API_TRANSACTION_METHOD_SEARCH);
		sysParams.putAll(params);

		this.sign(sysParams);
		return sysParams;
	}

	/**
	 * 签名类私有实现
	 * 
	 * 
	 */
	abstract static class RSACoder {

		/**
		 * 签名算法
		 */
		public static final String SIGNATURE_ALGORITHM = "MD5withRSA";
		public static final String KEY_ALGORITHM = "RSA";

		/**
		 * Get a four-bytes integer from the byte array
		 * @param b 4-bytes limited byte array
		 * @return the big-endian integer value, or 0 if the array length is not 4
		 */
	    private static final int byteArrayToInt(byte[] b) {
	    	int value = 0;
	    	if (b.length == 4) {
	    		for (int i = 0; i < b.length; i++) {
	    			int shift = (3-i)*8;
	    			value += (b[i] & 0xFF) << shift;
	    		}
	    		return value;   		
	    	} else {
	    		return 0;
	    	}
	    }
	    
		/**
		 * RSA decryption of length-prefixed blocks
		 * 
		 * @param encryptedData
		 *            the encrypted blocks, each one prefixed by its length
		 * @param privateKey
		 *            base64 encoded private key
		 * @return the decrypted data
		 */
		public static byte[] decrypt(byte[] encryptedData, String privateKey)
				throws IOException, Exception {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
		
			ByteBuffer buf = ByteBuffer.wrap(encryptedData);
			while (buf.position() < encryptedData.length) {
				byte[] buflen = new byte[4];
				buf.get(buflen);
				byte[] data = new byte[byteArrayToInt(buflen)];
				buf.get(data);
				byte[] decoded = decryptByPrivateKey(data, privateKey);
				out.write(decoded);
			}

			return out.toByteArray();
		}

		public static byte[] decryptBASE64(String key) {
			return Base64Coder.decrypt(key);
		}

		@SuppressWarnings("static-access")
		private static byte[] decryptByPrivateKey(byte[] data, String privateKey)
				throws Exception {

			byte[] keyBytes = decryptBASE64(privateKey);
			PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
			KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
			PrivateKey privateK = keyFactory.generatePrivate(pkcs8KeySpec);
			Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm());
			cipher.init(Cipher.DECRYPT_MODE, privateK);
			return cipher.doFinal(data);
		}

		/**
		 * RSA encryption
		 * 
		 * @param rawData
		 * @param publicKey
		 * @param limit
		 *            the limit of RSA key length
		 * @return
		 * @throws Exception
		 */
		public static byte[] encrypt(byte[] rawData, String publicKey, int limit)
				throws Exception {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int inputLen = rawData.length;

			ByteBuffer buf = ByteBuffer.wrap(rawData); // wrap方法创建此缓冲区
			int offset = 0;
			while (offset < inputLen) {
				byte[] dst = new byte[Math.min(limit, inputLen - offset)];
				buf.get(dst); // 源码先调用checkBounds方法检查参数，然后将getPosition(),加dst.length在put
				byte[] encrypted = encryptByPublicKey(dst, publicKey);
				out.write(intToByteArray(encrypted.length));
				out.write(encrypted);
				offset += limit;
			}
			return out.toByteArray();
		}

		public static String encryptBASE64(byte[] key) {
			return Base64Coder.encrypt(key);
		}

		@SuppressWarnings("static-access")
		private static byte[] encryptByPublicKey(byte[] data, String publicKey)
				throws Exception {
			byte[] keyBytes = decryptBASE64(publicKey);
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
			KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
			PublicKey publicK = keyFactory.generatePublic(keySpec);
			Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm());
			cipher.init(Cipher.ENCRYPT_MODE, publicK);
			return cipher.doFinal(data);
		}

		private static final byte[] intToByteArray(int value) {
			return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16),
					(byte) (value >>> 8), (byte) value };
		}

		public static byte[] sign(byte[] data, String privateKey)
				throws GeneralSecurityException {
			byte[] keyBytes = decryptBASE64(privateKey);
			PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
			KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
			PrivateKey privateK = keyFactory.generatePrivate(pkcs8KeySpec);
			Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
			signature.initSign(privateK);
			signature.update(data);

			return signature.sign();
		}

		public static boolean verify(byte[] data, String publicKey, String sign)
				throws Exception {

			return verify(data, publicKey, decryptBASE64(sign));
		}

		public static boolean verify(byte[] data, String publicKey, byte[] sign)
				throws GeneralSecurityException {

			byte[] keyBytes = decryptBASE64(publicKey);
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
			KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
			PublicKey publicK = keyFactory.generatePublic(keySpec);
			Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
			signature.initVerify(publicK);
			signature.update(data);

			return signature.verify(sign);
		}

	}

	/**
	 * Signature and verification with the RSA algorithm.
	 * 
	 * The signature text is base64 encoded.
	 * 
	 */
	static class RSADigitalSigner {


		public String sign(String content, String privateKey)
				throws GeneralSecurityException {
			try {
				return Base64Coder.encrypt(sign(content.getBytes("UTF-8"), privateKey));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return null;
		}

		public byte[] sign(byte[] data, String privateKey)
				throws GeneralSecurityException {
			return RSACoder.sign(data, privateKey);
		}

		public boolean verify(String content,
				String sign, String publicKey) {
			return this.verify(Base64Coder.decrypt(sign), content
					.getBytes(), publicKey);
		}

		public boolean verify(byte[] data, byte[] sign, String publicKey) {
			boolean flag = false;
			try {
				flag = RSACoder.verify(sign, publicKey, data);
			} catch (GeneralSecurityException e) {
				e.printStackTrace();
			}
			return flag;
		}
	}

	// Provides encoding functionality in the Base64 encoding scheme
	// 是用Base64对二进制数据进行编码的方法
	static class Base64Coder {
		// RFC 2045 - Implementation of the Base64 transfer encoding algorithm

		// Mapping table from 6-bit nibbles to Base64 characters.
		// 将6位的二进制数据根据表映射为所对应的Ascall字符
		private static final char[] lookUpBase64Alphabet = new char[64];

		// Mapping table from Base64 characters to 6-bit nibbles.
		// 字符对应的ascall码值对应的索引保存映射的6为二进制码值
		private static final byte[] base64Alphabet = new byte[128];

		// Fill in the tables

		// ascall码值初始化为-1
		static {
			for (int i = 0; i < 128; i++) {
				// -1 to indicate that the cell is invalid
				base64Alphabet[i] = -1;
			}
			// A-Z by (a-A)
			for (int i = 'Z'; i >= 'A'; i--) {
				base64Alphabet[i] = (byte) (i - 'A');
			}
			// a-z by (a - A) + 26 = i - 97 + 26 = i - 71
			for (int i = 'z'; i >= 'a'; i--) {
				base64Alphabet[i] = (byte) (i - 'a' + 26);
			}
			// 0-9 by (0-a)+26+26 = i-48+26+26 = i+4
			for (int i = '9'; i >= '0'; i--) {
				base64Alphabet[i] = (byte) (i - '0' + 52);
			}

			base64Alphabet['+'] = 62;
			base64Alphabet['/'] = 63;

			for (int i = 0; i <= 25; i++) {
				// 0-25 by i + 65
				lookUpBase64Alphabet[i] = (char) (i + 'A');
			}
			for (int i = 26, j = 0; i <= 51; i++, j++) {
				// 26-51 by (i - 26) + 97
				lookUpBase64Alphabet[i] = (char) (j + 'a');
			}
			// 52-61 by (i - 52) + 48
			for (int i = 52, j = 0; i <= 61; i++, j++) {
				lookUpBase64Alphabet[i] = (char) (j + '0');
			}

			lookUpBase64Alphabet[62] = (char) ('+');
			lookUpBase64Alphabet[63] = (char) ('/');
		}

		private static final boolean fDebug = false;
		private static final int BASELENGTH = 128;
		private static final int LOOKUPLENGTH = 64;

		private static final int TWENTYFOURBITGROUP = 24;
		private static final int EIGHTBIT = 8;
		private static final int SIXTEENBIT = 16;
		private static final int FOURBYTE = 4;
		private static final int SIGN = -128;
		private static final char PAD = '=';

		public Base64Coder() {
		}

		/**
		 * Decodes a string containing characters in the Base64 alphabet.
		 *
		 * @param sInput
		 *            A string containing Base64 character data
		 * @return a byte array containing binary data, or null if the input
		 *         is not valid Base64
		 */
		protected static byte[] decode(String sInput) {
			if (sInput == null) {
				return null;
			}
			char[] chars = sInput.toCharArray();
			// whitespace is moved out, the remaining length is returned
			int len = Base64Coder.removeWhiteSpace(chars);
			if (len % FOURBYTE != 0) {
				return null;
			}
			int numberQuadruple = len / FOURBYTE;
			if (numberQuadruple == 0) {
				return new byte[0];
			}

			byte[] pArray = new byte[numberQuadruple * 3];
			byte b1, b2, b3, b4;
			char c1, c2, c3, c4;
			int i = 0;
			int dataIx = 0;
			int resultIndex = 0;

			// every quadruple but the last one carries three full bytes
			for (; i < numberQuadruple - 1; i++) {
				c1 = chars[dataIx++];
				c2 = chars[dataIx++];
				c3 = chars[dataIx++];
				c4 = chars[dataIx++];
				if (!isData(c1) || !isData(c2) || !isData(c3) || !isData(c4)) {
					return null;
				}
				b1 = base64Alphabet[c1];
				b2 = base64Alphabet[c2];
				b3 = base64Alphabet[c3];
				b4 = base64Alphabet[c4];
				pArray[resultIndex++] = (byte) (b1 << 2 | b2 >> 4);
				pArray[resultIndex++] = (byte) (((b2 & 0xF) << 4) | ((b3 >> 2) & 0xF));
				pArray[resultIndex++] = (byte) (b3 << 6 | b4);
			}

			c1 = chars[dataIx++];
			c2 = chars[dataIx++];
			if (!isData(c1) || !isData(c2)) {
				return null;
			}
			b1 = base64Alphabet[c1];
			b2 = base64Alphabet[c2];
			c3 = chars[dataIx++];
			c4 = chars[dataIx];

			// the last quadruple may end with padding
			if (!isData(c3) || !isData(c4)) {
				if (isPad(c3) && isPad(c4)) {
					// one byte left, the unused bits must be zero
					if ((b2 & 0xF) != 0) {
						return null;
					}
					byte[] result = new byte[i * 3 + 1];
					System.arraycopy(pArray, 0, result, 0, i * 3);
					result[resultIndex] = (byte) (b1 << 2 | b2 >> 4);
					return result;
				} else if (!isPad(c3) && isPad(c4)) {
					// two bytes left, the unused bits must be zero
					b3 = base64Alphabet[c3];
					if ((b3 & 0x3) != 0) {
						return null;
					}
					byte[] result = new byte[i * 3 + 2];
					System.arraycopy(pArray, 0, result, 0, i * 3);
					result[resultIndex++] = (byte) (b1 << 2 | b2 >> 4);
					result[resultIndex] = (byte) (((b2 & 0xF) << 4) | ((b3 >> 2) & 0xF));
					return result;
				} else {
					return null;
				}
			}

			b3 = base64Alphabet[c3];
			b4 = base64Alphabet[c4];
			pArray[resultIndex++] = (byte) (b1 << 2 | b2 >> 4);
			pArray[resultIndex++] = (byte) (((b2 & 0xF) << 4) | ((b3 >> 2) & 0xF));
			pArray[resultIndex] = (byte) (b3 << 6 | b4);

			return pArray;
		}

		public static byte[] decrypt(String key) {
			return decode(key);
		}

		/**
		 * Translates the specified byte array into Base64 string.
		 *
		 * @param pArray
		 *            a byte array containing binary data
		 * @return A String containing only Base64 character data
		 */
		protected static String encode(byte pArray[]) {

			if (pArray == null) {
				return null;
			}

			int iDataLen = pArray.length * 8;
			if (iDataLen == 0)
				return "";

			int iLen = iDataLen % TWENTYFOURBITGROUP;
			int cDataLen = iDataLen / TWENTYFOURBITGROUP;
			char cOut[] = null;

			if (iLen == 0)
				cOut = new char[cDataLen * FOURBYTE];
			else
				cOut = new char[(cDataLen + 1) * FOURBYTE];

			byte b1, b2, b3, l, k, val1, val2, val3;
			int iCount = 0, cCount = 0;
			for (int i = 0; i < cDataLen; i++) {
				b1 = pArray[iCount++];
				b2 = pArray[iCount++];
				b3 = pArray[iCount++];

				l = (byte) (b2 & 0x0F);
				k = (byte) (b1 & 0x03);

				// shift without carrying the sign bit into the result
				val1 = ((b1 & SIGN) == 0) ? (byte) (b1 >> 2) : (byte) (b1 >> 2 ^ 0xC0);
				val2 = ((b2 & SIGN) == 0) ? (byte) (b2 >> 4) : (byte) (b2 >> 4 ^ 0xF0);
				val3 = ((b3 & SIGN) == 0) ? (byte) (b3 >> 6) : (byte) (b3 >> 6 ^ 0xFC);

				cOut[cCount++] = lookUpBase64Alphabet[val1];
				cOut[cCount++] = lookUpBase64Alphabet[val2 | (k << 4)];
				cOut[cCount++] = lookUpBase64Alphabet[(l << 2) | val3];
				cOut[cCount++] = lookUpBase64Alphabet[b3 & 0x3F];
			}

			// form integral number of 6-bit groups
			if (iLen == EIGHTBIT) {
				b1 = pArray[iCount];
				k = (byte) (b1 & 0x03);
				val1 = ((b1 & SIGN) == 0) ? (byte) (b1 >> 2) : (byte) (b1 >> 2 ^ 0xC0);
				cOut[cCount++] = lookUpBase64Alphabet[val1];
				cOut[cCount++] = lookUpBase64Alphabet[k << 4];
				cOut[cCount++] = PAD;
				cOut[cCount++] = PAD;
			} else if (iLen == SIXTEENBIT) {
				b1 = pArray[iCount];
				b2 = pArray[iCount + 1];
				l = (byte) (b2 & 0x0F);
				k = (byte) (b1 & 0x03);
				val1 = ((b1 & SIGN) == 0) ? (byte) (b1 >> 2) : (byte) (b1 >> 2 ^ 0xC0);
				val2 = ((b2 & SIGN) == 0) ? (byte) (b2 >> 4) : (byte) (b2 >> 4 ^ 0xF0);

				cOut[cCount++] = lookUpBase64Alphabet[val1];
				cOut[cCount++] = lookUpBase64Alphabet[val2 | (k << 4)];
				cOut[cCount++] = lookUpBase64Alphabet[l << 2];
				cOut[cCount++] = PAD;
			}

			return new String(cOut);
		}

		public static String encrypt(byte[] key) {
			return encode(key);
		}

		private static boolean isData(char c) {
			return c < 128 && base64Alphabet[c] != -1;
		}

		private static boolean isPad(char c) {
			return c == PAD;
		}

		private static boolean isWhiteSpace(char c) {
			return c == ' ' || c == '\r' || c == '\n' || c == '\t';
		}

		private static int removeWhiteSpace(char[] chars) {
			// move each non-whitespace character to the front, return their count
			int len = 0;
			if (chars == null)
				return 0;

			for (int i = 0, cch = chars.length; i < cch; i++) {
				if (!isWhiteSpace(chars[i]))
					chars[len++] = chars[i];
			}
			return len;
		}

	}
}
