/*
 * Names six int constants, one per XML entry such as locale mapping and preferences, so code can
 * refer to each symbolically.
 */
package com.velbetec.speechtrainer.sp_new_client;

public final class XmlRes {
	public static final int fortumo_biller_id_in_app_secret_mapping = 2131689472;
	public static final int fortumo_biller_id_service_id_mapping = 2131689473;
	public static final int locale_mapping = 2131689474;
	public static final int network_security_config = 2131689475;
	public static final int preferences = 2131689476;
	public static final int provider_paths = 2131689477;
}
