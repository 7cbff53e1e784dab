/*
 * Int constants that name billing resources. BillingServiceProvider.initialize reads
 * billing_service_mapping as a typed array. Being static final ints with constant values, they are
 * copied into each class that uses them when it is compiled.
 */
package com.velbetec.payments;

public final class BillingServiceIds
{
public static final int	billing_service_alipay	= 0x7f020002;
public static final int	billing_service_amazon	= 0x7f020003;
public static final int	billing_service_bluevia	= 0x7f020004;
public static final int	billing_service_fortumo	= 0x7f020005;
public static final int	billing_service_greece_dt	= 0x7f020006;
public static final int	billing_service_india	= 0x7f020007;
public static final int	billing_service_inplat	= 0x7f020008;
public static final int	billing_service_mapping	= 0x7f020009;
/**
 * Each item of this typed array must be a text array whose first entry is the biller ID and whose
 * second is a fully qualified provider class name. If an ID repeats, the later item replaces the
 * earlier one in the TreeMap. A class that Class.forName cannot load is logged and skipped.
 */
public static final int	billing_service_market	= 0x7f02000a;
public static final int	billing_service_paypal	= 0x7f02000b;
public static final int	billing_service_playstore	= 0x7f02000c;
public static final int	billing_service_playstore_deutschetelekom	= 0x7f02000d;
public static final int	billing_service_playstore_k12	= 0x7f02000e;
public static final int	billing_service_playstore_sony	= 0x7f02000f;
public static final int	billing_service_playstore_spec	= 0x7f020010;
public static final int	billing_service_romania_dt	= 0x7f020011;
public static final int	billing_service_samsung	= 0x7f020012;
public static final int	billing_service_telkomsel	= 0x7f020013;
public static final int	billing_service_turkcell	= 0x7f020014;
}
