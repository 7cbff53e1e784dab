/*
 * Builds a signed request string: ByteCodec generates a fresh key and encrypts the params with it,
 * a KeyEncoder built from the stored key encodes that generated key, and the parts are joined
 * after a version prefix.
 */
package app.auth;

/**
 * <p>请求签名生成器。
 * 
 *
 */
public class RequestSigner {
	static final String	SDK_VERSION	= "1.0.0";
	private final String	key;
	
	public RequestSigner(String key) {
		this.key = key;
	}

	/**
	 * 对参数进行加密。
	 * @param params 参数
	 * @return 加密后的字符串，包括key和encoded params两部分。
	 */
	public final String sign(final String params) {
		
		byte[] keyBytes;
		KeyEncoder keyEncoder = null;
		String encryptedForm = null;
		
		new ByteCodec();
		
		// 密钥编码器
		keyEncoder = new KeyEncoder(key);
		
		// 密钥
		keyBytes = ByteCodec.generateKey();
		
		// 参数加密
		encryptedForm = ByteCodec.encrypt(params, keyBytes);
		
		// With SDK_VERSION "1.0.0" the result reads "$bt3|android_1_0_0$", then the encoded key,
		// "$", and the encrypted params.
		return "$bt3|android_" + SDK_VERSION.replace(".", "_") + "$" + keyEncoder.encode(keyBytes) + "$" + encryptedForm;
	}

}
