/*
 * Int constants that name view IDs. The fields are static final ints with constant initializers,
 * so the compiler copies each value into every class that reads it rather than reading this class
 * at run time. Changing a value here takes effect in those classes only after they are recompiled.
 * A lookup with an ID that no view in the inflated layout carries finds nothing.
 */
package com.velbetec.payments;

public final class ViewIds
{
public static final int	action0	= 0x7f080006;
public static final int	action_container	= 0x7f08000e;
public static final int	action_divider	= 0x7f080010;
public static final int	action_image	= 0x7f080011;
public static final int	action_text	= 0x7f080017;
public static final int	actions	= 0x7f080018;
public static final int	adjust_height	= 0x7f08001b;
public static final int	adjust_width	= 0x7f08001c;
public static final int	async	= 0x7f080027;
public static final int	auto	= 0x7f080028;
public static final int	blocking	= 0x7f080039;
public static final int	cancel_action	= 0x7f080051;
public static final int	chronometer	= 0x7f08006e;
public static final int	dark	= 0x7f08008c;
public static final int	end_padder	= 0x7f0800b9;
public static final int	forever	= 0x7f0800c4;
public static final int	icon	= 0x7f0800d7;
public static final int	icon_group	= 0x7f0800d8;
public static final int	icon_only	= 0x7f0800d9;
public static final int	info	= 0x7f0800e0;
public static final int	italic	= 0x7f0800e3;
public static final int	light	= 0x7f0800fd;
public static final int	line1	= 0x7f0800fe;
public static final int	line3	= 0x7f0800ff;
public static final int	media_actions	= 0x7f080116;
public static final int	message	= 0x7f080117;
public static final int	none	= 0x7f080125;
public static final int	normal	= 0x7f080126;
public static final int	notification_background	= 0x7f080128;
public static final int	notification_main_column	= 0x7f080129;
public static final int	notification_main_column_container	= 0x7f08012a;
public static final int	right_icon	= 0x7f08017e;
public static final int	right_side	= 0x7f08017f;
public static final int	standard	= 0x7f0801cc;
public static final int	status_bar_latest_event_content	= 0x7f0801d6;
public static final int	tag_transition_group	= 0x7f0801db;
public static final int	text	= 0x7f0801e1;
public static final int	text2	= 0x7f0801e2;
public static final int	time	= 0x7f0801e6;
public static final int	title	= 0x7f0801e7;
public static final int	web_view	= 0x7f080226;
public static final int	wide	= 0x7f080227;
}
