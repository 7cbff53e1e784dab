/*
 * Int constants naming two biller-ID mapping resources.
 */
package com.velbetec.payments;

public final class FortumoIds
{
public static final int	fortumo_biller_id_in_app_secret_mapping	= 0x7f0f0000;
public static final int	fortumo_biller_id_service_id_mapping	= 0x7f0f0001;
}
